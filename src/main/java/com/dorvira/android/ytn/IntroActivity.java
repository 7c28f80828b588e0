/*
 * Gates entry to MainActivity on the phone permissions required by the device's Android version,
 * and on Android 13 and later on the notification permission as well. onWindowFocusChanged runs
 * the checks each time the window gains focus. When they pass, init records settings and opens
 * MainActivity; otherwise the screen is dimmed and a notice is shown whose button asks the system
 * for the permissions, or notifications are requested directly. Answers come back through
 * onRequestPermissionsResult, keyed by request code, which shows the notice again, sends the user
 * to the app settings, or opens the push-topic popup. That popup saves the chosen topics, sends
 * them to a server URL and calls onWindowFocusChanged again to finish the flow.
 */
package com.dorvira.android.ytn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.net.HttpSimpleRequest;

public class IntroActivity extends Activity {
	private RPreferences preferences;
	private String status;
	/**
	 * Each popup is built on its first show and reused afterwards; a non-null window is how the
	 * show methods and onWindowFocusChanged tell that it was already created.
	 */
	private PopupWindow mPopupWindow, mPushPopupWindow;
	private View popupView, popupPushView;
	/**
	 * Root of the intro screen, looked up when a popup is first built; set to half opacity while a
	 * popup covers it and back to full when the popup's button is pressed.
	 */
	private RelativeLayout intro_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.intro);

		this.preferences = new RPreferences(this);
	}

	/**
	 * Runtime permissions only exist from Android 6, so older versions skip the notice and go
	 * straight to init.
	 */
	private void showPermissionPopup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.mPopupWindow == null) {
				// Clearing this flag is what lets onWindowFocusChanged pass its permission check
				// later; while getFirstPermissionNotice reads true the notice is shown even if the
				// permissions are already granted.
				preferences.setFirstPermissionNotice(false);
				intro_layout = (RelativeLayout) findViewById(R.id.intro_layout);
				intro_layout.setAlpha(0.5f);

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				popupView = layoutInflater.inflate(R.layout.permission_notice, (ViewGroup) findViewById(R.id.permission_layout));

				mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				mPopupWindow.setFocusable(false);
				mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

				ImageButton btn = (ImageButton) popupView.findViewById(R.id.permission_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mPopupWindow.dismiss();
						intro_layout.setAlpha(1.0f);
						// Android 11 and later also need READ_PHONE_NUMBERS. The request code, 103
						// or 101, picks the branch of onRequestPermissionsResult that handles the
						// answer, and for 103 the results arrive in this array order, phone
						// numbers first.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							ActivityCompat.requestPermissions(IntroActivity.this, new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 103);
						} else {
							ActivityCompat.requestPermissions(IntroActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
						}
					}
				});
			} else {
				// The window already exists, so it is only dimmed and shown again.
				intro_layout.setAlpha(0.5f);
				mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			}
		} else {
			init();
		}
	}

	/**
	 * On Android 13 and later shows the push-topic popup; it is reached from case 104 once
	 * notifications are granted, and older versions go straight to init.
	 */
	private void showPushPopup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (this.mPushPopupWindow == null) {
				// Cleared so that case 104 does not open this popup a second time.
				preferences.setFirstPushNotice(false);
				intro_layout = (RelativeLayout) findViewById(R.id.intro_layout);
				intro_layout.setAlpha(0.5f);

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				popupPushView = layoutInflater.inflate(R.layout.push_notice, (ViewGroup) findViewById(R.id.push_notice_layout));

				mPushPopupWindow = new PopupWindow(popupPushView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				mPushPopupWindow.setFocusable(false);
				mPushPopupWindow.showAtLocation(popupPushView, Gravity.CENTER, 0, 0);

				// Each checkbox starts from its saved preference; values are written back only
				// when the popup's button is pressed.
				CheckBox flashNews = (CheckBox) popupPushView.findViewById(R.id.cb_notice_alarm_flashNews);
				flashNews.setChecked(preferences.isPushFlashNews());
				flashNews.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}
				});

				CheckBox mainNews = (CheckBox) popupPushView.findViewById(R.id.cb_notice_alarm_mainNews);
				mainNews.setChecked(preferences.isPushMainNews());
				mainNews.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}
				});

				CheckBox live = (CheckBox) popupPushView.findViewById(R.id.cb_notice_alarm_Live);
				live.setChecked(preferences.isPushLive());
				live.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}
				});

				CheckBox weather = (CheckBox) popupPushView.findViewById(R.id.cb_notice_alarm_weather);
				weather.setChecked(preferences.isPushWeather());
				weather.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}
				});

				ImageButton btn = (ImageButton) popupPushView.findViewById(R.id.push_notice_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						preferences.setPushFlashNews(flashNews.isChecked());
						preferences.setPushMainNews(mainNews.isChecked());
						preferences.setPushLive(live.isChecked());
						preferences.setPushWeather(weather.isChecked());
				        // setPopupKind must run before popupKind is read below. The token and
				        // popup kind are joined to the base URL with '&', so a base of the form
				        // ...?a=1 becomes ...?a=1&TKDATA=<token>&POPUPKIND=<kind>.
				        String sUrl = YTNApp.instance.getInfoURL(1004);
						preferences.setPopupKind();
				        sUrl = String.format("%s&TKDATA=%s&POPUPKIND=%s", 
				        						sUrl, 
				        						preferences.getTokenDATA(), 
				        						preferences.popupKind);

		    			// The response is ignored; dismissing the popup does not wait for it.
		    			HttpSimpleRequest request = new HttpSimpleRequest(IntroActivity.this, new HttpSimpleRequest.OnConnectionListener() {
		    				@Override
		    				public void onResponse(String result) {}
		    			});
		    			request.request(sUrl);

						mPushPopupWindow.dismiss();
						intro_layout.setAlpha(1.0f);

						// Re-runs the gate directly: with the popup dismissed the isShowing guard
						// passes, and with notifications granted the Android 13 branch reaches
						// init.
						onWindowFocusChanged(true);
					}
				});
			} else {
				intro_layout.setAlpha(0.5f);
				mPushPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			}
		} else {
			init();
		}
	}

	/**
	 * Central driver of the screen: every time the window gains focus, the checks for the running
	 * SDK level end in init, a permission request, or the notice popup.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Nothing runs while the push popup is showing, so no request or notice opens on top
			// of it.
			if (this.mPushPopupWindow == null || !this.mPushPopupWindow.isShowing() ) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// On Android 13 and later, once both phone permissions are granted and the
					// notice flag is cleared, init runs if notifications are granted or the alarm
					// count is non-zero (as after a denial recorded in case 104); otherwise
					// notifications are requested with code 104.
					if ( !preferences.getFirstPermissionNotice() &&
							(ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED) &&
							(ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_NUMBERS ) == PackageManager.PERMISSION_GRANTED)) {
						// 권한 허용
						if ((ContextCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS ) == PackageManager.PERMISSION_GRANTED) || !(preferences.getAlarmCnt() == 0)) {
							init();
						} else {
							ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 104);
						}
					} else {
						showPermissionPopup();
						// 권한을 부여해 달라는 popup 창을 표시합니다.
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if ( !preferences.getFirstPermissionNotice() &&
							(ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED) &&
							(ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_NUMBERS ) == PackageManager.PERMISSION_GRANTED)) {
						// 권한 허용
						init();
					} else {
						showPermissionPopup();
						// 권한을 부여해 달라는 popup 창을 표시합니다.
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if ( !preferences.getFirstPermissionNotice() && (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED)) {
						// 권한 허용
						init();
					} else {
						showPermissionPopup();
						// 권한을 부여해 달라는 popup 창을 표시합니다.
					}
				} else {
					init();
				}
			}
		}
	}

	/**
	 * Request codes: 101 is phone state on Android 6 to 10, 103 is phone numbers plus state on 11
	 * and later, 104 is notifications.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 101: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					// When the system no longer offers a rationale, the request cannot be shown
					// again, so the toast sends the user to the app's settings screen instead.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
						showPermissionPopup();
					} else {
						Toast.makeText(IntroActivity.this, "'전화'는 필수 접근권한입니다. [설정>권한]에서 해당권한을 활성화해주세요.", Toast.LENGTH_LONG).show();
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.parse("package:" + getPackageName())));
					}
				}
				return;
			}
			// grantResults[0] is READ_PHONE_NUMBERS and [1] is READ_PHONE_STATE, as requested; for
			// example {GRANTED, DENIED} fails the first two tests and reaches the READ_PHONE_STATE
			// rationale check.
			case 103: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				} else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_NUMBERS) ) {
						showPermissionPopup();
					} else {
						Toast.makeText(IntroActivity.this, "'전화'는 필수 접근권한입니다. [설정>권한]에서 해당권한을 활성화해주세요.", Toast.LENGTH_LONG).show();
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.parse("package:" + getPackageName())));
					}
				} else if(grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED){
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) ) {
						showPermissionPopup();
					} else {
						Toast.makeText(IntroActivity.this, "'전화'는 필수 접근권한입니다. [설정>권한]에서 해당권한을 활성화해주세요.", Toast.LENGTH_LONG).show();
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.parse("package:" + getPackageName())));
					}
				}
				return;
			}
			// A single denial sets the alarm count to 1, after which onWindowFocusChanged goes to
			// init without asking for notifications again.
			case 104: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (preferences.getFirstPushNotice()) {
						showPushPopup();
					}
				} else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
					preferences.setAlarmCnt(1);
				}
				return;
			}
		}
	}


	/**
	 * 권한 요청 이후 Application 설정 및 Activity 시작 설정
	 */
	private void init() {
		preferences = new RPreferences(this);
		// Mobile data use is switched off each time the intro completes; MediaPlayerActivity reads
		// this flag and stops playback on a mobile connection while it is off.
		this.preferences.setCellularUsable(false);
		CreateShortCut(IntroActivity.this);
		goMainActivity();
	}

    // 단축 아이콘 처리 여부만 기록
    private void CreateShortCut(Context context) {
    	if (!this.preferences.getDuplicateShortCut()) {
            this.preferences.setDuplicateShortCut(true);
        }
    }
	
    /**
     * Starts MainActivity with the live-home extras set to false and an empty jump URL, then
     * finishes so that Back does not return to the intro.
     */
    private void goMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("FROM_LIVE_HOME", false);
		intent.putExtra("FROM_LIVE_HOME_JUMP_URL", "");
		startActivity(intent);
		finish();
	}
}
