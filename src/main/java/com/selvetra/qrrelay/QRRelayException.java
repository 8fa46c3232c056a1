package com.selvetra.qrrelay;

/**
 * QRRelay class 에러 메세지 출력 클래스
 */
public class QRRelayException extends Exception {	
	private static final long serialVersionUID = 1L;

	/**
	 * 기본 생성자 함수
	 * @param void
	 */
	public QRRelayException()	{ }

	/**
	 * 에러 메세지를 인자로 취하는 생성자 함수
	 * @param message
	 */
	public QRRelayException(String message)	{
		super(message);
	}
	
	/**
	 * 에러 코드를 인자로 취하는 생성자 함수
	 * @param codeString
	 */
	public QRRelayException(int codeString)	{
		// The message holds the code as decimal text, so 12 becomes "12".
		super(Integer.toString(codeString));   
    }
}
