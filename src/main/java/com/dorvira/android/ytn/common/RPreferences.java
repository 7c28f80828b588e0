/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the badge count,
 * push categories, notification sound, quiet-time window, login details, device and token
 * identifiers, and first-run notices. Each setter commits at once, and each getter supplies its
 * own default when the key is absent. The SharedPreferences handle is static, so every instance
 * shares the one created by the first constructor. The Context is kept per instance and is used
 * only for the badge broadcast. setPopupKind derives a per-instance digit string from the stored
 * push flags.
 */
package com.dorvira.android.ytn.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvira.android.ytn.xmlParser.CommonUtil;

import java.util.Calendar;

public class RPreferences {
	private Context mContext;

	/**
	 * Static, so it is set once from the first constructor's context and shared by every instance;
	 * later contexts do not replace it.
	 */
	private static SharedPreferences preferences;

	private static final String BADGE_MANAGE = "BADGE_MANAGE";
	private static final String duplicate_state = "duplicate_state";

	private static final String LIVE_HOME = "LIVE_HOME";

	// Settings
	private static final String PUSH_ENABLE_KEY = "push_enable";
	private static final String PUSH_FLASH_NEWS_KEY = "push_flash_news";
	private static final String PUSH_MAIN_NEWS_KEY = "push_main_news";
	private static final String PUSH_LIVE_KEY = "push_live";
	private static final String PUSH_WEATHER_KEY = "push_weather";
	private static final String NOTI_SOUND_KEY = "noti_sound";
	private static final String NIGHT_SND_ENABLE_KEY = "night_snd_enable";
	private static final String CELLULAR_USABLE_KEY = "cellular_usable";
	private static final String AUTO_LOGIN_ENABLE_KEY = "auto_login_enable";

	private static final String USER_ID = "user_id";
	private static final String USER_PASS = "user_pass";
	// 3G Warn Show
	private static final String WARN_3G_SHOW = "warn_3g_show";

	/**
	 * Values for the notification sound stored by setNotiSound; getNotiSound falls back to 0,
	 * which is YTN_SOUND.
	 */
	public static final int YTN_SOUND = 0;
	public static final int DEFAULT_SOUND = 1;
	public static final int NO_SOUND = 2;
	public static final int ONLY_VIBE = 3;

	// DEVICE ID
	private static final String DEVICE_ID = "device_id";

	private static final String CHANNEL_ID = "channel_id";

	/**
	 * Values for the home screen stored by setLiveHome; getLiveHome falls back to YTN_HOME_CHOICE
	 * when nothing is saved.
	 */
	public static final int YTN_HOME_CHOICE = 10;
	public static final int YTN_HOME_LIVE = 11;
	public static final int YTN_HOME_NEWS = 12;

	// settings time
	private static final String TIME_CHECK = "time_check";
	private static final String START_HOUR = "start_hour";
	private static final String START_MINUTE = "start_minute";
	private static final String START_HALF = "start_half";
	private static final String END_HOUR = "end_hour";
	private static final String END_MINUTE = "end_minute";
	private static final String END_HALF = "end_half";
	/**
	 * Defaults for the quiet-time window read by the start and end getters: 11:00 with half 0 to
	 * 5:00 with half 0 when nothing has been saved.
	 */
	public static final int DEFAULT_START_HOUR = 11;
	public static final int DEFAULT_START_MINUTE = 0;
	public static final int DEFAULT_START_HALF = 0;
	public static final int DEFAULT_END_HOUR = 5;
	public static final int DEFAULT_END_MINUTE = 0;
	public static final int DEFAULT_END_HALF = 0;

	private static final String GCM_TOKEN_DATA = "";

	// 개인정보수집및이용고지동의
	private static final String LEGAL_AGREE = "legal_agree";

	private static final String FIRST_PERMISSION_NOTICE = "first_permission_notice";
	private static final String FIRST_PUSH_NOTICE = "first_push_notice";
	private static final String FIRST_NOTI_NOTICE = "first_noti_notice";

	private static final String CHECK_GCM_DEVICE = "chcek_gcm_device";

