/*
 * Receives Firebase Cloud Messaging data messages and local push Bundles and turns them into
 * system notifications or engine messages. onMessageReceived copies the payload into a Bundle,
 * parses it into an NXNotification, filters it by message group, and then routes it by foreground
 * state. The FcmInterface chosen in the constructor decides how engine-hosted and native apps
 * handle foreground and local pushes. notifyNotification builds and posts the notification, keeps
 * a group summary on Android N and later, and assigns notification channels on Android O and
 * later. The static NOTIFICATION_ID counter is shared by every post.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.push.NXPPush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base FCM service. It chooses an engine or native FcmInterface at construction and posts
 * notifications through notifyNotification.
 */
public class NXPBaseFcmMessagingService extends FirebaseMessagingService {

    /**
     * Fixed ID for the group summary. Per-message IDs start at 2 and only increase, so they stay
     * clear of this value.
     */
    public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;

    /**
     * Keys read from the FCM data Bundle or a local push Bundle. KEY_LOCAL_MESSAGE replaces
     * KEY_MESSAGE as the body when the push is local.
     */
    public static final String KEY_SUBJECT = "title";
    public static final String KEY_MESSAGE = "body";
    public static final String KEY_LOCAL_MESSAGE = "message";
    public static final String KEY_TYPE = "msgType";
    public static final String KEY_META = "meta";

    /**
     * Names of AndroidManifest meta-data entries read through NXApplicationUtil or PackageManager.
     */
    public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
    public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
    public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
    public static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";
    public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";

    /**
     * A payload counts as one of this service's own messages only when KEY_SENDER is present.
     * KEY_FORCE and KEY_OPEN_STORE are looked up inside the parsed meta JSON, not in the top-level
     * Bundle.
     */
    public static final String KEY_SENDER = "senderNPSN";
    public static final String KEY_FORCE = "force";
    public static final String KEY_OPEN_STORE = "openStore";

    /**
     * Extra on the click Intent that carries the original remote message Bundle.
     */
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
    /**
     * Appended to the service ID from NXPApplicationConfigManager to form the single channel ID
     * used on Android O and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID_POSTFIX = "_general_default";
    private boolean isEngine = false;
    /**
     * Static, so the counter is shared across service instances. Each posted notification takes
     * the current value, and the counter then advances by one.
     */
    public static int NOTIFICATION_ID = 2;

    /**
     * Set once by createImplOfFcmInterface. notify and onLocalPush delegate to it.
     */
    FcmInterface fcmInterface;

    /**
     * Strategy for engine-hosted and native apps. Implementations call back into
     * notifyNotification to post system notifications.
     */
    public interface FcmInterface {
        void notifyNotification(NXNotification notification, Bundle bundle);

        void onLocalPush(Context context, Bundle bundle, NXNotification notification);
    }


    public NXPBaseFcmMessagingService() {
        super();
        ToyLog.d("NXFcmNoti : NXPBaseFcmMessagingService");
        // A class lookup that returns non-null for either engine bridge marks the app as
        // engine-hosted.
        if (NXPUnity.getUnityPlayerClass() != null || NXPUnreal.getNPAForUnrealClass() != null) {
            isEngine = true;
        }

        // This must run after isEngine is settled, because the flag picks the implementation.
        createImplOfFcmInterface();
    }

    /**
     * Lets subclasses force the engine flag instead of detecting it. logTag is used only in the
     * log line.
     */
    public NXPBaseFcmMessagingService(String logTag, boolean isUnityGame) {
        ToyLog.d("Init FCM Notification : " + logTag + " / isEngine : " + isUnityGame);
        this.isEngine = isUnityGame;

        createImplOfFcmInterface();
    }

    private void createImplOfFcmInterface() {
        if(isEngine) {
            fcmInterface = new NXPFcmEngineImpl(this);
        } else {
            fcmInterface = new NXPFcmNativeImpl(this);
        }
    }


