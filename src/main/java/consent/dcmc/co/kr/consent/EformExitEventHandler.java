package consent.dcmc.co.kr.consent;

import android.util.Log;

import kr.co.welnonor.eform.event.ExitEventArgs;
import kr.co.welnonor.eform.event.IEventHandler;

/**
 * Only logs how the viewer closed and takes no further action.
 */
public class EformExitEventHandler implements IEventHandler<ExitEventArgs> {
    private static final String TAG = "EformExitEventHandler";

    @Override
    public void eventReceived(Object sender, ExitEventArgs exitEventArgs) {
        // Any result code other than these three is silently ignored.
        switch (exitEventArgs.getResultCode()) {
            case EXIT:
                // 뷰어가 종료되었습니다.
                Log.e(TAG, "EXIT");

                break;
            case ERROR_EXIT:
                // 문서로드 실패 등으로 인해 뷰어가 종료되었습니다.
                Log.e(TAG, "ERROR_EXIT");
                break;
            case INACTIVITY_EXIT:
                // 지정된 시간 동안 터치 등의 이벤트가 발생되지 않으면, 종료되었습니다.
                Log.e(TAG, "INACTIVITY_EXIT");
                break;
        }

    }
}
