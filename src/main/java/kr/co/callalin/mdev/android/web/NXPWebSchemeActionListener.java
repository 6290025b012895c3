package kr.co.callalin.mdev.android.web;

/**
 * 웹 페이지가 등록된 scheme으로 시작하는 URL을 열면 호출된다. data는 URL의 '?' 뒤 쿼리다.
 */
public interface NXPWebSchemeActionListener {
	void actionPerformed(String scheme, String data);
}
