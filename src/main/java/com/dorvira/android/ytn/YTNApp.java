package com.dorvira.android.ytn;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.dorvira.android.ytn.common.RPreferences;

/**
 * Application: app-wide state shared by the screens and the push receivers, and the app server's
 * URLs.
 */
public class YTNApp extends Application {
	public static YTNApp instance;

	public static final String YTN_NOTIFICATION_TAG = "YTN";

	private static final String APP_SERVER_URL = "https://app.newsapp.example/app/app_info.php";

	// 전면 광고 노출 중 여부
	public boolean gADOnAir = false;
	// 푸시 팝업에서 선택한 링크, MainActivity 가 한 번 로드
	public String gEmergencyURL = null;
	public boolean gisLoadedPushReceive = false;
	// C2DM 등록 id
	public String gRegistration = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The app server's URL for jobCode, with ALARM=1 while push is on and 0 otherwise. Callers
	 * append their own parameters (&TKDATA=...).
	 */
	public String getInfoURL(int jobCode) {
		int alarm = new RPreferences(this).isPushEnable() ? 1 : 0;
		return String.format("%s?JobCode=%d&ALARM=%d", APP_SERVER_URL, jobCode, alarm);
	}

	/**
	 * Reports the live kind being watched; the answer is the minutes until the next report.
	 */
	public String getLiveKindURL(int jobCode, String kind, String pType) {
		return String.format("%s?JobCode=%d&KIND=%s&PTYPE=%s", APP_SERVER_URL, jobCode, kind, pType);
	}

	/**
	 * The report categories for jobCode, answered as XML (ResultCode, catecode, catename).
	 */
	public String getCategoryURL(int jobCode) {
		return String.format("%s?JobCode=%d", APP_SERVER_URL, jobCode);
	}

	/**
	 * As CommonUtil.createWaitDialog, with the message given as text.
	 */
	public static ProgressDialog createWaitDialog(Context ctx, String message) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
