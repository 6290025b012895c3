package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * 결제 트랜잭션의 에러. code가 0이면 에러가 없다.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
	public int code;
	public String text = "";
	public String detail = "";

	public NXToyBillingTransactionError() { }
}
