/*
 * Holds a response header's three values as plain strings; each stays null until its setter runs,
 * and no value is checked or converted here.
 */
package com.dorvira.android.ytn.xmlParser;

/**
 * XML 응답 header (JobCode, ResultCode, ResultMsg) 값
 */
public class XmlResponseHeaderVo {
	private String jobCode;
	private String resultCode;
	private String resultMsg;

	public String getJobCode() {
		return jobCode;
	}

	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
