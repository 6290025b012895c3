package kr.co.callalin.android.sns.nxnet;

/**
 * 넥슨닷넷 웹 로그인에 넘기는 상품 아이디와, 로그인 뒤 돌아올 주소.
 */
public class NPNXNetInfo {
	private final String productId;
	private final String redirectUri;

	public NPNXNetInfo(String productId, String redirectUri) {
		this.productId = productId;
		this.redirectUri = redirectUri;
	}

	public String getProductId() {
		return productId;
	}

	public String getRedirectUri() {
		return redirectUri;
	}
}
