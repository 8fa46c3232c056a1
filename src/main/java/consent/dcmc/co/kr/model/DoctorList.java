/*
 * Immutable row of id, name and drKind as three Strings. The constructor stores them in that order
 * without checks, so null stays null.
 */
package consent.dcmc.co.kr.model;

/**
 * 의료진 정보 (SOAP 응답의 필드 순서)
 */
public class DoctorList {
    private String doctorId;
    private String doctorNm;
    private String drKind;

    public DoctorList(String doctorId, String doctorNm, String drKind) {
        this.doctorId = doctorId;
        this.doctorNm = doctorNm;
        this.drKind = drKind;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorNm() {
        return doctorNm;
    }

    public String getDrKind() {
        return drKind;
    }
}