	private static final String FRONT_AD_INDEX = "front_ad_index";

	public static final int DEFAULT_ALARM_CNT = 0;
	private static final String ALARM_CNT = "alarm_cnt";

	/**
	 * The context passed in is kept for the badge broadcast even when the shared preferences
	 * already exist.
	 */
	public RPreferences(Context context) {
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;
	}

	/**
	 * Adds inputdata to the stored count rather than replacing it, so a stored 3 and an input of 2
	 * give 5. A negative input lowers the count, and unlike setBadgeSet no broadcast is sent.
	 */
	public void setBadge(int inputdata) {
		int tmp = getBadge();
		tmp += inputdata;
		preferences.edit().putInt(BADGE_MANAGE, tmp).commit();
	}

	/**
	 * Stores num as the absolute count, reads it back, and broadcasts it under the
	 * BADGE_COUNT_UPDATE action with this package name and a fixed activity class name. commit()
	 * has already updated the in-memory values, so the count read back is the one just stored.
	 */
	public void setBadgeSet(int num) {
		preferences.edit().putInt(BADGE_MANAGE, num).commit();

		int count = getBadge();
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

		badgeIntent.putExtra("badge_count_package_name", mContext.getPackageName());
		badgeIntent.putExtra("badge_count_class_name", "com.dorvira.android.ytn.IntroActivity");
		badgeIntent.putExtra("badge_count", count);

		mContext.sendBroadcast(badgeIntent);
	}

	public int getBadge() {
		return preferences.getInt(BADGE_MANAGE, 0);
	}

	/**
	 * Clears the badge to zero, which also sends the badge broadcast, before storing the flag.
	 */
	public void setDuplicateShortCut(boolean val) {
		this.setBadgeSet(0);
		preferences.edit().putBoolean(duplicate_state, val).commit();
	}

	public boolean getDuplicateShortCut() {
		return preferences.getBoolean(duplicate_state, false);
	}

	/**
	 * Cellular usage setting
	 *
	 * @param isPossible
	 */
	public void setCellularUsable(boolean isPossible) {
		preferences.edit().putBoolean(CELLULAR_USABLE_KEY, isPossible).commit();
	}

	/**
	 * Every setter in this class uses commit(), which writes synchronously on the calling thread
	 * and returns a success flag that is ignored here.
	 */
	public void setPushEnable(boolean isOn) {
		preferences.edit().putBoolean(PUSH_ENABLE_KEY, isOn).commit();
	}

	public void setPushFlashNews(boolean isOn) {
		preferences.edit().putBoolean(PUSH_FLASH_NEWS_KEY, isOn).commit();
	}

	public void setPushMainNews(boolean isOn) {
		preferences.edit().putBoolean(PUSH_MAIN_NEWS_KEY, isOn).commit();
	}

	public void setPushLive(boolean isOn) {
		preferences.edit().putBoolean(PUSH_LIVE_KEY, isOn).commit();
	}

	public void setPushWeather(boolean isOn) {
		preferences.edit().putBoolean(PUSH_WEATHER_KEY, isOn).commit();
	}

	public void setNotiSound(int sound) {
		preferences.edit().putInt(NOTI_SOUND_KEY, sound).commit();
	}

	public void setAgreeLegal() {
		preferences.edit().putBoolean(LEGAL_AGREE, true).commit();
	}

	public boolean isCellularUsable() {
		return preferences.getBoolean(CELLULAR_USABLE_KEY, false);
	}

	/**
	 * The master push switch and the four categories default to on until a value is saved, while
	 * cellular use defaults to off.
	 */
	public boolean isPushEnable() {
		return preferences.getBoolean(PUSH_ENABLE_KEY, true);
	}

	public boolean isPushFlashNews() {
		return preferences.getBoolean(PUSH_FLASH_NEWS_KEY, true);
	}

	public boolean isPushMainNews() {
		return preferences.getBoolean(PUSH_MAIN_NEWS_KEY, true);
	}

	public boolean isPushLive() {
		return preferences.getBoolean(PUSH_LIVE_KEY, true);
	}

