/*
 * Mutable bean of one patient's details, filled field by field through setters rather than a
 * constructor and read back through matching getters. Every field is a String and starts null, so
 * any value that was never set reads as null. Nothing is parsed, trimmed or checked, and setting
 * one field never changes another.
 */
package consent.dcmc.co.kr.model;

/**
 * 선택한 환자의 기본 정보 (GetPatientInfo)
 */
public class PatientInfo {
    /**
     * Nine fields, ordDeptCd, pid, cretNo, sa, roomCd, inDd, ordType, deptNm and opRsrvNo, share
     * names with PatientList, which holds them without setters.
     */
    private String ordDeptCd;
    private String pid;
    private String cretNo;
    private String sa;
    private String patientName;
    private String juminNo;
    private String patientAddr;
    private String patientMobileNo;
    private String patientTelNo;
    private String ward;
    private String roomCd;
    private String inDd;
    private String dSchDd;
    private String ordType;
    private String deptEngNm;
    private String deptNm;
    private String opDeptCd;
    private String opDeptNm;
    private String opDoctorNm;
    private String opDoctorId;
    private String diagHngNm;
    private String mainDrId;
    private String mainDrNm;
    private String opCnFmDd;
    private String opNm;
    private String anstDrNm;
    private String anstDeptNm;
    private String opRsrvNo;
    private String patientAlert;

    public String getOrdDeptCd() {
        return ordDeptCd;
    }

    public void setOrdDeptCd(String ordDeptCd) {
        this.ordDeptCd = ordDeptCd;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCretNo() {
        return cretNo;
    }

    public void setCretNo(String cretNo) {
        this.cretNo = cretNo;
    }

    public String getSa() {
        return sa;
    }

    public void setSa(String sa) {
        this.sa = sa;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getJuminNo() {
        return juminNo;
    }

    public void setJuminNo(String juminNo) {
        this.juminNo = juminNo;
    }

    public String getPatientAddr() {
        return patientAddr;
    }

    public void setPatientAddr(String patientAddr) {
        this.patientAddr = patientAddr;
    }

    public String getPatientMobileNo() {
        return patientMobileNo;
    }

    public void setPatientMobileNo(String patientMobileNo) {
        this.patientMobileNo = patientMobileNo;
    }

    public String getPatientTelNo() {
        return patientTelNo;
    }

    public void setPatientTelNo(String patientTelNo) {
        this.patientTelNo = patientTelNo;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getRoomCd() {
        return roomCd;
    }

    public void setRoomCd(String roomCd) {
        this.roomCd = roomCd;
    }

    public String getInDd() {
        return inDd;
    }

    public void setInDd(String inDd) {
        this.inDd = inDd;
    }

    /**
     * The accessor names keep the field's lower-case d after get and set, so callers use getdSchDd
     * and setdSchDd.
     */
    public String getdSchDd() {
        return dSchDd;
    }

    public void setdSchDd(String dSchDd) {
        this.dSchDd = dSchDd;
    }

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }

    public String getDeptEngNm() {
        return deptEngNm;
    }

    public void setDeptEngNm(String deptEngNm) {
        this.deptEngNm = deptEngNm;
    }

    public String getDeptNm() {
        return deptNm;
    }

    public void setDeptNm(String deptNm) {
        this.deptNm = deptNm;
    }

    public String getOpDeptCd() {
        return opDeptCd;
    }

    public void setOpDeptCd(String opDeptCd) {
        this.opDeptCd = opDeptCd;
    }

    public String getOpDeptNm() {
        return opDeptNm;
    }

    public void setOpDeptNm(String opDeptNm) {
        this.opDeptNm = opDeptNm;
    }

    public String getOpDoctorNm() {
        return opDoctorNm;
    }

    public void setOpDoctorNm(String opDoctorNm) {
        this.opDoctorNm = opDoctorNm;
    }

    public String getOpDoctorId() {
        return opDoctorId;
    }

    public void setOpDoctorId(String opDoctorId) {
        this.opDoctorId = opDoctorId;
    }

    public String getDiagHngNm() {
        return diagHngNm;
    }

    public void setDiagHngNm(String diagHngNm) {
        this.diagHngNm = diagHngNm;
    }

    public String getMainDrId() {
        return mainDrId;
    }

    public void setMainDrId(String mainDrId) {
        this.mainDrId = mainDrId;
    }

    public String getMainDrNm() {
        return mainDrNm;
    }

    public void setMainDrNm(String mainDrNm) {
        this.mainDrNm = mainDrNm;
    }

    public String getOpCnFmDd() {
        return opCnFmDd;
    }

    public void setOpCnFmDd(String opCnFmDd) {
        this.opCnFmDd = opCnFmDd;
    }

    public String getOpNm() {
        return opNm;
    }

    public void setOpNm(String opNm) {
        this.opNm = opNm;
    }

    public String getAnstDrNm() {
        return anstDrNm;
    }

    public void setAnstDrNm(String anstDrNm) {
        this.anstDrNm = anstDrNm;
    }

    public String getAnstDeptNm() {
        return anstDeptNm;
    }

    public void setAnstDeptNm(String anstDeptNm) {
        this.anstDeptNm = anstDeptNm;
    }

    public String getOpRsrvNo() {
        return opRsrvNo;
    }

    public void setOpRsrvNo(String opRsrvNo) {
        this.opRsrvNo = opRsrvNo;
    }

    public String getPatientAlert() {
        return patientAlert;
    }

    public void setPatientAlert(String patientAlert) {
        this.patientAlert = patientAlert;
    }
}
