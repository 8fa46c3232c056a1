package consent.dcmc.co.kr.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.activity.LoginActivity;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.customView.NetworkErrorAlert;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.HttpRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.kobjects.base64.Base64;

public class Util {

    private static final String TAG = "Util";
    /**
     * Shared SimpleDateFormat is not thread-safe, so concurrent DEBUG calls from HTTP threads can
     * corrupt timestamps.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 오늘 날짜 반환
     * @return  int[] year, month, day
     */
    public static int[] toDayDate() {
        final GregorianCalendar calendar = new GregorianCalendar(Locale.KOREA);

        return new int[]{

                calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH) + 1,
                calendar.get(GregorianCalendar.DATE)
        };
    }


    // 현재 Wifi 접속상태 체크
    public static boolean checkWifi(Context context) {
        ConnectivityManager manager = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    // 현재 LTE 접속상태 체크
    public static boolean checkLTE(Context context) {
        ConnectivityManager manager = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    // LTE 또는 Wifi 접속상태 체크
    public static boolean checkNetwork(Context context) {
        return (checkLTE(context) || checkWifi(context));
    }

    // 현재 접속된 ssid 와 넘어오는 ssid 정보가 동일한지 체크
    public static boolean checkWifi(Context context, String ssid) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // toUpperCase runs before the null check, so a null SSID throws here rather than returning
        // false. Callers must pass an SSID that is already upper-case and quoted.
        String ssidNm = manager.getConnectionInfo().getSSID().toUpperCase();
        if ( ssidNm == null ) {
            return false;
        } else {
            return ssidNm.equals(ssid);
        }
    }

    /**
     * 현재 접속된 wifi 가 허용된 ssid 중 하나인지 체크
     * @param context   context
     * @return  boolean - wifi ssid check
     */
    public static boolean authWifiCheck(Context context) {

        boolean wifiConnected = false;
        for(String ssid : ConfigConstants.SSID) {
            // WifiManager reports the SSID wrapped in double quotes, so each allowed name is
            // quoted and upper-cased to match checkWifi. A null SSID array throws here.
            wifiConnected = Util.checkWifi(context, "\"" + ssid.toUpperCase() + "\"");
            if( wifiConnected ) {
                break;
            }
        }

        return wifiConnected;
    }


    public static String getSsidName() {
        return String.join(", ", ConfigConstants.SSID);
    }



    public static String getMACAddress() {
        try {
            List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : list) {
                // Only wlan0 is read. Its absence or any error yields "".
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res = new StringBuilder();
                for (int i = 0; i < macBytes.length; i++) {
                    res.append(String.format("%02X:", macBytes[i]));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * '/' 문자 삭제
     *
     * @param str   원본 문자열
     * @return      '/' 가 삭제된 문자열
     */
    public static String removeSlashStr(String str) {
        return str.replace("/", "");
    }


    /**
     * 정적된 포멧([yy/mm/dd] = 10) 변경.
     *
     * @param orgStr ( ex> yyyymmdd )
     * @return (ex> yyyy/mm/dd)
     */
    public static String addSlashDate(String orgStr) {
        String date = "";

        Date sourceDate = null;
        try {
            // Lower-case mm is minutes in SimpleDateFormat, so the month digits are read as
            // minutes and written back as minutes. The digits round-trip, but the result is not a
            // real month.
            sourceDate = new SimpleDateFormat("yyyymmdd").parse(orgStr);
            date = new SimpleDateFormat("yyyy/mm/dd").format(sourceDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    public static String changeJuminToBirthday(String jumin) {
        String date = "";

        Date sourceDate = null;
        try {
            // Same mm-as-minutes pattern. A two-digit yy resolves to a century near the current
            // date.
            sourceDate = new SimpleDateFormat("yymmdd").parse(jumin);
            date = new SimpleDateFormat("yyyy년 mm월 dd일").format(sourceDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * 숫자가 한자리이면 앞에 0을 추가시켜 2자리로 만듬
     * 매달 첫자리의 0이 빠졌을 때 set 1, 2, 3 -> 01, 02, 03
     * @param value 숫자
     * @return      2자리 이상의 문자열
     */
    public static String plusZero(int value) {
        // log10 of 0 is negative infinity and of a negative number is NaN, so those values fall
        // through to valueOf unpadded. Only 1 to 9 get padded.
        int digit = (int)(Math.log10(value) + 1);
        return (digit == 1) ? String.format("%02d", value): String.valueOf(value);
    }

    /**
     * Application Name 얻어오기
     * @param context
     * @return  String - App. Name
     */
    public static String getAppName(Context context) {
        // application의 이름은 manifests의 application 태그에 있다.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes of 0 means the label is a literal in the manifest rather than a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * SharedPreferences에 data 저장
     * @param context   기본 Context
     * @param prefName  preference Name
     * @param key       preference Key
     * @param value     preference Key Value
     */
    public static void setStringPreference(Context context, String prefName, String key, String value) {

        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    /**
     * SharedPreferences data 불러오기
     * @param context       Context
     * @param prefName      preference Name
     * @param key           preference Key
     * @return              preference key value
     */
    public static String getStringPreference(Context context, String prefName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return pref.getString(key, "");
    }

    /**
     * 해당 Preferences 의 모든 값 제거
     *
     * @param context   Context
     * @param prefName  preference Name
     */
    public static void clearPreference(Context context, String prefName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.clear();
        editor.commit();
    }

    /**
     * SHA256 해시 (16진수 문자열)
     * @param password  원본 문자열
     * @return          해시 문자열, 실패시 null
     */
    public static String sha256Encrypt(String password) {
        MessageDigest mdSHA256 = null;
        String sha256 = null;
        try {
            mdSHA256 = MessageDigest.getInstance("SHA-256");
            // Uses the platform default charset, so the hash depends on device encoding for
            // non-ASCII input.
            mdSHA256.update(password.getBytes());
            byte[] sha256Hash = mdSHA256.digest();

            StringBuffer hexSha256Hash = new StringBuffer();
            for (int i = 0; i < sha256Hash.length; i++) {
                // Adding 256 forces three hex digits, and dropping the first keeps two with a
                // leading zero. For example, byte 0x0A gives "10a", then "0a".
                String hexString = Integer.toString((sha256Hash[i] & 0xFF) + 256, 16).substring(1);
                hexSha256Hash.append(hexString);
            }
            sha256 = hexSha256Hash.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return sha256;
    }


    /**
     * SHA-256적용
     *
     * @param salt  salt (null 또는 공백이면 미적용)
     * @param data  해시를 적용할 데이터
     * @return      해시 문자열 (16진수)
     * @throws Exception
     */
    public static String sha256(String salt, byte[] data) throws Exception {
        if (data == null) throw new Exception("Hash를 적용할 데이터가 없음");
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            if (salt != null) {
                salt = salt.trim();
                // A salt that is blank after trimming is treated the same as no salt.
                if (!"".equals(salt)) md.update(salt.getBytes());
            }

            byte[] mdData = md.digest(data);
            StringBuilder hexStr = new StringBuilder();
            String hs;
            for (byte mdDatum : mdData) {
                hs = Integer.toHexString(0xff & mdDatum);
                if (hs.length() == 1) hexStr.append('0');
                hexStr.append(hs);
            }
            return hexStr.toString();
        } catch (Exception e) {
            throw new Exception("SHA-256적용 실패", e);
        }
    }

    /**
     * 날짜 문자열에 기간을 더해 같은 형식으로 반환
     * @param defStr    초기 설정 시간
     * @param format    날자 타입
     * @param year      연도 증가량
     * @param month     월 증가량
     * @param day       일 증가량
     * @param hour      시 증가량
     * @param minute    분 증가량
     * @return          계산된 날짜 문자열, 파싱 실패시 ""
     */
    public static String addDate(String defStr, String format, int year, int month, int day, int hour, int minute) {
        String date = "";
        SimpleDateFormat sdfFrom = new SimpleDateFormat(format);

        try {
            Date dateTo = sdfFrom.parse(defStr);
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dateTo);
            cal.add(Calendar.YEAR, year);
            cal.add(Calendar.MONTH, month);
            cal.add(Calendar.DATE, day);
            // HOUR is the 12-hour field, but add() still shifts by whole hours. The fields are
            // applied in order from year down to minute, which matters at month ends.
            cal.add(Calendar.HOUR, hour);
            cal.add(Calendar.MINUTE, minute);

            date = new SimpleDateFormat(format).format(cal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
    
    /**
     * AlterDiolog 생성
     * @param context   context
     * @param title     title str
     * @param message   content message
     * @param positive      positive button text
     * @param positiveListener  (positive Listener)
     * @param negative  negative button text
     * @param negativeListener  listener (null -> single Button)
     */
    private static AlertDialog createDialog(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positive, positiveListener);

        // init the AlertDialog.Builder if NegativeButton is needed
        if(negativeListener != null) {
            builder.setNegativeButton(negative, negativeListener);
        }

        // Not cancelable, so the user must press a button.
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * 확인 Dialog
     * @param context   context
     * @param title     title str
     * @param message   content message
     * @param positiveListener Listener
     */
    public static AlertDialog getOKDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        // A null negative listener makes a single-button dialog.
        AlertDialog ret = createDialog(context, title, message, context.getString(R.string.confirm), positiveListener, "", null);
        ret.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return ret;
    }

    /**
     * 비밀번호 요청 Dialog
     * @param context   context
     * @param title     title str
     * @param message   content message
     * @return          AlertDialog
     */
    public static AlertDialog getPasswordInputDialog(final Context context, String title , String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener ) {
        AlertDialog ret = createDialog(context, title, message, context.getString(R.string.confirm), positiveListener, context.getString(R.string.cancel), negativeListener);

        ret.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return ret;
    }

    /**
     * EditText cursor color change
     * @param editText  editText
     * @param color     setColor
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // Reflects on TextView internals; any missing field just leaves the colour unchanged
            // because the exception is swallowed.
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // The editor keeps two cursor drawables, so the same tinted drawable fills both slots.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = drawable;
            drawables[1] = drawable;

            Drawable d = editText.getBackground();
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            editText.setBackground(d);

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    /**
     * Date -> String (형식 설정가능)
     * @param date      변환할 날짜
     * @param format    날짜 형식
     * @return          변환된 문자열
     */
    public static String convertDateString(final Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static void DEBUG(final Class<?> caller, String msg) {
        printDebug(caller, msg);
    }

    // 로그 길이 제한 때문에 3500 바이트 단위로 나누어 출력
    private static void printDebug(Class<?> caller, String msg) {
        final byte[] messageBytes = msg.getBytes();
        int start = 0, end = 3500;

        // Splits into 3500-byte chunks. For example, 8000 bytes logs as 0-3500, 3500-7000 and
        // 7000-8000. A cut can fall inside a multibyte character and garble it at the boundary.
        while (messageBytes.length > end) {
            Log.d("APPLOG", buildMessage(caller,  new String(messageBytes, start, end - start)));
            start = end;
            end += 3500;
        }
        end = messageBytes.length - start;
        Log.d("APPLOG", buildMessage(caller,  new String(messageBytes, start, end)));
    }

    private static String buildMessage(Class<?> caller, String msg) {
        StringBuilder builder = new StringBuilder();

        // date time format 설정
        builder.append(format.format(new Date()));
        builder.append(" ");

        /** 어디서 호출됬는지 info */
        builder.append("[");
        builder.append(caller.getSimpleName());
        builder.append("] ");

        if(msg != null) {
            builder.append(msg);
        }

        return builder.toString();
    }

    public static String base64Encode(String message) throws UnsupportedEncodingException {
        byte[] encryptionBytes = message.getBytes("UTF-8");
        return Base64.encode(encryptionBytes);
    }

    public static String base64Encode(byte[] encryptionBytes) throws UnsupportedEncodingException {
        return Base64.encode(encryptionBytes);
    }


    public static byte[] zipStringToBytes(String str) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
        BufferedOutputStream bos = new BufferedOutputStream(gzipOut);
        bos.write(str.getBytes());
        // Closing the buffered stream finishes the gzip trailer; toByteArray must come after this
        // or the data is truncated.
        bos.close();
        baos.close();
        return baos.toByteArray();

    }

    public String unzipStringFromBytes(byte[] gzip) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
        GZIPInputStream gzipIn = new GZIPInputStream(bais);

        BufferedInputStream bis = new BufferedInputStream(gzipIn);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[100];


        while (true) {

            int count = bis.read(buf);

            if (count <= 0) {
                break;
            }

            baos.write(buf, 0, count);
        }
        bis.close();
        gzipIn.close();
        bais.close();
        baos.close();
        // Decodes with the platform default charset, matching how zipStringToBytes encoded.
        return baos.toString();
    }

    // 세션 만료 여부 체크, 만료되지 않았으면 세션 시간을 현재 시간으로 갱신
    public static boolean sessionTimeCheck(Context context) {
        SimpleDateFormat format = new SimpleDateFormat ( "yyyyMMddHHmm");
        try {
            String sessionTime = Util.getStringPreference(context, "sessionTime", "sessionTime");
            String current = format.format(new Date());

            // SESSION_TIME of "0" means 30 minutes. A missing key or non-numeric value throws
            // NumberFormatException, which is not caught by the ParseException handler below.
            int minute = Integer.parseInt(ConfigConstants.SETTING_DATA.get("SESSION_TIME")) == 0 ? 30 : Integer.parseInt(ConfigConstants.SETTING_DATA.get("SESSION_TIME"));

            // Expiry is last activity plus the allowed minutes. For example, 202401011200 with 30
            // gives 202401011230. An empty stored time makes addDate return "", and parsing that
            // throws ParseException, so the method returns false.
            Date dSessionTime = format.parse(Util.addDate(sessionTime, "yyyyMMddHHmm", 0, 0, 0, 0, minute));
            Date dCurrent = format.parse(current);

            // Expired only when expiry is strictly before now. Equal minutes still count as valid,
            // because both values are truncated to the minute.
            if ( dSessionTime.getTime() < dCurrent.getTime() ) {
                // Assumes the context is a ConsentActivity; any other context throws
                // ClassCastException.
                final ConsentActivity activity = (ConsentActivity) context;

                activity.csAlert.show();
                activity.csAlert.setContent(context.getString(R.string.sessionTimeOut), ConfigConstants.ALERT_BTN_TYPE);
                activity.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignWrapper.getInstance().deleteAll();
                        // session time 정보 & userInfo 초기화
                        Util.clearPreference(context, "userInfo");
                        Util.clearPreference(context, "sessionTime");

                        activity.csAlert.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);

                        activity.finish();
                    }
                });

                return false;
            } else {
                // 세션이 유효하면 현재 시간으로 정보 저장
                Util.setStringPreference(context, "sessionTime",  "sessionTime", current);

                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * callHttp 함수
     * http 같은 부분은 한 함수에서 처리 한후, 요청자를 구분지어 callBack 해주기로
     * 따라서 각각의 http 호출 부분을 http(연결 요청) ---> callback(결과반환) 으로 처리
     * @param context
     * @param serviceHost
     * @param method
     * @param item
     * @param httpCallBack
     */
    public static void callHttp(final Context context, final String serviceHost, final String method, final HashMap<String, String> item, final CallBack httpCallBack ) {

        // Requests go out only with a valid session and an allowed Wi-Fi network. On an expired
        // session nothing is sent and no callback fires; the alert drives the user back to login.
        if ( sessionTimeCheck(context) ) {
            if(Util.authWifiCheck(context)) {
                HttpRunnable httpRunnable = new HttpRunnable(serviceHost, method, item, httpCallBack);

                // Runs on a new bare thread for each call, so the callback runs off the UI thread.
                Thread task = new Thread(httpRunnable);
                task.start();

            }else {
                NetworkErrorAlert alert = new NetworkErrorAlert(context);
                alert.show();

                ((ConsentActivity)context).progressDismiss();
            }
        }
    }
}