	public boolean isPushWeather() {
		return preferences.getBoolean(PUSH_WEATHER_KEY, true);
	}

	public boolean isAgreedLegal() {
		return preferences.getBoolean(LEGAL_AGREE, false);
	}

	public int getNotiSound() {
		return preferences.getInt(NOTI_SOUND_KEY, 0);
	}

	public void setDeviceId(String deviceId) {
		preferences.edit().putString(DEVICE_ID, deviceId).commit();
	}

	public String getDeviceId() {
		return preferences.getString(DEVICE_ID, "");
	}

	public void setLiveHome(int liveHome) {
		preferences.edit().putInt(LIVE_HOME, liveHome).commit();
	}

	public int getLiveHome() {
		return preferences.getInt(LIVE_HOME, YTN_HOME_CHOICE);
	}

	public void setLiveChannel(String liveChannelNum) {
		preferences.edit().putString(CHANNEL_ID, liveChannelNum).commit();
	}

	/**
	 * Returns the saved channel string, or "10" (YTN_HOME_CHOICE as text) when none is stored.
	 */
	public String getLiveChannel() {
		return preferences.getString(CHANNEL_ID, String.valueOf(YTN_HOME_CHOICE));
	}

	public void setNightNoSndEnable(boolean mode) {
		preferences.edit().putBoolean(NIGHT_SND_ENABLE_KEY, mode).commit();
	}

	public boolean getNightNoSndEnable() {
		return preferences.getBoolean(NIGHT_SND_ENABLE_KEY, true);
	}

	public void setAutoLogInEnable(boolean mode) {
		preferences.edit().putBoolean(AUTO_LOGIN_ENABLE_KEY, mode).commit();
	}

	public boolean getAutoLogInEnable() {
		return preferences.getBoolean(AUTO_LOGIN_ENABLE_KEY, false);
	}

	public void setUserID(String userID) {
		preferences.edit().putString(USER_ID, userID).commit();
	}

	public String getUserID() {
		return preferences.getString(USER_ID, "");
	}

	public void setUserPASS(String userPass) {
		preferences.edit().putString(USER_PASS, userPass).commit();
	}

	public String getUserPASS() {
		return preferences.getString(USER_PASS, "");
	}

	public void set3GWarnShow(boolean show) {
		preferences.edit().putBoolean(WARN_3G_SHOW, show).commit();
	}

	public boolean get3GWarnShow() {
		return preferences.getBoolean(WARN_3G_SHOW, true);
	}

	public void setTimeCheck(boolean isOn) {
		preferences.edit().putBoolean(TIME_CHECK, isOn).commit();
	}

	/**
	 * The primitive result of getBoolean is boxed, so this never returns null.
	 */
	public Boolean getTimeCheck() {
		return preferences.getBoolean(TIME_CHECK, false);
	}

	public void setStartHour(int hour) {
		preferences.edit().putInt(START_HOUR, hour).commit();
	}

	public int getStartHour() {
		return preferences.getInt(START_HOUR, DEFAULT_START_HOUR);
	}

	public void setStartMinute(int minute) {
		preferences.edit().putInt(START_MINUTE, minute).commit();
	}

	public int getStartMinute() {
		return preferences.getInt(START_MINUTE, DEFAULT_START_MINUTE);
	}

	public void setStartHalf(int half) {
		preferences.edit().putInt(START_HALF, half).commit();
	}

	public int getStartHalf() {
		return preferences.getInt(START_HALF, DEFAULT_START_HALF);
	}

	public void setEndHour(int hour) {
		preferences.edit().putInt(END_HOUR, hour).commit();
	}

	public int getEndHour() {
		return preferences.getInt(END_HOUR, DEFAULT_END_HOUR);
	}

	public void setEndMinute(int minute) {
		preferences.edit().putInt(END_MINUTE, minute).commit();
	}

	public int getEndMinute() {
		return preferences.getInt(END_MINUTE, DEFAULT_END_MINUTE);
	}

	public void setEndHalf(int half) {
		preferences.edit().putInt(END_HALF, half).commit();
	}

