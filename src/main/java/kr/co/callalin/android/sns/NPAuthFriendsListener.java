package kr.co.callalin.android.sns;

import java.util.List;

/**
 * 친구 목록의 결과. hasNext는 더 받을 목록이 있는지를 알린다.
 */
public interface NPAuthFriendsListener {
    void onResult(int code, String message, boolean hasNext, List<String> friends);
}
