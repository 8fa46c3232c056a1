package kr.co.welnonor.eform.type.enumtype;

/**
 * 뷰어 화면 방향
 */
public enum ScreenOrientation {
    /**
     * Only one constant, so any non-null value here is Sensor.
     */
    Sensor
}