	public int getEndHalf() {
		return preferences.getInt(END_HALF, DEFAULT_END_HALF);
	}

	public void setTokenDATA(String token) {
		preferences.edit().putString(GCM_TOKEN_DATA, token).commit();
	}

	public String getTokenDATA() {
		return preferences.getString(GCM_TOKEN_DATA, "");
	}

	public void setFirstPermissionNotice(boolean value) {
		preferences.edit().putBoolean(FIRST_PERMISSION_NOTICE, value).commit();
	}

	/**
	 * The three first-notice flags default to true until a setter stores false.
	 */
	public boolean getFirstPermissionNotice() {
		return preferences.getBoolean(FIRST_PERMISSION_NOTICE, true);
	}

	public void setFirstPushNotice(boolean value) {
		preferences.edit().putBoolean(FIRST_PUSH_NOTICE, value).commit();
	}

	public boolean getFirstPushNotice() {
		return preferences.getBoolean(FIRST_PUSH_NOTICE, true);
	}

	public void setFirstNotificationNotice(boolean value) {
		preferences.edit().putBoolean(FIRST_NOTI_NOTICE, value).commit();
	}

	public boolean getFirstNotificationNotice() {
		return preferences.getBoolean(FIRST_NOTI_NOTICE, true);
	}

	public void setGCMDeviceNo(boolean value) {
		preferences.edit().putBoolean(CHECK_GCM_DEVICE, value).commit();
	}

	public boolean getGCMDeviceNo() {
		return preferences.getBoolean(CHECK_GCM_DEVICE, false);
	}

	public String getFrontAdIndex() {
		return preferences.getString(FRONT_AD_INDEX, "");
	}

	/**
	 * Takes no argument: it stores the current time as formatted by
	 * CommonUtil.getCalendarToString. getFrontAdIndex returns that string, or an empty one if it
	 * was never set.
	 */
	public void setFrontAdIndex() {
		Calendar calendar = Calendar.getInstance();
		String time = CommonUtil.getCalendarToString(calendar);

		preferences.edit().putString(FRONT_AD_INDEX, time).commit();
	}

	public int getAlarmCnt() {
		return preferences.getInt(ALARM_CNT, RPreferences.DEFAULT_ALARM_CNT);
	}

	public void setAlarmCnt(int cnt) {
		preferences.edit().putInt(ALARM_CNT, cnt).commit();
	}

	/**
	 * Ten-digit flag string held per instance and never saved to preferences, so each new
	 * RPreferences starts from all zeros; only setPopupKind changes it.
	 */
	public String popupKind = "0000000000";

	/**
	 * Recomputes and saves the master push switch from the four category flags, turning it on when
	 * any category is on. It then writes the master flag to position 0 and flash, main, live and
	 * weather to positions 6 to 9, leaving positions 1 to 5 as they were.
	 */
	public void setPopupKind() {
		int push_flash = isPushFlashNews() ? 1 : 0;
		int push_main = isPushMainNews() ? 1 : 0;
		int push_live = isPushLive() ? 1 : 0;
		int push_weather = isPushWeather() ? 1 : 0;
		int isPushEnable = 0;

		// Example: only flash on gives a sum of 1, so the switch is saved as true, and the steps
		// below turn "0000000000" into "1000001000".
		if ((push_flash + push_main + push_live + push_weather) == 0) {
			setPushEnable(false);
			isPushEnable = isPushEnable() ? 1 : 0;
		} else {
			setPushEnable(true);
			isPushEnable = isPushEnable() ? 1 : 0;
		}

		// Each step rebuilds the string around one index; substring(0, 0) is empty, so this step
		// replaces the first character.
		popupKind = popupKind.substring(0, 0) + isPushEnable + popupKind.substring(1);
		popupKind = popupKind.substring(0, 6) + push_flash + popupKind.substring(7);
		popupKind = popupKind.substring(0, 7) + push_main + popupKind.substring(8);
		popupKind = popupKind.substring(0, 8) + push_live + popupKind.substring(9);
		popupKind = popupKind.substring(0, 9) + push_weather + popupKind.substring(10);
	}
}
