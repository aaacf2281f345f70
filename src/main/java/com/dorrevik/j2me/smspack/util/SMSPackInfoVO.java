/*
 * Holds one billing pack's values: rate, message count, charge number and content, description,
 * and optional free number and content. The package-private setters named a to e fill it, and the
 * public getters read the values back.
 */
package com.dorrevik.j2me.smspack.util;

/**
 * 计费信息：计费号码、计费代码、金额倍数、短信条数、计费描述，以及可能的免费号码和免费代码。
 */
public class SMSPackInfoVO {
	private int rate;
	private int smsCount;
	private String chargeNumber;
	private String chargeContent;
	private String description;
	private String freeNumber;
	private String freeContent;

	// 金额倍数
	void a(int rate) {
		this.rate = rate;
	}

	// 需发送的收费短信条数
	void b(int smsCount) {
		this.smsCount = smsCount;
	}

	// 收费号码
	void c(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	// 收费代码
	void d(String chargeContent) {
		this.chargeContent = chargeContent;
	}

	// 计费描述
	void e(String description) {
		this.description = description;
	}

	// 免费号码
	void a(String freeNumber) {
		// This String overload of a sets the free number, and the String overload of b sets the
		// free content, while the int versions set the rate and the message count.
		this.freeNumber = freeNumber;
	}

	// 免费代码
	void b(String freeContent) {
		this.freeContent = freeContent;
	}

	public int getRate() {
		return rate;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public String getChargeNumber() {
		return chargeNumber;
	}

	public String getChargeContent() {
		return chargeContent;
	}

	public String getFreeNumber() {
		return freeNumber;
	}

	public String getFreeContent() {
		return freeContent;
	}
}
