/*
 * Read-only view over one ResultData. Each getter delegates and nothing is copied, so a later
 * setDataXml on that ResultData shows here, and getImagePath returns the same list object.
 */
package kr.co.welnonor.eform.event;

import java.util.ArrayList;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * 저장, 임시저장 결과
 */
public class ResultEventArgs {
    private final ResultData resultData;

    public ResultEventArgs(ResultData resultData) {
        this.resultData = resultData;
    }

    public ResultCode getResultCode() {
        return resultData.getResultCode();
    }

    public ArrayList<String> getImagePath() {
        return resultData.getImagePath();
    }

    public String getDataXml() {
        return resultData.getDataXml();
    }

    public int getTotalPagesCount() {
        return resultData.getTotalPagesCount();
    }

    public String getTempFilePath() {
        return resultData.getTempFilePath();
    }
}
