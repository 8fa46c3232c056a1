/*
 * Wraps the ResultData of a viewer exit and exposes only its result code; resultData must not be
 * null, since getResultCode reads through it.
 */
package kr.co.welnonor.eform.event;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * 뷰어 종료 결과
 */
public class ExitEventArgs {
    private final ResultData resultData;

    public ExitEventArgs(ResultData resultData) {
        this.resultData = resultData;
    }

    public ResultCode getResultCode() {
        return resultData.getResultCode();
    }
}
