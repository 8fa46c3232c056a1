/*
 * Drives an external form viewer app through a content provider: startEFormViewer validates the
 * install, version, input and call timing, opens a fresh session, uploads encrypted form data in
 * chunks, then launches the viewer activity. The session key is the shared state. It names the
 * provider session, builds the three observer URIs and keys the AES encryption. Provider change
 * notifications reach main-looper handlers, which pull result, pen-drawing or action data back
 * through provider calls and raise the matching Event. An exit result removes the session, drops
 * the observers and raises the exit event once the viewer activity has left the top of the task.
 */
package kr.co.welnonor.eform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.welnonor.eform.event.Event;
import kr.co.welnonor.eform.event.ExitEventArgs;
import kr.co.welnonor.eform.event.IEventHandler;
import kr.co.welnonor.eform.event.PenDrawingEventArgs;
import kr.co.welnonor.eform.event.ResultEventArgs;
import kr.co.welnonor.eform.event.ViewerActionEventArgs;
import kr.co.welnonor.eform.information.PenDrawingData;
import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.information.StaticVariables;
import kr.co.welnonor.eform.information.ViewerActionEventData;
import kr.co.welnonor.eform.observer.ResultContentObserver;
import kr.co.welnonor.eform.type.enumtype.ProcessType;
import kr.co.welnonor.eform.type.enumtype.ProviderAction;
import kr.co.welnonor.eform.util.FileDeleteUtility;

public class EFormToolkit {
  private static String TAG = "kr.co.welnonor.eform.EFormToolkit";

  /**
   * Each observer is replaced on every start and cleared by releaseObserver, so at most one of
   * each kind is registered per toolkit instance.
   */
  private ResultContentObserver _resultObserver;
  private ResultContentObserver _penDrawingObserver;
  private ResultContentObserver _viewerActionEventObserver;
  private FileDeleteUtility _fileDeleteUtility;
  private Event<ResultEventArgs> _resultEvent = new Event<ResultEventArgs>();
  private Event<ExitEventArgs> _exitEvent = new Event<ExitEventArgs>();
  private Event<ViewerActionEventArgs> _viewerActionEvent = new Event<ViewerActionEventArgs>();
  private Event<PenDrawingEventArgs> _penDrawingEvent = new Event<PenDrawingEventArgs>();
  private ContentResolver _contentResolver;
  /**
   * Base provider URI; every provider call goes here, and the listener URIs below are this base
   * plus a path ending in the session key.
   */
  private Uri _contentEFormUri = Uri.parse("content://kr.co.welnonor.clipeform.data");
  private Uri _contentChangeListenerUri;
  private Uri _viewerEventListenerUri;
  private Uri _penDrawingChangeListenerUri;

  /**
   * Stays empty until the first start; removeData checks for the empty value, while
   * forceExitEFormViewer and removeAllSession send it as is.
   */
  private String _sessionKey = "";
  private RunOption _runOption = null;
  private Context _context;
  /**
   * Default window for DuplicateCallCheck; the singleton's last-call time is process-wide, so
   * every toolkit instance shares one window.
   */
  private long _milisecondToPreventDuplicateCalls = 3000;
  private boolean _preventDuplicateCalls = true;
  /**
   * The viewer's installed versionCode must be at least this value, or startEFormViewer returns
   * ERROR_002.
   */
  private int _minViewerVersionCode = 540;
  /**
   * Sent to the viewer as the toolkitVersion intent extra.
   */
  private int _toolkitVersion = 540;

  /**
   * 생성자
   *
   * @param context 현재 Context
   */
  public EFormToolkit(Context context) {
    // Creates the temp-file cleaner over the fixed work directory; it needs no context.
    initializeFileDeleteUtility();

    this._context = context;
    this._contentResolver = context.getContentResolver();
  }

  private void initializeFileDeleteUtility() {
    _fileDeleteUtility = new FileDeleteUtility(StaticVariables.FORM_VIEW_WORK_TEMP_DIRECTORY);
  }

