/*
 * Immutable row of four Strings, set once by the constructor in the order of the response fields;
 * two swapped arguments would compile without error.
 */
package consent.dcmc.co.kr.model;

/**
 * 동의서 분류 (SOAP 응답의 필드 순서)
 */
public class ConsentCategoryList {
    private String categoryId;
    private String categoryCode;
    private String parentCategoryId;
    private String categoryName;

    public ConsentCategoryList(String categoryId, String categoryCode, String parentCategoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryCode = categoryCode;
        this.parentCategoryId = parentCategoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
