package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * 로그인 플러그인의 결과. code 0이 성공이다.
 */
public interface NPAuthListener {
    void onResult(int code, String message, Bundle extras);
}
