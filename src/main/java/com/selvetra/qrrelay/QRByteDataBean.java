/*
 * Plain holder for the values decoded from a QR code. Setters store the given arrays by reference
 * without copying, so a caller that later clears or changes an array also changes what the getters
 * return.
 */
package com.selvetra.qrrelay;

/**
 * QR 이미지에서 읽은 값: 종류, 버전, 서비스 코드, 중계 URL, 인증번호, 복호화 키
 */
public class QRByteDataBean {
	private byte type;
	private byte version;
	private byte serviceCode;
	private byte[] url;
	private byte[] authNumber;
	private byte[] key;

	public void setType(byte type) {
		this.type = type;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setServiceCode(byte serviceCode) {
		this.serviceCode = serviceCode;
	}

	public byte[] getUrl() {
		return url;
	}

	public void setUrl(byte[] url) {
		this.url = url;
	}

	public byte[] getAuthNumber() {
		return authNumber;
	}

	public void setAuthNumber(byte[] authNumber) {
		this.authNumber = authNumber;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}
}
