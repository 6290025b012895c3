package kr.co.callalin.android.sns.nxnet.session;

/**
 * 넥슨닷넷 로그인의 티켓.
 */
public class NPNXNetSession {
	public String ticket;
}
