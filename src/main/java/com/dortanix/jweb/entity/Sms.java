/*
 * Holds one text message and the numbers it goes to.
 */
package com.dortanix.jweb.entity;

/**
 * 短信: 内容及接收号码.
 */
public class Sms {

	private String content;

	private String[] phone;

	/**
	 * Keeps the given array itself, so later changes to that array show here.
	 */
	public Sms(String content, String... phone) {
		this.content = content;
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public String[] getPhone() {
		return phone;
	}
}
