/*
 * Immutable row of eight Strings, set once by the constructor in its parameter order. It is
 * Serializable with only String fields, so default serialization writes every field. With no
 * declared serialVersionUID the stream id is derived from the class, so changing its fields makes
 * earlier serialized copies unreadable.
 */
package consent.dcmc.co.kr.model;

import java.io.Serializable;

/**
 * 로그인 사용자의 부서 및 권한 정보 (SOAP 응답의 필드 순서)
 */
public class UserLoginDeptList implements Serializable {
    private String dutPlceCd;
    private String deptHngNm;
    private String jobKindCd;
    private String sortNo;
    private String indexPage;
    private String userId;
    private String userName;
    private String supportDeptCd;

    public UserLoginDeptList(String dutPlceCd, String deptHngNm, String jobKindCd, String sortNo, String indexPage, String userId, String userName, String supportDeptCd) {
        this.dutPlceCd = dutPlceCd;
        this.deptHngNm = deptHngNm;
        this.jobKindCd = jobKindCd;
        this.sortNo = sortNo;
        this.indexPage = indexPage;
        this.userId = userId;
        this.userName = userName;
        this.supportDeptCd = supportDeptCd;
    }

    public String getDutPlceCd() {
        return dutPlceCd;
    }

    public String getDeptHngNm() {
        return deptHngNm;
    }

    public String getJobKindCd() {
        return jobKindCd;
    }

    public String getIndexPage() {
        return indexPage;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSupportDeptCd() {
        return supportDeptCd;
    }
}
