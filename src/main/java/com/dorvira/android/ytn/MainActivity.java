package com.dorvira.android.ytn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.net.HttpSimpleRequest;
import com.dorvira.android.ytn.push.AlarmReceiver;
import com.dorvira.android.ytn.qplayer.parserJson;
import com.dorvira.android.ytn.qplayer.qPlayerLayout;
import com.dorvira.android.ytn.qplayer.qWebView;
import com.dorvira.android.ytn.view.PinchZoomActivity;
import com.dorvira.android.ytn.xmlParser.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The main screen: the news site in a web view, with the in-page video player laid over it. The
 * page opens the native screens through the JavaScript interface "android".
 */
public class MainActivity extends Activity {
	public static boolean isPlaying = false;
	public static boolean gskipTimeOn = false;

	static final String MAIN_URL = "https://app.newsapp.example/app_news_main.html";

	// 인페이지 플레이어의 기본 컨트롤 페이지
	static final String PLAYER_CONTROL_URL = "https://app.newsapp.example/player/control.html";
	// 라이브 시청 종류 보고 (LiveYoutube 의 기본 종류)
	private static final String LIVE_KIND = "ytn";

	private static final int REQUEST_FRONT_AD = 5000;
	// FrontAdViewActivity 의 결과
	static final int RESULT_FRONT_AD_CLOSED = 5001;

