package kr.co.callalin.npaccount.listener;

/**
 * 푸시 초기화의 결과. 0은 성공, 1은 Google Play 서비스와 Play 스토어가 모두 없음, 그 밖의 값은 Google Play 서비스의 상태 코드다.
 */
public interface NPGCMListener {
    void onResult(int result);
}
