package kr.co.callalin.npaccount.listener;

/**
 * 이 기기의 푸시 토큰을 받는다.
 */
public interface NXPPushTokenListener {
    void onPushToken(String token);
}
