/*
 * Immutable row of a consent list: twelve String values given positionally to the constructor and
 * read back through getters. No value is parsed or checked, so printCnt and consentState stay as
 * text.
 */
package consent.dcmc.co.kr.model;

/**
 * 동의서 목록의 한 행 (SOAP 응답의 필드 순서)
 */
public class ConsentList {
    private String idx;
    private String formId;
    private String formCode;
    private String formName;
    private String formPrntNm;
    private String printCnt;
    private String pid;
    private String deptEngName;
    private String consentMstRid;
    private String ocrTag;
    private String consentState;
    private String patientName;

    /**
     * Argument order must match the field order exactly. Every parameter is a String, so a swap
     * compiles silently and only shows up as wrong data.
     */
    public ConsentList(String idx, String formId, String formCode, String formName, String formPrntNm, String printCnt, String pid, String deptEngName, String consentMstRid, String ocrTag, String consentState, String patientName) {
        this.idx = idx;
        this.formId = formId;
        this.formCode = formCode;
        this.formName = formName;
        this.formPrntNm = formPrntNm;
        this.printCnt = printCnt;
        this.pid = pid;
        this.deptEngName = deptEngName;
        this.consentMstRid = consentMstRid;
        this.ocrTag = ocrTag;
        this.consentState = consentState;
        this.patientName = patientName;
    }

    public String getIdx() {
        return idx;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getFormName() {
        return formName;
    }

    public String getFormPrntNm() {
        return formPrntNm;
    }

    public String getPrintCnt() {
        return printCnt;
    }

    public String getPid() {
        return pid;
    }

    public String getDeptEngName() {
        return deptEngName;
    }

    public String getConsentMstRid() {
        return consentMstRid;
    }

    public String getConsentState() {
        return consentState;
    }

    public String getPatientName() {
        return patientName;
    }
}
