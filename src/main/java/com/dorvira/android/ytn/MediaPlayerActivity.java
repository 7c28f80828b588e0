/*
 * Plays one video URL in a YTNMediaPlayer and reports RESULT_OK to its caller on completion or
 * RESULT_CANCELED on failure. Playback is tied to the foreground: onResume registers a
 * USER_PRESENT receiver, takes the wake lock and plays unless the lock screen is up, while onPause
 * saves the position, stops, and releases both. play starts the player after a delay and registers
 * a NetworkStatusHandler, whose connect and disconnect events start or stop playback again; stop
 * cancels a pending start and tears that handler down. Errors retry until retryCnt drops below
 * zero, then show a dialog.
 */
package com.dorvira.android.ytn;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.videoplayer.NetworkStatusHandler;
import com.dorvira.android.ytn.videoplayer.YTNMediaPlayer;
import com.dorvira.android.ytn.videoplayer.YTNMediaPlayer.YTNMediaListener;
import com.dorvira.android.ytn.view.ImitateToastDialog;
import com.dorvira.android.ytn.view.ImitateToastDialog.DialogType;

public class MediaPlayerActivity extends Activity {

	private static final String TAG = "PageMediaPlayer";
	private YTNMediaPlayer player = null;

	private String videoUrl = null;
	/**
	 * videoPos is the resume point read from the player on pause, disconnect and instance save;
	 * retryCnt holds the remaining retries from the "retryCnt" extra and defaults to 0.
	 */
	private int videoPos = 0, retryCnt = 0;
	private PowerManager.WakeLock wakeLock;
	private NetworkStatusHandler networkHandler = null;
	private final Handler playHandler = new Handler();
	private int errorCode = 0;
	private RPreferences preferences;
	private String scd = "", ncat = "", nid = "", live="";

