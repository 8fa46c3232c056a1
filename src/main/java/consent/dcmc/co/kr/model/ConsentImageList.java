/*
 * Immutable pair of image path and file name. It is Serializable with only String fields, so
 * standard Java serialization writes the whole object.
 */
package consent.dcmc.co.kr.model;

import java.io.Serializable;

/**
 * 저장된 동의서 이미지 경로 (SOAP 응답의 필드 순서)
 */
public class ConsentImageList implements Serializable {
    private String imagePath;
    private String imageFileName;

    public ConsentImageList(String imagePath, String imageFileName) {
        this.imagePath = imagePath;
        this.imageFileName = imageFileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageFileName() {
        return imageFileName;
    }
}
