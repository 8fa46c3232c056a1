/*
 * Plain mutable holder for a relay server address plus one request parameter name and value; each
 * field is null until its setter is called.
 */
package com.selvetra.qrrelay;

/**
 * QR 에 담긴 중계 서버 주소와 요청 파라미터 하나
 */
public class ReqInfoBean {
	private String address;
	private String name;
	private String value;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
