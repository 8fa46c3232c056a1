/*
 * Immutable code and name pair for one department; both Strings are stored as the constructor
 * receives them, null included.
 */
package consent.dcmc.co.kr.model;

/**
 * 부서(진료과, 병동) 정보 (SOAP 응답의 필드 순서)
 */
public class DeptList {
    private String deptCd;
    private String deptNm;

    public DeptList(String deptCd, String deptNm) {
        this.deptCd = deptCd;
        this.deptNm = deptNm;
    }

    public String getDeptCd() {
        return deptCd;
    }

    public String getDeptNm() {
        return deptNm;
    }
}
