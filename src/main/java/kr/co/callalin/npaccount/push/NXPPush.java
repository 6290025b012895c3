/*
 * Reports each received push to the push server with a POST to /received and does not wait for the
 * reply. initialize only raises a shared flag that isInitialized reads.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.push.request.NXToyPushRequest;

/**
 * 푸시를 받은 것을 푸시 서버에 알린다.
 */
public class NXPPush {
    /**
     * volatile, so a flag set on one thread is seen by readers on other threads.
     */
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /**
     * 메시지 아이디와, 앱이 앞에 있었는지를 알린다.
     */
    public static void onPushReceive(Context context, Bundle messageData, boolean foreground) {
        ToyLog.d("Push received", "foreground", foreground);
        Map<String, Object> body = new HashMap<>();
        // A message without google.message_id is reported with an empty id.
        body.put("messageId", messageData.getString("google.message_id", ""));
        body.put("foreground", foreground);
        // No listener is passed, so the response is not observed.
        NXToyRequestPostman.getInstance().postRequest(new NXToyPushRequest("/received", body, NXToyResult.class), null);
    }
}
