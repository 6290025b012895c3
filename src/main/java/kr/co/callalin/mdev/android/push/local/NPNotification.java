/*
 * Schedules local notifications with AlarmManager and tracks which ones are still pending.
 * dispatch and dispatchList parse JSON into maps and hand each map to schedule. schedule builds a
 * broadcast Intent for NPNotificationReceiver carrying the id, title, message and meta, and
 * registers a PendingIntent whose request code is the notification id. The ids still pending are
 * kept as a string set in a private SharedPreferences file: schedule adds to it, while cancel and
 * fired remove from it, and cancelAll walks it. Every change reads a fresh copy of the set, edits
 * it and commits it back.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 로컬 푸시. JSON {"notiId":1, "title":"..", "message":"..", "seconds":60, "meta":{..}}를 seconds 뒤에 알림으로
 * 띄우도록 AlarmManager에 맡긴다. 예약된 아이디는 cancelAll을 위해 저장해 둔다.
 */
public final class NPNotification {
	/**
	 * Package-private so NPNotificationReceiver reads the id back from the Intent under the same
	 * extra key that schedule writes.
	 */
	static final String KEY_NOTI_ID = "notiId";
	private static final String PREF_NAME = "NPLocalPush";
	private static final String KEY_SCHEDULED = "scheduled";

	/**
	 * Only static members; the private constructor keeps the class from being instantiated.
	 */
	private NPNotification() { }

	/**
	 * @param exact true면 정확한 시각에, false면 시스템이 모아서 띄운다
	 */
	public static void dispatch(Context context, String json, boolean exact) {
		// The JSON must be a single object; its keys are read by schedule, so a missing "notiId"
		// fails there rather than here.
		schedule(context, NXJsonUtil.<Map<String, Object>>fromObject(json, Map.class), exact);
	}

	/** json은 dispatch의 JSON 배열이다. */
	public static void dispatchList(Context context, String json, boolean exact) {
		// Each element of the JSON array is scheduled on its own, in array order, so an id
		// repeated later in the array replaces the earlier alarm for that id.
		List<Map<String, Object>> notifications = NXJsonUtil.fromObject(json, List.class);
		for (Map<String, Object> notification : notifications) {
			schedule(context, notification, exact);
		}
	}

	private static void schedule(Context context, Map<String, Object> notification, boolean exact) {
		// notiId is required and must be numeric; any Number subtype is accepted and intValue()
		// drops a fraction, so 7.0 and 7 both give id 7.
		int notiId = ((Number) notification.get(KEY_NOTI_ID)).intValue();
		// A missing "seconds" is treated as 0, which makes the alarm time the current time so it
		// fires as soon as the system allows.
		long seconds = notification.get("seconds") == null ? 0 : ((Number) notification.get("seconds")).longValue();
		Object meta = notification.get("meta");
		// meta travels as a String extra: a string is passed as is, null stays null, and any other
		// value such as a map or list is written out as JSON first.
		Intent intent = new Intent(context, NPNotificationReceiver.class)
				.putExtra(KEY_NOTI_ID, notiId)
				.putExtra("title", (String) notification.get("title"))
				.putExtra("message", (String) notification.get("message"))
				.putExtra("meta", meta == null || meta instanceof String ? (String) meta : NXJsonUtil.toJsonString(meta));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Delay in seconds becomes an absolute wall-clock time in milliseconds, e.g. seconds 60
		// gives now + 60000; RTC_WAKEUP below reads it as wall-clock time and wakes the device.
		long at = System.currentTimeMillis() + seconds * 1000;
		// exact selects setExact for delivery at the given time; otherwise set lets the system
		// defer and batch the alarm.
		if (exact) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, notiId, intent));
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, notiId, intent));
		}
		// The id is recorded so cancelAll can find it later; because the store is a set,
		// scheduling the same id twice leaves one entry.
		Set<String> scheduled = scheduled(context);
		scheduled.add(String.valueOf(notiId));
		save(context, scheduled);
	}

	/**
	 * The request code is the notification id, so each id gets its own PendingIntent;
	 * FLAG_UPDATE_CURRENT makes a reschedule of the same id overwrite the old extras instead of
	 * keeping them.
	 */
	private static PendingIntent pendingIntent(Context context, int notiId, Intent intent) {
		return PendingIntent.getBroadcast(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void cancel(Context context, int notiId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This Intent has no extras, but PendingIntent matching compares component and request
		// code and ignores extras, so it finds the alarm registered by schedule for this id.
		alarmManager.cancel(pendingIntent(context, notiId, new Intent(context, NPNotificationReceiver.class)));
		Set<String> scheduled = scheduled(context);
		// Removing an id that was never scheduled leaves the set unchanged but still writes it
		// back.
		scheduled.remove(String.valueOf(notiId));
		save(context, scheduled);
	}

	public static void cancel(Context context, int[] notiIds) {
		for (int notiId : notiIds) {
			// Each id is cancelled on its own, including its own read and write of the stored set.
			cancel(context, notiId);
		}
	}

	public static void cancelAll(Context context) {
		// Loops over a copy returned by scheduled(), so the removals cancel makes while the loop
		// runs do not disturb the iteration.
		for (String notiId : scheduled(context)) {
			cancel(context, Integer.parseInt(notiId));
		}
	}

	/** Called when an alarm fired. */
	static void fired(Context context, int notiId) {
		// Called after an alarm has been delivered, so the id no longer counts as pending and
		// cancelAll will not touch it.
		Set<String> scheduled = scheduled(context);
		scheduled.remove(String.valueOf(notiId));
		save(context, scheduled);
	}

	private static Set<String> scheduled(Context context) {
		// SharedPreferences says the set returned by getStringSet must not be modified, so it is
		// copied into a new HashSet that callers can edit freely.
		return new HashSet<>(prefs(context).getStringSet(KEY_SCHEDULED, new HashSet<String>()));
	}

	private static void save(Context context, Set<String> scheduled) {
		// commit writes synchronously, so the next read in the same process sees the new set.
		prefs(context).edit().putStringSet(KEY_SCHEDULED, scheduled).commit();
	}

	private static SharedPreferences prefs(Context context) {
		// All reads and writes of the scheduled set go through this single private preferences
		// file.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