	private qWebView mainWebView;
	private qPlayerLayout playerLayout;
	private WebJsDialog webJsDialog;
	private final Handler webAppHandler = new Handler();
	private Timer liveKindTimer;
	private boolean liveKindReport = false;
	// 백그라운드로 가며 멈춘 라이브 시청 종류 보고
	private boolean liveKindPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 개인정보 수집 동의 전이면 동의 화면부터
		if (!new RPreferences(this).isAgreedLegal()) {
			startActivity(new Intent(this, LegalActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.main);
		webJsDialog = new WebJsDialog(this);

		mainWebView = (qWebView) findViewById(R.id.main_webview);
		playerLayout = (qPlayerLayout) findViewById(R.id.qplayer_layout);
		playerLayout.setMainWebView(mainWebView);
		playerLayout.setDefControlUrl(PLAYER_CONTROL_URL);
		mainWebView.setOnScrollListener(new qWebView.OnScrollListener() {
			@Override
			public void OnScrollChanged(int l, int t, int oldl, int oldt) {
				playerLayout.setWebScroll(l, t, oldl, oldt);
			}
		});

		WebSettings ws = mainWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		mainWebView.addJavascriptInterface(new WebAppInterface(), "android");
		mainWebView.setWebViewClient(new WebViewClient());
		mainWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				webJsDialog.showWebAlert(url, message, result);
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				webJsDialog.showWebConfirm(url, message, result);
				return true;
			}
		});

		mainWebView.loadUrl(getStartUrl(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (mainWebView != null) {
			mainWebView.loadUrl(getStartUrl(intent));
		}
	}

	/**
	 * The page that the caller's extras ask for, in this order: the report finish page, the page
	 * after a cancelled report, a push link, a link, an alarm link, the live home's jump page;
	 * otherwise the news main page.
	 */
	static String getStartUrl(Intent intent) {
		String url = intent.getStringExtra("goFinishReport");
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("cancel_report");
		}
		if (TextUtils.isEmpty(url) && intent.getBooleanExtra("launching_c2dm", false)) {
			url = intent.getStringExtra("launching_c2dm_link");
			// 푸시 팝업이 남긴 링크는 여기서 로드되므로 onResume 에서 다시 로드하지 않는다
			YTNApp.instance.gisLoadedPushReceive = false;
		}
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("link_url");
		}
		if (TextUtils.isEmpty(url) && intent.getBooleanExtra("launching_mj_link", false)) {
			url = intent.getStringExtra("mj_link_url");
		}
		if (TextUtils.isEmpty(url) && intent.getBooleanExtra("FROM_LIVE_HOME", false)) {
			url = intent.getStringExtra("FROM_LIVE_HOME_JUMP_URL");
		}
		return TextUtils.isEmpty(url) ? MAIN_URL : url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playerLayout == null) {
			return;
		}
		playerLayout.onResume();
		if (liveKindPaused) {
			liveKindPaused = false;
			liveKindReport = true;
			sendLiveKind();
		}

		// 푸시 팝업에서 연 링크는 한 번만 로드
		if (YTNApp.instance.gisLoadedPushReceive) {
			YTNApp.instance.gisLoadedPushReceive = false;
			if (!TextUtils.isEmpty(YTNApp.instance.gEmergencyURL)) {
				mainWebView.loadUrl(YTNApp.instance.gEmergencyURL);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playerLayout != null) {
			playerLayout.onPause();
			liveKindPaused = liveKindReport;
			endTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playerLayout != null) {
			endTimer();
			playerLayout.onDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (playerLayout != null) {
			playerLayout.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Reports the live kind, then again after the minutes the server answers (3 when the answer
	 * is not a number), until endTimer.
	 */
	private void sendLiveKind() {
		new HttpSimpleRequest(this, new HttpSimpleRequest.OnConnectionListener() {
			@Override
			public void onResponse(String response) {
				final double minutes = response != null && Pattern.matches("^[0-9]+$", response)
						? Double.parseDouble(response) : 3;
				webAppHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!liveKindReport) {
							return;
						}
						liveKindTimer = new Timer();
						liveKindTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								sendLiveKind();
							}
						}, (long) (minutes * 60 * 1000));
					}
				});
			}
		}).request(YTNApp.instance.getLiveKindURL(3070, LIVE_KIND, "1"));
	}

	/**
	 * Stops the live-kind reports that the in-page player's live video started.
	 */
	public void endTimer() {
		liveKindReport = false;
		if (liveKindTimer != null) {
			liveKindTimer.cancel();
			liveKindTimer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_FRONT_AD_CLOSED) {
			YTNApp.instance.gADOnAir = false;
		}
	}

	/** Opens a form screen with the member's data that the report and event forms read. */
	private void openForm(Intent intent, String tkdataIdx, String userId, String userMail,
			String userName, String userPhone) {
		intent.putExtra("mTKdataIdx", tkdataIdx);
		intent.putExtra("mUserID", userId);
		intent.putExtra("mUserMail", userMail);
		intent.putExtra("mUserName", userName);
		intent.putExtra("mUserPhone", userPhone);
		startFromPage(intent);
	}

	/** Starts a screen that the page asked for, on the UI thread. */
	private void startFromPage(final Intent intent) {
		webAppHandler.post(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}

	private class WebAppInterface {
		/**
		 * The in-page player's layout: JSON with the sections layout, default, zoom, scroll and full.
		 */
		@JavascriptInterface
		public void setPlayerProperty(final String json) {
			webAppHandler.post(new Runnable() {
				@Override
				public void run() {
					playerLayout.setPlayerProperty(json);
				}
			});
		}

		/**
		 * The in-page player's video: JSON with its playlist and play options. A live video
		 * starts the live-kind reports.
		 */
		@JavascriptInterface
		public void setPlayerVideo(final String json) {
			webAppHandler.post(new Runnable() {
				@Override
				public void run() {
					playerLayout.setPlayerVideo(json);
					parserJson video = new parserJson(0, 0);
					try {
						video.setJson(new JSONObject(json));
					} catch (JSONException e) {
						return;
					}
					if (playerLayout.isShow() && video.isLive) {
						endTimer();
						liveKindReport = true;
						sendLiveKind();
					}
				}
			});
		}

		/**
		 * Opens the event story form under its banner.
		 */
		@JavascriptInterface
		public void openEvent(String bannerUrl, String tkdataIdx, String userId,
				String userMail, String userName, String userPhone) {
			openForm(new Intent(MainActivity.this, EventPage.class).putExtra("EventBannerURL", bannerUrl),
					tkdataIdx, userId, userMail, userName, userPhone);
		}

		/**
		 * Opens the event idea form under its banner.
		 */
		@JavascriptInterface
		public void openEventIdea(String bannerUrl, String tkdataIdx, String userId,
				String userMail, String userName, String userPhone) {
			openForm(new Intent(MainActivity.this, EventIdeaPage.class).putExtra("EventIdeaBannerURL", bannerUrl),
					tkdataIdx, userId, userMail, userName, userPhone);
		}

		/**
		 * Opens the citizen report form; type is 102 (report) or 103 (private report).
		 */
		@JavascriptInterface
		public void openReport(String type, String tkdataIdx, String userId,
				String userMail, String userName, String userPhone) {
			openForm(new Intent(MainActivity.this, PageReport.class).putExtra("YREPORT_TYPE", Integer.parseInt(type)),
					tkdataIdx, userId, userMail, userName, userPhone);
		}

		/**
		 * Opens the live screen.
		 */
		@JavascriptInterface
		public void openLive(String youtubeLive) {
			startFromPage(new Intent(MainActivity.this, LiveYoutube.class).putExtra("YTNYoutubeLive", youtubeLive));
		}

		/**
		 * Plays a video in the full-screen player.
		 */
		@JavascriptInterface
		public void playMovie(final String url, final String scd, final String ncat, final String nid, final String live) {
			webAppHandler.post(new Runnable() {
				@Override
				public void run() {
					isPlaying = true;
					Intent intent = new Intent(MainActivity.this, MediaPlayerActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("scd", scd);
					intent.putExtra("ncat", ncat);
					intent.putExtra("nid", nid);
					intent.putExtra("live", live);
					startActivity(intent);
				}
			});
		}

		/**
		 * Opens the image viewer on urlList (URLs joined by "||") at the given index.
		 */
		@JavascriptInterface
		public void showImages(String urlList, String title, String index) {
			Intent intent = new Intent(MainActivity.this, PinchZoomActivity.class);
			intent.putExtra("imgURLList", urlList);
			intent.putExtra("imgTitle", title);
			intent.putExtra("imgIndex", Integer.parseInt(index));
			startFromPage(intent);
		}

		/**
		 * Schedules the alarm notification that opens linkUrl at time (local, yyyyMMddHHmm).
		 */
		@JavascriptInterface
		public void setAlarm(String time, String linkUrl, String joinStr) {
			long when = CommonUtil.getCalendarFromString(time, "yyyyMMddHHmm").getTimeInMillis();
			Intent alarm = new Intent(MainActivity.this, AlarmReceiver.class);
			alarm.putExtra("mj_link_url", linkUrl);
			alarm.putExtra("mj_join_str", joinStr);
			// 시각마다 요청 코드가 달라 여러 알람이 함께 예약된다
			PendingIntent operation = PendingIntent.getBroadcast(MainActivity.this, (int) (when / 60000), alarm,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, operation);
		}

		/**
		 * Opens the front ad, unless "don't show today" was chosen today.
		 */
		@JavascriptInterface
		public void showFrontAd(final String url) {
			webAppHandler.post(new Runnable() {
				@Override
				public void run() {
					String today = CommonUtil.getCalendarToString(Calendar.getInstance());
					if (today.equals(new RPreferences(MainActivity.this).getFrontAdIndex())) {
						return;
					}
					YTNApp.instance.gADOnAir = true;
					Intent intent = new Intent(MainActivity.this, FrontAdViewActivity.class);
					intent.putExtra("frontAdUrl", url);
					startActivityForResult(intent, REQUEST_FRONT_AD);
				}
			});
		}
	}
}