  /**
   * Call order matters: the key is generated first, because the CREATE_SESSION call, all three
   * listener URIs and the observers depend on it.
   */
  private void setContentProviderKey() {
    initializeKey();
    Bundle bundle = new Bundle();
    bundle.putString("sessionKey", this._sessionKey);
    this._contentResolver.call(_contentEFormUri, "", ProviderAction.CREATE_SESSION.toString(), bundle);
    this._contentChangeListenerUri = Uri.parse(this._contentEFormUri + "/" + this._sessionKey);
    this.registerDataContentObservers();

    this._viewerEventListenerUri = Uri.parse(_contentEFormUri + "/" + ProviderAction.VIEWER_ACTION_EVENT.toString() + "/" + this._sessionKey);
    this.registerViewerActionEventObserver();

    this._penDrawingChangeListenerUri = Uri.parse(this._contentEFormUri + "/" + ProviderAction.PENDRAWING_DATA_SAVE_EVENT.toString() + "/" + this._sessionKey);
    this.registerPenDrawingDataContentObservers();
  }

  private void initializeKey() {
    // A UUID string is 36 characters with four hyphens, so the key is 32 hex characters;
    // encodeData uses its 32 UTF-8 bytes as an AES-256 key.
    this._sessionKey = UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * Reads the saved form data in pieces. It asks for the piece count, fetches pieces 0..count-1
   * with the same bundle (only dataListIndex changes) and joins them in order. Then it clears the
   * list in the provider. A count of 0 yields an empty string.
   */
  private String getDataFromViewer() {
    Bundle bundle = new Bundle();
    bundle.putString("sessionKey", this._sessionKey);
    int dataListCount = this._contentResolver.call(this._contentEFormUri, "", ProviderAction.GET_DATA_LIST_COUNT.toString(), bundle).getInt("dataListCount");
    StringBuffer stringBuffer = new StringBuffer();
    int index = 0;
    while (index < dataListCount) {
      bundle.putInt("dataListIndex", index);
      String data = this._contentResolver.call(this._contentEFormUri, "", ProviderAction.GET_DATA_LIST_DATA.toString(), bundle).getString("data");
      stringBuffer.append(data);
      index++;
    }

    this._contentResolver.call(this._contentEFormUri, "", ProviderAction.CLEAR_DATA_LIST.toString(), bundle);

    String returnData = stringBuffer.toString();
    stringBuffer.setLength(0);
    Log.d(TAG + " provider", "getDataFromViewer data 사이즈." + returnData.length());
    return returnData;
  }

  /**
   * Runs on the main looper when the result observer fires, then fetches the current ResultData
   * for the session.
   */
  private Handler _resultHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      Log.d(TAG, "resultHandler 이벤트 발생");

      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", _sessionKey);
      Bundle bundleResultData = _contentResolver.call(_contentEFormUri, "", ProviderAction.GET_RESULT_DATA.toString(), bundle);

      if (bundleResultData != null && bundleResultData.containsKey("resultData")) {
        ResultData resultData = (ResultData) bundleResultData.get("resultData");

        switch (resultData.getResultCode()) {
          // All exit codes end the session: the provider data is removed and the observers are
          // released before the asynchronous wait, so no further notifications are handled for
          // this session.
          case ERROR_EXIT:
          case EXIT:
          case INACTIVITY_EXIT:
            removeData();
            releaseObserver();
            new EFormViewerExitCheck().execute(resultData);
            break;
          // Save codes leave the session open. The form data is pulled piece by piece, attached to
          // the result and handed to the result event handlers.
          case SAVE:
          case TEMP_SAVE:
          case TEMP_SAVE2:
            String data = getDataFromViewer();
            resultData.setDataXml(data);
            _resultEvent.raiseEvent(this, new ResultEventArgs(resultData));
            break;
        }
      }
    }
  };

  /**
   * Delays the exit event until the viewer activity is no longer on top, checked off the main
   * thread.
   */
  class EFormViewerExitCheck extends AsyncTask<ResultData, Void, Void> {
    private ResultData _resultData;

    @Override
    protected Void doInBackground(ResultData... params) {
      this._resultData = params[0];
      // Polls at most 50 times with a 50 ms sleep, so the exit event is raised after about 2.5
      // seconds at most, even if the viewer still appears to be on top.
      long count = 50;
      while (isRunningActivity(_context) && count > 0) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        count -= 1;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d(TAG, "CLIP e-Form Viewer 가 종료 되었습니다.");
      // onPostExecute runs on the main thread, so exit handlers run there, as the other events do.
      _exitEvent.raiseEvent(this, new ExitEventArgs(this._resultData));
    }
  }

  /**
   * Fetches the session's pen-drawing data on each notification and raises the event only when the
   * reply holds a penDrawingData entry.
   */
  private Handler _penDrawingHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      Log.d(TAG, "penDrawingHandler 이벤트 발생");

      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", _sessionKey);
      Bundle penDrawingBundle = _contentResolver.call(_contentEFormUri, "", ProviderAction.GET_PENDRAWING_DATA.toString(), bundle);

      if (penDrawingBundle != null && penDrawingBundle.containsKey("penDrawingData")) {
        PenDrawingData penDrawingData = (PenDrawingData) penDrawingBundle.get("penDrawingData");
        _penDrawingEvent.raiseEvent(this, new PenDrawingEventArgs(penDrawingData));
      }
    }
  };

  /**
   * Fetches the viewer action data for the session and raises the action event with it on each
   * notification.
   */
  private Handler _viewerActionEventHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      Log.d(EFormToolkit.TAG + " viewerActionEventHandler", "viewerEventHandler 이벤트 발생");

      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", _sessionKey);
      ViewerActionEventData viewerActionEventData = (ViewerActionEventData) _contentResolver.call(_contentEFormUri, "", ProviderAction.GET_VIEWER_ACTION_EVENT_DATA.toString(), bundle).get("viewerActionEventData");
      _viewerActionEvent.raiseEvent(this, new ViewerActionEventArgs(viewerActionEventData));
    }
  };

  /**
   * Unregisters any earlier result observer first, so a repeated start does not leave two
   * observers posting to the same handler.
   */
  private void registerDataContentObservers() {
    this.releaseDataObserver();
    this._resultObserver = new ResultContentObserver(this._resultHandler);
    // notifyForDescendants is true, so changes to URIs below the session path also trigger the
    // handler.
    this._contentResolver.registerContentObserver(this._contentChangeListenerUri, true, this._resultObserver);
  }

  private void registerViewerActionEventObserver() {
    this.releaseViewerActionEventObserver();
    this._viewerActionEventObserver = new ResultContentObserver(this._viewerActionEventHandler);
    this._contentResolver.registerContentObserver(this._viewerEventListenerUri, true, this._viewerActionEventObserver);
  }

  private void registerPenDrawingDataContentObservers() {
    this.releasePenDrawingObserver();
    this._penDrawingObserver = new ResultContentObserver(this._penDrawingHandler);
    this._contentResolver.registerContentObserver(this._penDrawingChangeListenerUri, true, this._penDrawingObserver);
  }

  private void releaseViewerActionEventObserver() {
    if (this._viewerActionEventObserver != null) {
      this._contentResolver.unregisterContentObserver(this._viewerActionEventObserver);
      this._viewerActionEventObserver = null;
    }
  }

  private void releaseDataObserver() {
    if (this._resultObserver != null) {
      this._contentResolver.unregisterContentObserver(this._resultObserver);
      this._resultObserver = null;
    }
  }

  private void releasePenDrawingObserver() {
    if (this._penDrawingObserver != null) {
      this._contentResolver.unregisterContentObserver(this._penDrawingObserver);
      this._penDrawingObserver = null;
    }
  }

  /**
   * Releases all three observers; each release is a no-op when its field is already null.
   */
  private void releaseObserver() {
    releaseDataObserver();
    releaseViewerActionEventObserver();
    releasePenDrawingObserver();
  }

  /**
   * Skipped before the first start, when there is no session key yet.
   */
  private void removeData() {
    if (!this._sessionKey.isEmpty()) {
      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", this._sessionKey);
      this._contentResolver.call(this._contentEFormUri, "", ProviderAction.REMOVE_SESSION.toString(), bundle);
    }
  }

  /**
   * CLIP e-Form Viewer를 실행합니다.
   *
   * @param fosData fos 데이터
   * @return ERROR_001 설치 미확인 / ERROR_002 Toolkit 버전이 상위버전 / ERROR_003 FOS데이터 파라메터 미확인 / ERROR_004 중복호출방지 / ERROR_005 뷰어 실행중 / ERROR_006 GET_TASKS 권한 없음 / ERROR_007 뷰어 호출 실패 / SUCCESS 실행
   */
  public String startEFormViewer(String fosData) {
    // Checks run in a fixed order and the first failure returns its code. The duplicate-call check
    // comes after the install, version and empty-input checks, and it records the call time even
    // when a later check (ERROR_005/006/007) fails. With 3000 ms: a call at t=0 passes, one at
    // t=2000 gets ERROR_004 without moving the stored time, and one at t=3100 passes.
    long startTime = new Date().getTime();
    Log.d(TAG, "CLIP e-Form Viewer 호출 시작.");
    if (!this.isSetupEFormViewer()) {
      Log.e(TAG, "CLIP e-Form Viewer를 설치하세요.");
      return "ERROR_001";
    } else if (this._minViewerVersionCode > this.getEFormViewerVersionCode()) {
      Log.e(TAG, "CLIP e-Form Viewer 버전이 Toolkit보다 낮습니다.");
      return "ERROR_002";
    } else if (fosData == null || fosData.isEmpty()) {
      Log.e(TAG, "FOS 값이 비어있습니다.");
      return "ERROR_003";
    } else if (this._preventDuplicateCalls && DuplicateCallCheck.getInstance().isDuplicateCall(this._milisecondToPreventDuplicateCalls)) {
      Log.e(TAG, "CLIP e-Form Viewer 지정된 시간 [" + this._milisecondToPreventDuplicateCalls + "] milisecond 안에 다시 호출되었습니다.");
      return "ERROR_004";
    } else {
      // Only below Android M does isRunningActivity use getRunningTasks, which is why GET_TASKS is
      // checked just for those versions.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !this.checkHavePermission(this._context, Manifest.permission.GET_TASKS)) {
        Log.e(TAG, "GET_TASKS 권한이 없습니다. 권한을 부여후 다시 실행해 주십시오.");
        return "ERROR_006";
      } else if (this.isRunningActivity(this._context)) {
        Log.e(TAG, "현재 CLIP e-Form Viewer가 실행중입니다. 뷰어를 종료 후 다시 실행해 주십시오.");
        return "ERROR_005";
      } else {
        // Drops the previous session's observers before a new key replaces the URIs they were
        // registered on.
        this.releaseObserver();
        this.setContentProviderKey();

        // With no RunOption set, a default one is created and kept for later starts.
        if (this._runOption == null) {
          this._runOption = new RunOption();
        }

        try {
          Log.d(TAG, "런옵션 암호화 시작.");
          long startRunOptionData = new Date().getTime();
          // Both run options and form data are encrypted with the new session key, which is also
          // passed to the viewer in the intent extras.
          String encodeRunOptionData = this.encodeData(this._sessionKey, this._runOption.getJson());
          Log.d(TAG, "런옵션 암호화 끝. 암호화 시간 [" + (new Date().getTime() - startRunOptionData) + "] ms");
          Log.d(TAG, "FOS 암호화 시작.");
          long startFosData = new Date().getTime();
          String encodeFosData = this.encodeData(this._sessionKey, fosData);
          Log.d(TAG, "FOS 암호화 끝. 암호화 시간 [" + (new Date().getTime() - startFosData) + "] ms");

          // The upload completes with synchronous provider calls before the activity is started.
          this.sendFosToEFormViewer(encodeFosData);

          Intent intent = new Intent("kr.co.welnonor.eform.ViewerActivity");
          intent.setPackage("kr.co.welnonor.eform");
          intent.putExtra("eFormType", "fos");
          intent.putExtra("localOpen", false);
          intent.putExtra("RunOption", encodeRunOptionData);
          intent.putExtra("sessionKey", this._sessionKey);
          intent.putExtra("toolkitVersion", this._toolkitVersion);
          // SINGLE_TOP with CLEAR_TOP reuses an existing viewer activity instance at the top
          // instead of stacking a new one.
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          this._context.startActivity(intent);
        } catch (Exception e) {
          Log.e(TAG, "CLIP e-Form Viewer 호출 실패", e);
          // Any exception from encryption, upload or startActivity maps to ERROR_007; the finally
          // block still logs the elapsed time.
          return "ERROR_007";
        } finally {
          Log.d(TAG, "CLIP e-Form Viewer 호출 끝. 뷰어 실행시까지 걸린 시간 [" + (new Date().getTime() - startTime) + "] ms");
        }
        return "SUCCESS";
      }
    }
  }

  /**
   * 런옵션 클래스를 셋팅합니다.
   *
   * @param runOption RunOption 클래스
   */
  public void setRunOption(RunOption runOption) {
    this._runOption = runOption;
  }

  /**
   * CLIP e-Form Viewer 를 강제 종료합니다.
   */
  public boolean forceExitEFormViewer() {
    // Returns true whenever the provider call does not throw, whatever the provider does with the
    // request.
    try {
      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", this._sessionKey);
      this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FORCE_EXIT.toString(), bundle);

      return true;
    } catch (Exception e) {
      Log.e(TAG, "CLIP e-Form Viewer 강제 종료 실패", e);
      return false;
    }
  }

  /**
   * 모든 세션을 삭제합니다.
   */
  public boolean removeAllSession() {
    // Sends the current session key with the request; like forceExitEFormViewer, it reports only
    // whether the call threw.
    try {
      Bundle bundle = new Bundle();
      bundle.putString("sessionKey", this._sessionKey);
      this._contentResolver.call(this._contentEFormUri, "", ProviderAction.REMOVE_ALL_SESSION.toString(), bundle);

      Log.d("provider", "removeAllSession 툴킷에서 신호 보냄");
      return true;
    } catch (Exception e) {
      Log.e(TAG, "CLIP e-Form Viewer 모든 세션 종료 실패", e);
      return false;
    }
  }

  /**
   * 뷰어 종료시 종료 이벤트를 받도록 핸들러를 설정합니다.
   *
   * @param eventHandler IEventHandler<ExitEventArgs>
   */
  public void setExitEventHandler(IEventHandler<ExitEventArgs> eventHandler) {
    // Each setter calls removeAllEventHandler and then addEventHandler; the three setters below
    // use the same order.
    this._exitEvent.removeAllEventHandler();
    this._exitEvent.addEventHandler(eventHandler);
  }

  /**
   * 뷰어에서 저장 클릭시 이벤트를 받도록 핸들러를 설정합니다.
   *
   * @param eventHandler IEventHandler<ResultEventArgs>
   */
  public void setResultEventHandler(IEventHandler<ResultEventArgs> eventHandler) {
    this._resultEvent.removeAllEventHandler();
    this._resultEvent.addEventHandler(eventHandler);
  }

  /**
   * 뷰어에서 특정액션이 발생했을때 이벤트를 받도록 핸들러를 설정합니다.
   *
   * @param eventHandler IEventHandler<ViewerActionEventArgs>
   */
  public void setViewerActionEventHandler(IEventHandler<ViewerActionEventArgs> eventHandler) {
    this._viewerActionEvent.removeAllEventHandler();
    this._viewerActionEvent.addEventHandler(eventHandler);
  }

  /**
   * 펜드로잉 데이터가 발생했을때  이벤트를 받도록 핸들러를 설정합니다.
   *
   * @param eventHandler IEventHandler<PenDrawingEventArgs>
   */
  public void setPenDrawingEventHandler(IEventHandler<PenDrawingEventArgs> eventHandler) {
    this._penDrawingEvent.removeAllEventHandler();
    this._penDrawingEvent.addEventHandler(eventHandler);
  }

  /**
   * Sends a process signal for the current session; OK uses an empty message, while Cancel passes
   * the caller's text.
   */
  private void sendEFormViewerEvent(ProcessType processType, String message) {
    Bundle bundle = new Bundle();
    bundle.putString("sessionKey", this._sessionKey);
    bundle.putString("processType", processType.toString());
    bundle.putString("message", message);

    this._contentResolver.call(this._contentEFormUri, "", ProviderAction.SEND_EFORM.toString(), bundle);
  }

  /**
   * Uploads in pieces of at most 400000 characters between START and END calls. A 900000-character
   * string goes out as 400000, 400000, then 100000. An empty string sends only START and END.
   */
  private void sendFosToEFormViewer(String fosData) {
    Log.d(TAG, "FOS 전송 시작 데이터 총 길이 : 약 [" + fosData.length() + "] byte");
    long startTime = new Date().getTime();

    int dataSize = 400000;
    Bundle bundle = new Bundle();
    bundle.putString("sessionKey", this._sessionKey);
    this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD_START.toString(), bundle);

    while (fosData.length() > 0) {
      // Shrinks the last piece to the remaining length so substring stays in range; once shrunk,
      // dataSize never grows again, and by then only that piece is left.
      if (fosData.length() < dataSize) {
        dataSize = fosData.length();
      }
      bundle.putString("fos", fosData.substring(0, dataSize));

      this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD.toString(), bundle);
      fosData = fosData.substring(dataSize);
    }
    // The bundle is reused, so the END call still carries the last fos piece along with the
    // session key.
    this._contentResolver.call(this._contentEFormUri, "", ProviderAction.FOS_UPLOAD_END.toString(), bundle);

    Log.d(TAG, "FOS 전송 끝. 전송 시간 [" + (new Date().getTime() - startTime) + "] ms");
  }

  /**
   * OK등 작업진행 이벤트를 CLIP e-Form Viewer로 보냅니다.
   */
  public void sendEFormViewerOkEvent() {
    this.sendEFormViewerEvent(ProcessType.OK, "");
  }

  /**
   * Cancel 이벤트를 CLIP e-Form Viewer로 보냅니다.
   */
  public void sendEFormViewerCancelEvent(String message) {
    this.sendEFormViewerEvent(ProcessType.Cancel, message);
  }

  /**
   * GET_ACTIVITIES is requested, but only the lookup's success matters: a missing package throws
   * NameNotFoundException and gives false.
   */
  private boolean isSetupEFormViewer() {
    try {
      this._context.getPackageManager().getPackageInfo("kr.co.welnonor.eform", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * CLIP e-Form Viewer 버전을 표시합니다.
   */
  public String getEFormViewerVersion() {
    try {
      PackageInfo packageInfo = this._context.getPackageManager().getPackageInfo("kr.co.welnonor.eform", 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Returned as display text when the package is not found.
    return "버전 정보를 가져오지 못했습니다.";
  }

  private int getEFormViewerVersionCode() {
    try {
      PackageInfo packageInfo = this._context.getPackageManager().getPackageInfo("kr.co.welnonor.eform", 0);
      // Returns -1 when not installed; startEFormViewer checks the install first, so the version
      // comparison sees a real code.
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * 오늘부터 days 일 전까지 임시로 사용한 temp 디렉토리에 있는 파일을 삭제합니다.
   *
   * @param days 일수
   */
  public int deleteTempFilesForDaysFromToday(int days) {
    return this._fileDeleteUtility.deleteFilesForDaysFromToday(days);
  }

  @SuppressLint("TrulyRandom")
  private String encodeData(String key, String data) {
    try {
      byte[] iv = new byte[16];
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = 0x00;
      }
      IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
      SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
      byte[] doFinal = cipher.doFinal(data.getBytes());
      return "CPPUBLIC_" + Base64.encodeToString(doFinal, Base64.DEFAULT);
    } catch (Exception e) {
      Log.e(TAG, "encodeData Crypto Error", e);
    }
    return data;
  }

  /**
   * 짧은시간에 외부 호출이 대량으로 들어와 중복실행이 되는걸 막기 위해 지정된 밀리세컨드 안에 다시 호출되었는지 확인 한 후 true 일경우 실행하지 않습니다.(기본값 true)
   *
   * @param preventDuplicateCall 중복호출 방지 여부
   */
  public void setPreventDuplicateCalls(boolean preventDuplicateCall) {
    this._preventDuplicateCalls = preventDuplicateCall;
  }

  /**
   * 중복실행을 막기위한 milisecond를 지정합니다.
   *
   * @param milisecond 밀리세컨드
   */
  public void setMilisecondToPreventDuplicateCalls(long milisecond) {
    this._milisecondToPreventDuplicateCalls = milisecond;
  }

  /**
   * From M on, this reads the top activity of this app's first task from getAppTasks; before M, it
   * reads the top activity of the first running task. The result is true only when that class name
   * matches the viewer activity.
   */
  private boolean isRunningActivity(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ComponentName componentName;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      componentName = activityManager.getAppTasks().get(0).getTaskInfo().topActivity;
    } else {
      componentName = activityManager.getRunningTasks(1).get(0).topActivity;
    }
    return componentName.getClassName().equals("kr.co.welnonor.eform.ViewerActivity");
  }

  private boolean checkHavePermission(Context context, String permission) {
    // checkCallingOrSelfPermission also counts the permissions of this app itself, so the check
    // passes when the host app holds the permission.
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
