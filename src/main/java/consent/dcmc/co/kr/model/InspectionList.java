/*
 * Immutable row of baseCd, supportDeptCd and supportDeptNm. The constructor takes them
 * positionally as Strings, so callers must pass them in exactly this order.
 */
package consent.dcmc.co.kr.model;

/**
 * 검사실(지원부서) 정보 (SOAP 응답의 필드 순서)
 */
public class InspectionList {
    private String baseCd;
    private String supportDeptCd;
    private String supportDeptNm;

    public InspectionList(String baseCd, String supportDeptCd, String supportDeptNm) {
        this.baseCd = baseCd;
        this.supportDeptCd = supportDeptCd;
        this.supportDeptNm = supportDeptNm;
    }

    public String getBaseCd() {
        return baseCd;
    }

    public String getSupportDeptCd() {
        return supportDeptCd;
    }

    public String getSupportDeptNm() {
        return supportDeptNm;
    }
}
