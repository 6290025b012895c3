package com.callalin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.callalin.core.log.ToyLog;

import java.util.Set;

/**
 * Google Install Referrer 처리를 위한 Broadcast Receiver.
 *
 * 본 구현 클래스는 이하 Meta 에 명시된 Receiver 들을 호출한다.<br>
 * {@code AndroidManifest.xml
 *
 * <receiver android:name="com.callalin.platform.NXPInstallReferrerReceiver" android:exported="true">
 *     <intent-filter>
 *         <action android:name="com.android.vending.INSTALL_REFERRER" />
 *     </intent-filter>
 *     <!-- To pass referral code to this app. Developer could implement N number of meta tag -->
 *     <meta-data
 *         android:name="com.android.vending.INSTALL_REFERRER_1"
 *         android:value="{@code <Nexon Install Referrer Handler Class>} "/>
 *     <meta-data
 *         android:name="com.android.vending.INSTALL_REFERRER_2"
 *         android:value="{@code <Another Install Referrer Handler Class>} "/>
 *     <meta-data
 *         android:name="com.android.vending.INSTALL_REFERRER_3"
 *         android:value="{@code <Another Install Referrer Handler Class>} "/>
 * </receiver>
 * }
 *
 */
public class NXPInstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Logs the ordered-broadcast state and the referrer extra, then hands the same context and
     * intent to every receiver listed in this component's meta-data.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referral = intent.getStringExtra("referrer");
        ToyLog.dd("isOrderedBroadCast:" + isOrderedBroadcast() + ", resultCode:" + getResultCode() + ", resultData:" + getResultData());
        ToyLog.dd("onReceive Context:" + context + " intent:" + intent);
        ToyLog.dd("referrer:" + referral);
        dispatchEvent(context, intent);
    }

    /**
     * Forwards one broadcast to each class named in the meta-data of the receiver that got it.
     * Nothing is forwarded for a null intent.
     */
    private void dispatchEvent(Context context, Intent intent) {
        if (intent != null) {
            try {
                ToyLog.dd("componentName:" + intent.getComponent());
                // The meta-data is read from the component the intent was delivered to, so the
                // entries must be declared on this receiver, not on the application.
                ActivityInfo ai = context.getPackageManager().getReceiverInfo(intent.getComponent(), PackageManager.GET_META_DATA);
                if (ai.metaData == null) {
                    ToyLog.dd("No receivers named in meta-data.");
                    return;
                }
                Set<String> keys = ai.metaData.keySet();

                // Every meta-data entry is taken as a class name, whatever its key is called. The
                // loop does not follow the numeric suffixes in the keys.
                for (String key : keys) {
                    String metaData = ai.metaData.getString(key);
                    ToyLog.dd("meta key:" + key + " , meta value:" + metaData);
                    try {
                        // Each class needs a public no-argument constructor and must extend
                        // BroadcastReceiver. A null value, an unknown class, a wrong type, or an
                        // exception thrown by the forwarded onReceive is caught and logged, and
                        // the loop moves on to the next entry.
                        BroadcastReceiver broadcastReceiver = (BroadcastReceiver) Class.forName(metaData).newInstance();
                        if (broadcastReceiver != null) {
                            broadcastReceiver.onReceive(context, intent);
                        }
                    } catch (Exception e) {
                        ToyLog.dd("BroadcastReceiver class not found. name:" + metaData);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                ToyLog.dd("Package name not found. error:" + e.toString());
            }
        } else {
            ToyLog.d("intent is null in dispatchEvent");
        }
    }
}