    /**
     * Handles payloads without KEY_SENDER, and only when the app's manifest boolean flag checked
     * below is true; otherwise the message is dropped. In the foreground, the raw data map goes to
     * NXPUnity as JSON. In the background, it is posted as a remote-push notification.
     */
    private void notifyOtherNotification(Bundle bundle, Map<String, String> jsonData) {

        if (NXApplicationUtil.getAppMetaDataTypeBoolean(this, "useTapjoyNoti")) {

            String json = NXJsonUtil.toJsonString(jsonData);

            if (NXApplicationUtil.isRunningForeground(this)) {
                NXPUnity.unitySendMessage("NPAccount", "OnMessageReceived", json);
            } else {

                // Some payloads carry their text under KEY_LOCAL_MESSAGE rather than KEY_MESSAGE.
                // The text is copied over so that NXNotification, which reads KEY_MESSAGE for
                // non-local pushes, shows a body.
                if (NXStringUtil.isNull(bundle.getString("body", ""))) {
                    bundle.putString(KEY_MESSAGE, bundle.getString(KEY_LOCAL_MESSAGE, ""));
                }

                NXNotification nxNotification = new NXNotification(this, bundle);
                notifyNotification(this, nxNotification, bundle, true);
            }
        }
    }




    /**
     * Foreground hook for engine-hosted apps. Subclasses may override it, as
     * NXPFcmMessagingService does, to bypass fcmInterface.
     */
    protected void notify(NXNotification notification, Bundle bundle) {
        ToyLog.d("Call Engine notifyNotification");
        fcmInterface.notifyNotification(notification, bundle);
    }


    /**
     * Builds and posts one notification. The click target is the store URL when the meta requests
     * it and the manifest supplies one; otherwise it is the launcher activity. isRemotePush
     * decides whether the message Bundle rides along on the click Intent. On Android N and later,
     * a group summary is also added or removed.
     */
    protected void notifyNotification(Context context, NXNotification notification, Bundle messageData, boolean isRemotePush) {
        ToyLog.d("Context :" + context + ", notifyNotification notification:" + notification + ",  bundle:" + messageData + ", isRemotePush:" + isRemotePush);
        NotificationManager notiManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Intent resultIntent = null;

        // The ID is taken before the counter advances, so this notification and its PendingIntent
        // request code share one unique value.
        int currNotiId = NOTIFICATION_ID;
        NOTIFICATION_ID++;

        // doOpenStore comes from meta {"openStore":true}. Without the manifest URL, the code falls
        // through to the launcher activity.
        if (notification.doOpenStore) {
            String url = NXApplicationUtil.getAppMetaDataTypeString(context, KEY_STORE_URL);
            if (url != null) {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                ToyLog.d("Missing com.callalin.nxgcmnoti.store.url value in AndroidManifest.xml");
            }
        }

        // Fallback target is the app's launcher activity. If there is none, or its class cannot be
        // loaded, no notification is posted.
        if (resultIntent == null) {
            try {
                ToyLog.d("Intent is null.");
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                ComponentName component = null;
                if (launchIntent != null) {
                    component = launchIntent.getComponent();
                }
                if (component != null) {
                    Class cls = Class.forName(component.getClassName());
                    resultIntent = new Intent(context, cls);
                } else {
                    ToyLog.d("Intent is null. no launcher activity");
                    return;
                }
            } catch (ClassNotFoundException e) {
                ToyLog.d("Intent is null. catch ClassNotFoundException");
                return;
            }
        }

        // Local pushes (isRemotePush false) attach no payload extra, so click handling cannot tell
        // them apart by this key.
        if (isRemotePush) {
            resultIntent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, messageData);
        }

        // The empty channel ID is a placeholder; setChannelIdIfNeed replaces it on Android O and
        // later. Using currNotiId as the request code keeps each PendingIntent distinct, because
        // PendingIntent matching ignores extras and would otherwise reuse one Intent's payload for
        // every notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "").setSmallIcon(notification.iconResource)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                context.getApplicationInfo().icon))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                        .setAutoCancel(true)
                        .setLights(notification.color, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(context, currNotiId, resultIntent,
                                PendingIntent.FLAG_IMMUTABLE)).setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentTitle(notification.subject).setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(notification.message);

