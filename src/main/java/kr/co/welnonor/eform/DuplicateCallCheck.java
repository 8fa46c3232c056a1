package kr.co.welnonor.eform;

import android.util.Log;

import java.util.Date;

/**
 * 컨텐츠 프로바이더 방식 외부호출에서 중복실행을 막기위한 클래스
 *
 */
public class DuplicateCallCheck {
    /**
     * A single instance per process, so every EFormToolkit shares one duplicate-call window.
     */
    private static volatile DuplicateCallCheck _instance = null;
    private volatile long _callTimeMilisecond = 0;

    private DuplicateCallCheck() {
    }

    /**
     * DuplicateCallCheck 인스턴스를 얻습니다.
     */
    public static DuplicateCallCheck getInstance() {
        if (_instance == null) {
            synchronized (DuplicateCallCheck.class) {
                if (_instance == null) {
                    _instance = new DuplicateCallCheck();
                    Log.d("kr.co.welnonor.eform.CallTime", "CallTime 생성");
                }
            }
        }
        return _instance;
    }

    /**
     * 이전 호출 후 delayMilisecond 만큼 지나지 않았을때  호출되었으면 true / 이전 호출이 없거나 delayMilisecond 만큼 지났으면 false
     * 중복 호출로 판단된 경우에는 이전 호출 시간을 갱신하지 않습니다.
     */
    public synchronized boolean isDuplicateCall(long delayMilisecond) {
        final long nowTime = new Date().getTime();
        // A zero timestamp means no accepted call yet. Math.abs also counts a clock moved
        // backwards within the window as a duplicate.
        final boolean isDuplicateCall = _callTimeMilisecond != 0 && Math.abs(nowTime - _callTimeMilisecond) < delayMilisecond;

        // Only accepted calls move the window. With 3000 ms, calls at 0, 2000 and 3500 ms give
        // false, true, false.
        if (!isDuplicateCall) {
            _callTimeMilisecond = nowTime;
        }
        return isDuplicateCall;
    }
}
