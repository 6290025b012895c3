/*
 * Carries the outcome of a network request as an error code, a short message and a longer
 * description, plus an integer tag that matches a result to its request.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NPNXNetResult extends NXClassInfo{
	public int error_code;
	public String error_message;
	public String error_description;	
	public int requestTag;
	
	/**
	 * Code 0 with empty strings; the tag stays 0.
	 */
	public NPNXNetResult() {
		this.error_code = 0;
		this.error_message = "";
		this.error_description = "";
	}
	
	/**
	 * The message is copied into the description too.
	 */
	public NPNXNetResult(int errorcode, String error_message) {
		this.error_code = errorcode;
		this.error_message = error_message;
		this.error_description = error_message;
	}
	
	public NPNXNetResult(int errorcode, String error_message, String error_description) {
		this.error_code = errorcode;
		this.error_message = error_message;
		this.error_description = error_description;
	}
	
	public NPNXNetResult(int errorcode, String error_message, String error_description, int requestTag) {
		this(errorcode, error_message, error_description);
		this.requestTag = requestTag;
	}
}