	/**
	 * Fires when the user unlocks the device, starting the playback that onResume held back while
	 * the lock screen was up.
	 */
	BroadcastReceiver userPresent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			play();
		}

	};

	/**
	 * The network handler is unregistered before finishing so that a later connect event cannot
	 * call play on a closing activity.
	 */
	private void onOK() {

		if(this.networkHandler != null) {
			this.networkHandler.unregister();
			this.networkHandler = null;
		}
		Log.e("mediaplayer", "onOK");
		this.setResult(RESULT_OK);
		finish();
	}

	private void onCancel() {
		if(this.networkHandler != null) {
			this.networkHandler.unregister();
			this.networkHandler = null;
		}
		Log.e("mediaplayer", "onCancel");
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.page_media_player);

			// Extras are read only on a fresh start; after recreation onRestoreInstanceState
			// supplies the same fields. Missing keys keep their defaults of a null URL, 0 retries
			// and empty strings.
			if(savedInstanceState == null) {

				Bundle bn = getIntent().getExtras();
				if(bn.containsKey("url"))
					this.videoUrl = bn.getString("url");

				if(bn.containsKey("retryCnt"))
					this.retryCnt = bn.getInt("retryCnt");

				if(bn.containsKey("scd"))
					this.scd = bn.getString("scd");
				if(bn.containsKey("ncat"))
					this.ncat = bn.getString("ncat");
				if(bn.containsKey("nid"))
					this.nid = bn.getString("nid");
				if(bn.containsKey("live"))
					this.live = bn.getString("live");
			}

			// 동영상 플레이어 선언
			this.player = (YTNMediaPlayer) findViewById(R.id.page_media_player);

			// 로고 표시 및 Voice Only 설정
			this.player.setLogoVisible(false);
			this.player.setVoiceOnly(false);

			// Wake Lock 설정
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Held while the screen is in the foreground: released in onPause, taken again in
			// onResume and released in onDestroy. ON_AFTER_RELEASE keeps the screen on briefly
			// after release.
			this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "PageMediaPlayer");
			this.wakeLock.acquire();
		} catch(Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.wakeLock != null && this.wakeLock.isHeld())
			this.wakeLock.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.videoPos = this.player.getCurrentPosition();
		this.stop();
		// Balances registerReceiver in onResume; unregistering a receiver that is not registered
		// throws.
		this.unregisterReceiver(userPresent);
		if(this.wakeLock != null && this.wakeLock.isHeld())
			this.wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		this.registerReceiver(userPresent, filter);
		if(this.wakeLock != null && !this.wakeLock.isHeld())
			this.wakeLock.acquire();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// While the lock screen is up, playback waits for the USER_PRESENT broadcast instead.
		if(!keyguardManager.inKeyguardRestrictedInputMode())
			this.play();
	}

	/** 재생 시작 */
	private void play() {

		// Playback starts 200 ms later. Each call attaches a new listener and registers a new
		// network handler in place of the one before. stop() cancels a start still waiting and
		// unregisters the handler.
		playHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// 동영상 리스너 설정
					MediaPlayerActivity.this.player.setMediaListener(new MediaListener());

					// 동영상 재생
					MediaPlayerActivity.this.player.play(MediaPlayerActivity.this.videoUrl, MediaPlayerActivity.this.videoPos);

					// 네트워크 핸들러를 등록
					if(MediaPlayerActivity.this.networkHandler != null)
						MediaPlayerActivity.this.networkHandler.unregister();
					MediaPlayerActivity.this.networkHandler = new NetworkStatusHandler(new NetworkStatusListener());
					MediaPlayerActivity.this.networkHandler.register(MediaPlayerActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 200);

	}

	/** 재생 종료 */
	private void stop() {
		try {
			playHandler.removeCallbacksAndMessages(null);
			if(this.networkHandler != null) {
				this.networkHandler.unregister();
				this.networkHandler = null;
			}

			if(this.player != null) {
				// The listener is detached first, so player events after this point reach no
				// MediaListener.
				this.player.setMediaListener(null);
				this.player.stop();
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match onSaveInstanceState. This runs before onResume, so play uses the restored URL
		// and position.
		this.videoUrl = savedInstanceState.getString("media_player_url");
		this.videoPos = savedInstanceState.getInt("media_player_video_pos");
		this.retryCnt = savedInstanceState.getInt("media_player_retry_count");
		this.scd = savedInstanceState.getString("scd");
		this.ncat = savedInstanceState.getString("ncat");
		this.nid = savedInstanceState.getString("nid");
		this.live = savedInstanceState.getString("live");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a playing player gives a fresh position; otherwise the one saved on pause or
		// disconnect is kept.
		if(this.player.isPlaying())
			this.videoPos = this.player.getCurrentPosition();
		outState.putString("media_player_url", this.videoUrl);
		outState.putInt("media_player_video_pos", this.videoPos);
		outState.putInt("media_player_retry_count", this.retryCnt);
		outState.putString("scd", this.scd);
		outState.putString("ncat", this.ncat);
		outState.putString("nid", this.nid);
		outState.putString("live", this.live);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// rotateVideo gets 1.0 in portrait and 2.0 in landscape; any other orientation leaves the
		// video as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.player.rotateVideo(1.0f);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.player.rotateVideo(2.0f);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears MainActivity's static isPlaying flag before leaving through Back.
		MainActivity.isPlaying = false;
		stop();
		super.onBackPressed();
	}

	/** 레이어 플레이어 리스너 */
	private class MediaListener implements YTNMediaListener {

		/**
		 * An ended RTSP stream is restarted through stop and play; any other source finishes with
		 * RESULT_OK.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			// RTSP 스트림은 종료되면 다시 재생함.
			if(player.isRTSP()){
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						stop();
						play();
					}
				});
			}else{
				onOK();
			}
		}

		@Override
		public void OnCommand(int cmd, Bundle bn) {
			switch(cmd) {
			// Command 101 from the player ends the activity with RESULT_OK; other commands are
			// ignored.
			case 101:
				onOK();
				break;
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {

		}

		/**
		 * Each error uses up one retry. With retryCnt 1, the first error leaves 0 and retries
		 * after stop, a 200 ms wait and play's own 200 ms delay; the second leaves -1 and shows
		 * the error dialog, whose button cancels. With the default of 0, the first error goes
		 * straight to the dialog. Returning true marks the error as handled.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			errorCode = what;
			retryCnt--;
			Handler handler;

			if(retryCnt < 0) {
				handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						String sMessage = YTNApp.instance.getResources().getString(R.string.err_play_movie);
						ImitateToastDialog alertDlg = new ImitateToastDialog(MediaPlayerActivity.this, DialogType.Dialog_Ok, getResources().getString(R.string.info_play_error_title), sMessage);
						alertDlg.setClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onCancel();
							}
						});
						alertDlg.showDialog();
					}
				});
			} else {

				stop();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("ytn", "retry playing...");
						play();
					}
				}, 200);
			}

			return true;
		}
	}

	/** 네트워크 상태 변경 감지 리스너 */
	private class NetworkStatusListener implements NetworkStatusHandler.Listener {

		/**
		 * On a mobile connection with cellular use off, a yes/no dialog is shown and the activity
		 * finishes with RESULT_CANCELED whichever button is pressed. Any other connection type
		 * calls play again.
		 */
		@Override
		public void onConnect(String type) {
			preferences=new RPreferences(MediaPlayerActivity.this);
			if((type.compareToIgnoreCase("MOBILE") == 0) && !preferences.isCellularUsable())
			{
				String sTitle = getResources().getString(R.string.info_connect_3g_title);
				String sMessage=getResources().getString(R.string.info_connect_3g_message_change_config);
				ImitateToastDialog alertDlg = new ImitateToastDialog(MediaPlayerActivity.this, DialogType.Dialog_YesNo, sTitle, sMessage);
				alertDlg.setClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 300);
						}

						MediaPlayerActivity.this.setResult(RESULT_CANCELED);
						finish();
					}
				});
				alertDlg.showDialog();
				return;
			}

			play();
		}

		/**
		 * The position is saved so that play resumes from it on reconnect; exceptions from the
		 * player here are ignored.
		 */
		@Override
		public void onDisconnect(String type) {
			try{
				videoPos = player.getCurrentPosition();
				stop();
			} catch(Exception ex){
			}

		}
	}
}
