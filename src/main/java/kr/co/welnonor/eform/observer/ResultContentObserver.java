package kr.co.welnonor.eform.observer;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 뷰어가 세션 URI 에 변경을 알리면 주어진 Handler 에 메시지를 보낸다.
 */
public class ResultContentObserver extends ContentObserver {
    private final Handler handler;

    public ResultContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change sends message 0; the changed URI and selfChange are not passed on.
        handler.sendEmptyMessage(0);
    }
}