        // The package name is the group key, matching the summary built below. That match is what
        // lets the system bundle the notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mBuilder.setGroup(context.getPackageName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // setColor is missing from old support libraries. NoSuchMethodError is caught so
                // the notification still posts, just without category and color.
                mBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION).setColor(notification.color);
            } catch (NoSuchMethodError e) {
                ToyLog.d("Current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
            }
        }

        // This must run before build(), since the channel ID is baked into the Notification.
        setChannelIdIfNeed(notiManager, mBuilder, context);

        if (notiManager != null) {
            notiManager.notify(currNotiId, mBuilder.build());
        }

        // Group summaries are only maintained on Android N and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ToyLog.d("Build.VERSION.SDK_INT < Build.VERSION_CODES.N");
        } else {

            try {
                NPFcmUtil fcmUtil = new NPFcmUtil();
                // Counts the current notifications through NPFcmUtil, passing the summary ID. When
                // the count exceeds 1, the summary is posted or refreshed; otherwise a stale
                // summary is cancelled.
                int notificationCount = fcmUtil.getValidNotificationCount(notiManager, NOTIFICATION_GROUP_SUMMARY_ID);

                if (notificationCount > 1) {
                    // The summary text defaults to ApplicationInfo.name and is overridden by the
                    // manifest summary string when one is present.
                    String contentText = context.getApplicationInfo().name;

                    String summary = NXApplicationUtil.getAppMetaDataTypeString(context, KEY_NOTIFICATION_SUMMARY_CONTENT);
                    if (summary != null) {
                        contentText = summary;
                    }else{
                        ToyLog.d("Missing com.callalin.nxgcmnoti.summary value in AndroidManifest.xml");
                    }

                    NotificationCompat.Builder groupSummaryBuilder = new NotificationCompat.Builder(context, "")
                            .setSmallIcon(notification.iconResource)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setSummaryText(contentText)).setGroup(context.getPackageName())
                            .setGroupSummary(true);

                    setChannelIdIfNeed(notiManager, groupSummaryBuilder, context);

                    if (notiManager != null) {
                        notiManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, groupSummaryBuilder.build());
                    }
                } else {
                    if (notiManager != null) {
                        notiManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
                    }
                }
            } catch (Exception e) {
                ToyLog.d("Current android SDK version is not included setGroupSummary Methods.");
            }
        }
    }

    /**
     * Entry point for locally scheduled pushes. The implementation decides between an engine
     * message and a system notification.
     */
    public void onLocalPush(Context context, Bundle data) {
        NXNotification nxNotification = new NXNotification(context, data);
        fcmInterface.onLocalPush(context, data, nxNotification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The service can start without the app process having initialized anything. NXPPush is
        // initialized first; if there is still no session, the core singletons are initialized in
        // this order and lifecycle callbacks are registered.
        if (!NXPPush.isInitialized()) {
            NXPPush.initialize(this);
            if (NXToySessionManager.getInstance().getSession() == null) {
                ToyLog.e("In onMessageReceived, NXToySession is null.");
                ToyLog.setupLogcatLogger(getPackageManager());

                NXPApplicationConfigManager.getInstance().initialize(this);
                NXToyCommonPreferenceController.getInstance().initialize(this);
                NXToySessionManager.getInstance().initialize(this);
                NXToyRequestPostman.getInstance().initialize(this);
                NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());
            }
        }

        Bundle messageData = new Bundle();

        // Data values are copied into the Bundle as strings, so every value NXNotification reads
        // arrives as a String.
        Map<String, String> jsonData = remoteMessage.getData();
        for (Map.Entry<String, String> data : jsonData.entrySet()) {
            messageData.putString(data.getKey(), data.getValue());
        }

        String messageId = remoteMessage.getMessageId();
        if (NXStringUtil.isNotNull(messageId)) {
            // The Firebase message ID is kept alongside the data, but only when it is non-empty.
            messageData.putString("google.message_id", messageId);
        }

        // Empty payloads and payloads without KEY_SENDER take the other-notification path and
        // never reach NXPPush.
        if (messageData.isEmpty() || !messageData.containsKey(KEY_SENDER)) {
            ToyLog.d("Message bundle is empty");
            notifyOtherNotification(messageData, jsonData);
            return;
        }

        NXNotification notification = new NXNotification(this, messageData);

        // A result of -1 means the manifest has no group, and group 2 is assumed. Example: with
        // group 2, msgType 3 is dropped, while msgType 0 (or a missing or unparsable msgType)
        // always passes.
        int notificationGroup = NXApplicationUtil.getAppMetaDataTypeInteger(this, KEY_NOTI_GROUP);
        if (notificationGroup == -1) {
            notificationGroup = 2;
            ToyLog.d("Missing com.callalin.nxgcmnoti.group value in AndroidManifest.xml");
        }

        if (notification.type > 0 && notificationGroup != notification.type) {
            ToyLog.d("Check notification group. msgType > 0 && notificationGroup != msgType");
            return;
        }

        // In the foreground, engine apps hand off to notify. Native apps show a system
        // notification only when meta force is true. In the background, a notification is always
        // posted. NXPPush.onPushReceive is called in every case, with the foreground state.
        if (NXApplicationUtil.isRunningForeground(this)) {
            ToyLog.d("Received message on foreground.");

            if (isEngine) {
                ToyLog.d("Engine received notification. message is " + messageData);
                notify(notification, messageData);
                NXPPush.onPushReceive(this, messageData, true);
            } else {
                ToyLog.d("Native App received notification.");
                if (notification.isForce) {
                    notifyNotification(this, notification, messageData, true);
                }
                NXPPush.onPushReceive(this, messageData, true);
            }
        } else {
            ToyLog.d("Received notification on Background. messageData length : " + messageData.keySet().size() + ",  messageData : " + messageData);
            notifyNotification(this, notification, messageData, true);
            NXPPush.onPushReceive(this, messageData, false);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is persisted through NPFcmUtil.storeRegistrationToken.
        super.onNewToken(token);
        ToyLog.d("Notification onNewToken", "token", token);

        NPFcmUtil fcmUtil = new NPFcmUtil();
        fcmUtil.storeRegistrationToken(this, token);
    }


    /**
     * On Android O and later, reuses or creates one channel per service ID with IMPORTANCE_HIGH,
     * lights and vibration. Below O the builder is left untouched.
     */
    private void setChannelIdIfNeed(NotificationManager manager, NotificationCompat.Builder builder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "";
            NXPApplicationConfigManager configManager;

            // If getInstance(true) throws, the config manager is assumed uninitialized. It is then
            // fetched with getInstance() and initialized with the given context before the service
            // ID is read.
            try {
                configManager = NXPApplicationConfigManager.getInstance(true);
            } catch (Exception e) {
                ToyLog.e("In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. " + e.toString());

                configManager = NXPApplicationConfigManager.getInstance();
                configManager.initialize(context);
            }

            channelId = configManager.getServiceId() + NOTIFICATION_CHANNEL_ID_POSTFIX;

            // Channels are matched by ID. Once a channel exists it is reused as is, so later
            // changes to its name or importance here do not apply to it.
            List<NotificationChannel> list = manager.getNotificationChannels();
            for (Iterator<NotificationChannel> it = list.iterator(); it.hasNext(); ) {
                NotificationChannel channel = it.next();

                if (channel.getId().equals(channelId)) {
                    builder.setChannelId(channelId);
                    return;
                }
            }

            NotificationChannel newChannel = new NotificationChannel(channelId, "General Notifications", NotificationManager.IMPORTANCE_HIGH);
            newChannel.enableLights(true);
            newChannel.enableVibration(true);

            manager.createNotificationChannel(newChannel);

            builder.setChannelId(channelId);
        }
    }


    /**
     * Parsed view of one push Bundle: display text as HTML Spanned, manifest color and icon, group
     * type, flags from the meta JSON, and the sender number.
     */
    protected class NXNotification {
        public Spanned subject;
        public Spanned message;
        public int color;
        public int iconResource;
        public int type;
        public boolean isForce;
        public boolean doOpenStore;
        public long sender;
        public String metaString;
        public Map<String, Object> metaMap;

        public NXNotification(Context context, Bundle messageData) {
            // metaMap stays empty when KEY_META is absent or is not a JSON object. A key whose
            // value cannot be read is skipped while the rest are kept. metaString holds the raw
            // text for engine messages.
            metaMap = new HashMap<String, Object>();


            String meta = messageData.getString(KEY_META);
            this.metaString = meta;
            if (NXStringUtil.isNotNull(meta)) {
                try {
                    final JSONObject obj = new JSONObject(meta);
                    Iterator<String> keys = obj.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        try {
                            Object value = obj.get(key);
                            metaMap.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            color = getNotificationColor(context);
            iconResource = getNotificationIconResource(context);

            // Example: a missing msgType gives parseInt(null), which throws and is caught, so type
            // becomes 0.
            type = getIntFromString(messageData.getString(KEY_TYPE));

            // Only a JSON boolean counts. {"force":true} sets the flag, but {"force":"true"}
            // yields a String and leaves it false.
            isForce = Boolean.TRUE.equals(metaMap.get(KEY_FORCE));
            doOpenStore = Boolean.TRUE.equals(metaMap.get(KEY_OPEN_STORE));

            String s = messageData.getString(KEY_SUBJECT);
            if (NXStringUtil.isNotNull(s)) {
                subject = fromHtml(s);
            } else {
                // When the subject is empty, the app's label is used instead.
                subject = new SpannableString(context.getApplicationInfo()
                        .loadLabel(context.getPackageManager()));
            }

            String msg = "";
            // Boolean.parseBoolean is case-insensitive, and null gives false. A remote push
            // therefore reads KEY_MESSAGE and the sender, while a local push reads
            // KEY_LOCAL_MESSAGE and leaves sender at 0.
            boolean isLocalPush = Boolean.parseBoolean(messageData.getString("isLocalPush"));

            if (isLocalPush) {
                msg = messageData.getString(KEY_LOCAL_MESSAGE, "");
            } else {
                sender = getLongFromString(messageData.getString(KEY_SENDER));
                msg = messageData.getString(KEY_MESSAGE, "");
            }

            message = fromHtml(msg);
        }

        private Spanned fromHtml(String text) {

            // FROM_HTML_MODE_LEGACY on Android N and later matches the single-argument behavior
            // used before N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(text);
            }
        }

        /**
         * Returns 0 for null or unparsable input instead of throwing.
         */
        private int getIntFromString(String value) {
            int temp = 0;
            try {
                temp = Integer.parseInt(value);
            } catch (Exception e) {
                ToyLog.d(e.getMessage());
            }
            return temp;
        }

        /**
         * Returns 0L for null or unparsable input.
         */
        private long getLongFromString(String value) {
            long temp = 0L;
            try {
                temp = Long.parseLong(value);
            } catch (Exception e) {
                ToyLog.d(e.getMessage());
            }
            return temp;
        }

        private int getNotificationColor(Context context) {
            int color = NXApplicationUtil.getAppMetaDataTypeInteger(context, KEY_NOTI_COLOR);
            // A missing manifest color uses a fixed default. Opaque white is -1 too, so the
            // meta-data itself tells the two apart.
            if (NXApplicationUtil.getAppMetaDataTypeString(context, KEY_NOTI_COLOR) == null) {
                color = Color.parseColor("#ff0aa0d2");
                ToyLog.d("Missing com.callalin.nxgcmnoti.color value in AndroidManifest.xml");
            }
            return color;
        }

        /**
         * Reads the icon meta-data directly from PackageManager. A resource reference there
         * arrives as an Integer. When the meta-data is missing, the app's own icon is used.
         */
        private int getNotificationIconResource(Context context) {
            ApplicationInfo ai = null;
            try {
                ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (ai != null) {
                Bundle metaData = ai.metaData;
                if (metaData != null) {
                    Object obj = metaData.get(KEY_NOTI_ICON);
                    if (obj != null) {
                        return (Integer) obj;
                    } else {
                        ToyLog.d("Missing com.callalin.nxgcmnoti.icon value in AndroidManifest.xml");
                    }
                }
            }

            return context.getApplicationInfo().icon;
        }
    }
}
