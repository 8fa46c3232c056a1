/*
 * Immutable row of a patient list: sixteen Strings passed positionally to the constructor, stored
 * unchanged and read through getters. Null arguments stay null, and nothing is trimmed or parsed.
 */
package consent.dcmc.co.kr.model;

/**
 * 환자 목록의 한 행 (SOAP 응답의 필드 순서)
 */
public class PatientList {
    private String pid;
    private String inDd;
    private String cretNo;
    private String hngNm;
    private String ordDeptCd;
    private String sa;
    private String deptNm;
    private String doctorNm;
    private String roomCd;
    private String ordType;
    private String erOrdDeptNm;
    private String erMedispclNm;
    private String erOrdDeptCd;
    private String ordTm;
    private String opRoomNm;
    private String opRsrvNo;

    /**
     * The parameter order must match the response field order. All sixteen parameters are Strings,
     * so a shifted or swapped argument compiles and silently puts values in the wrong fields.
     */
    public PatientList(String pid, String inDd, String cretNo, String hngNm, String ordDeptCd, String sa, String deptNm, String doctorNm, String roomCd, String ordType, String erOrdDeptNm, String erMedispclNm, String erOrdDeptCd, String ordTm, String opRoomNm, String opRsrvNo) {
        this.pid = pid;
        this.inDd = inDd;
        this.cretNo = cretNo;
        this.hngNm = hngNm;
        this.ordDeptCd = ordDeptCd;
        this.sa = sa;
        this.deptNm = deptNm;
        this.doctorNm = doctorNm;
        this.roomCd = roomCd;
        this.ordType = ordType;
        this.erOrdDeptNm = erOrdDeptNm;
        this.erMedispclNm = erMedispclNm;
        this.erOrdDeptCd = erOrdDeptCd;
        this.ordTm = ordTm;
        this.opRoomNm = opRoomNm;
        this.opRsrvNo = opRsrvNo;
    }

    public String getPid() {
        return pid;
    }

    public String getInDd() {
        return inDd;
    }

    public String getCretNo() {
        return cretNo;
    }

    public String getHngNm() {
        return hngNm;
    }

    public String getOrdDeptCd() {
        return ordDeptCd;
    }

    public String getSa() {
        return sa;
    }

    public String getDeptNm() {
        return deptNm;
    }

    public String getDoctorNm() {
        return doctorNm;
    }

    public String getRoomCd() {
        return roomCd;
    }

    public String getOrdType() {
        return ordType;
    }

    public String getOpRoomNm() {
        return opRoomNm;
    }

    public String getOpRsrvNo() {
        return opRsrvNo;
    }
}
