package kr.co.callalin.npaccount.auth.result.model;

/**
 * 배너 하나. landType이 2면 실행 버튼이 없고, 1이면 누를 때 landURL을 연다.
 */
public class NXToyBanner {
	public int sn;
	public String imgURL;
	public String buttonText;
	public int landType;
	public String landURL;
}
