/*
 * Hosts a video player with a WebView control page on top and bridges the two. The page sends
 * commands by loading URLs whose host names an action such as play, seek or setVol, and the view
 * applies them to the player or passes them to the OnWebViewCallback listener. In the other
 * direction, state is pushed back with sendJavascript, and a one-second timer reports the playback
 * position. Two handlers share the state flags: mHandler runs control auto-hide, the startup error
 * check and hiding of the volume or brightness label, while m_timer runs the seek reporter. The
 * host activity must forward onPause, onResume and onDestroy so the timers stop and screen
 * brightness is restored.
 */
package com.dorvira.android.ytn.qplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorvira.android.ytn.WebJsDialog;

@SuppressLint("SetJavaScriptEnabled")
public class qPlayerView extends FrameLayout {
	public static interface OnWebViewCallback {
		void OnControlShow();
		void OnControlHide();
		void OnControlLoadFinish();
		void OnSetControlShow(int timer);
		void OnSetControlHide();
		void OnSetVideoSrc(String src);
		void OnNavigationWeb(String url);
		void OnScreenHold(boolean flag);
		void OnCallBack(String url);
		void OnNextPlay();
		void OnPrevPlay();
		void OnScriptCallback(String url);
		void OnInlineVideo();
		void OnSmallVideo();
		void OnFullVideo();
		void OnPrepareVideo();
		void OnCompletionVideo();
		void OnCloseVideo();
		void OnPauseVideo();
		void OnPlayVideo(boolean iStart);
		void OnSetAutoStart(boolean bStart);
		void OnMute();
	}
	/**
	 * FADE_OUT and SEND_SEEK share the value 1 but never collide, because FADE_OUT goes only
	 * through mHandler and SEND_SEEK only through m_timer.
	 */
	final static private int FADE_OUT = 1;
	final static private int CHK_ERROR = 2;
	final static private int SEND_SEEK = 1;
	final static private int HIDE_TEXT_BTN = 3;

	final static int m_sdkLevel = Build.VERSION.SDK_INT;

	/**
	 * Divisor between player milliseconds and the unit the control page uses; sendSeek divides by
	 * it and the seek command multiplies by it, so 1 means milliseconds.
	 */
	public int m_nDivDuration = 1;
	private WebView m_webView;
	private qPlayer m_player;
	private Activity m_activity;
	private FrameLayout m_loadingView;
	private ProgressBar m_loading;
	private boolean m_bIsShow;
	private qPlayerWebViewClient m_webViewClient;
	private boolean m_bBGTransParent = false;
	private boolean m_bIsShowControl;
	private boolean m_bIsLive = true;
	private float m_startBright;
	private boolean m_bTimeOutFlag = true;
	private int m_startTime;
	/**
	 * Stays 0 until setParentLayoutHeight is called, and with 0 any layout whose centre is below
	 * the top sets the pause flag in setControlLayout.
	 */
	private int m_parentHeight = 0;
	private Button m_textBtn;
	private boolean m_bAppPause = false;
	private boolean m_bPauseVideo = false;
	private boolean m_bIsFullVideo = false;
	private OnWebViewCallback m_onWebViewCallback = null;
	public void setOnWebViewCallback(OnWebViewCallback listener) {
		this.m_onWebViewCallback = listener;
	}   
	private OnPreparedListener m_onPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				if(m_onWebViewCallback != null) {
					m_onWebViewCallback.OnPrepareVideo();				
				}
			} catch (Exception ex) {			
			}
		}
	};
	private OnCompletionListener m_completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(m_onWebViewCallback != null) {
				m_onWebViewCallback.OnCompletionVideo();
			}
			// Sets a flag on the player after the listener has been told playback ended.
			m_player.m_bZeroPlay = true;
		}
		
	};
	
	private OnInfoListener m_infoListener = new OnInfoListener() {		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// If the user or the app paused while buffering, a play followed by a pause keeps the
			// player paused once buffering ends.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				m_bBGTransParent = true;					
				if(m_bPauseVideo || m_bAppPause) {
					m_player.play();
					m_player.pause();
				}
							
			}
			// Hides the black loading overlay once the first frame renders; the same
			// play-then-pause step keeps a paused player paused.
			if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				m_loadingView.setVisibility(View.GONE);
				if(m_bPauseVideo ||m_bAppPause) {
					m_player.play();
					m_player.pause();
				}
			}
			// Returning true tells MediaPlayer the info and error events were handled here.
			return true;
		}
	};
	
	private OnErrorListener m_errorListener = new OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
					|| what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				sendErrorMessage();
			}
			
			return true;
		}
	};
	
	/**
	 * Shows a modal alert over the activity and then asks the listener to close the video; the
	 * dialog does not wait for the close.
	 */
	private void sendErrorMessage() {
		AlertDialog.Builder alert = new AlertDialog.Builder(m_activity);	
		alert.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
            });
    	alert.setMessage("해당 동영상이 존재하지 않습니다.");
            alert.show();
    		if(m_onWebViewCallback != null)
    			m_onWebViewCallback.OnCloseVideo();
	}
	
	/**
	 * Number of 100 ms polls run by chk_error; playVideo starts it at 1, and -1 marks a finished
	 * check.
	 */
	private int m_nErrChkCnt = 0;

	/**
	 * Polls every 100 ms until playback is confirmed to advance, for at most 100 polls, which is
	 * about 10 seconds. Reaching the limit reveals the player in a paused state if a pause is
	 * pending, and otherwise shows the missing-video alert.
	 */
	private void chk_error() {
		if (m_nErrChkCnt >= 100) {
			if (m_bPauseVideo || m_bAppPause) {
				m_nErrChkCnt = -1;
				m_player.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
				m_loadingView.setVisibility(View.GONE);
				m_bBGTransParent = true;				
				m_player.play();
				m_player.pause();
				
			}else {
				if(m_nErrChkCnt >= 100) {
					sendErrorMessage();
					return;
				}
			}
		} else {
			// A position of 0 or less means playback has not started yet, so the check is
			// rescheduled.
			if (m_player.getCurrentPosition() <= 0) {
				mHandler.removeMessages(CHK_ERROR);
				Message message = mHandler.obtainMessage(CHK_ERROR);
				mHandler.sendMessageDelayed(message, 100);
				m_nErrChkCnt++;

			} else {

				// For non-live video, each sample becomes the new baseline until one exceeds it.
				// From playVideo's 18,000,000 start, a first sample of 500 sets the baseline to
				// 500, and only a later sample above 500 passes.
				if(m_bIsLive== false && m_startTime >= m_player.getCurrentPosition()) {
					m_startTime = m_player.getCurrentPosition();
					mHandler.removeMessages(CHK_ERROR);
					Message message = mHandler.obtainMessage(CHK_ERROR);
					mHandler.sendMessageDelayed(message, 100);
					m_nErrChkCnt++;
					
					return;
				} 

				// Playback is advancing, so the player is revealed, the loading overlay is hidden,
				// and no further check is scheduled.
				if (m_bPauseVideo || m_bAppPause) {
					m_nErrChkCnt = -1;
					m_player.setVisibility(View.VISIBLE);
					setVisibility(View.VISIBLE);
					m_loadingView.setVisibility(View.GONE);
					m_bBGTransParent = true;		
					m_player.play();
					m_player.pause();
				} else {
					m_nErrChkCnt = -1;
					m_player.setVisibility(View.VISIBLE);
					setVisibility(View.VISIBLE);
					m_loadingView.setVisibility(View.GONE);
					m_bBGTransParent = true;
				}
			}
		}
	}

	/**
	 * Self-rescheduling once a second; it returns without rescheduling while the view is hidden,
	 * and pauseVideo, stopVideo and onPause cancel it.
	 */
	private void sendSeek() {
		try {

			if (isHide()) {
				return;
			}

			if (m_player.isPlaying()) {
				if (m_bBGTransParent == false
						&& m_player.getCurrentPosition() > 1000) {
					m_bBGTransParent = true;
				}
				if (m_bIsLive == false) {
					// Integer division, so with m_nDivDuration 1000 a position of 45,678 ms
					// reports setSeek(45). Live streams send no position.
					sendJavascript("setSeek("
							+ m_player.getCurrentPosition() / m_nDivDuration
							+ ")");
				}
			}
			m_timer.removeMessages(SEND_SEEK);
			Message message = mHandler.obtainMessage(SEND_SEEK);
			m_timer.sendMessageDelayed(message, 1000);

		} catch (Exception e) {

		}
	}
	/**
	 * Dispatches only SEND_SEEK, keeping the seek loop separate from mHandler's messages.
	 */
	private Handler m_timer = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SEND_SEEK) {
				sendSeek();
			}
		}

	};
	
	private WebJsDialog m_webJsDialog ;
	
	private qPlayerWebViewClient.OnUrlLoadingListener m_onUrlLoadingListener = new qPlayerWebViewClient.OnUrlLoadingListener() {
		public void OnPageFinished(WebView view) {
			if(m_onWebViewCallback != null) {
				m_onWebViewCallback.OnControlLoadFinish();	
			}
		}
		
		@SuppressLint("NewApi")
		public void OnUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				if (uri.getHost().equals("close")) {
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnCloseVideo();					
					}
				} else if (uri.getHost().equals("default")) {
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnInlineVideo();					
					}
				} else if (uri.getHost().equals("small")) {
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSmallVideo();					
					}
				} else if (uri.getHost().equals("full")) {
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnFullVideo();					
					}
				} else if (uri.getHost().equals("getVol")) {
					sendCurVol();
				} else if (uri.getHost().equals("setVol")) {
					// The whole query string is parsed as the volume, so a query of 7 sets volume
					// 7.
					String strVol = uri.getQuery();
					int nVol = Integer.parseInt(strVol);
					m_player.setCurVol(nVol);
				} else if (uri.getHost().equals("play")) {	
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetAutoStart(true);	
					}
					
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnPlayVideo(false);
					}
				} else if (uri.getHost().equals("pause")) {
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetAutoStart(false);	
					}	
					pauseVideo();
				} else if (uri.getHost().equals("stop")) {
					// Pauses the player directly and again through pauseVideo, which also cancels
					// the seek timer and notifies the listener.
					m_player.pause();
					pauseVideo();
				} else if (uri.getHost().equals("mute")) {
					String strMute = uri.getQuery();
					boolean bMute = false;
					if (strMute.equals("true")) {
						bMute = true;
					}
					m_player.setMute(bMute);
					
					if(m_onWebViewCallback != null) {
						m_onWebViewCallback.OnMute();	
					}
				} else if (uri.getHost().equals("seek")) {
					String strPos = uri.getQuery();
					int nPos = Integer.parseInt(strPos);
					nPos *= m_nDivDuration;
					m_player.seekTo(nPos);
				} else if (uri.getHost().equals("setBright")) {
					String strPos = uri.getQuery();
					int nPos = Integer.parseInt(strPos);
					// Brightness values from the page below 20 are raised to 20.
					if (nPos < 20)
						nPos = 20;
					m_player.setBright(nPos);
				} else if (uri.getHost().equals("getBright")) {
					sendCurBright();
				} else if (uri.getHost().equals("setSize")) {

				} else if (uri.getHost().equals("hideMenu")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetControlHide();
					}
				} else if (uri.getHost().equals("setTimeOutFlag")) {
					String strFlag = uri.getQuery();
					// Any value other than true turns the timeout off and cancels a pending
					// auto-hide; true re-enables it and shows the controls for 3 seconds.
					m_bTimeOutFlag = false;
					if (strFlag.equals("true")) {
						m_bTimeOutFlag = true;
						setControlShow(3000);
					} else {
						mHandler.removeMessages(FADE_OUT);
					}
				} else if (uri.getHost().equals("navigateMainWeb")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnNavigationWeb(uri
								.getQueryParameter("q"));
					}
				} else if (uri.getHost().equals("screenHold")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnScreenHold(uri.getQuery().equals("true"));
					}
				} else if (uri.getHost().equals("setVideo")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetVideoSrc(uri
								.getQueryParameter("q"));
					}
				} else if (uri.getHost().equals("getDevice")) {
					sendJavascript("setDevice('android')");
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnControlLoadFinish();
					}
				} else if (uri.getHost().equals("sendJsMainWeb")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback
								.OnNavigationWeb("javascript:"
										+ uri.getQueryParameter("q"));
					}
				} else if (uri.getHost().equals("nextPlay")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnNextPlay();
					}
				} else if (uri.getHost().equals("prevPlay")) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnPrevPlay();
					}
				} else if (uri.getHost().equals("showControl")) {
					String strTime = uri.getQuery();
					int nTime = Integer.parseInt(strTime);
					setControlShow(nTime);
				} else {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnScriptCallback(uri.getHost());
					}
				}

				// Runs after every command that did not throw, with the full URL.
				if (m_onWebViewCallback != null) {
					m_onWebViewCallback.OnCallBack(url);
				}

			} catch (Exception e) {

			}
		}

	};
	/**
	 * While a finger is down the controls get a 360,000 ms timeout, and lifting resets it to 3
	 * seconds. Returning false lets the WebView still handle the touch.
	 */
	OnTouchListener m_touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (m_bIsShowControl == true) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetControlShow(360000);
					} else {
						setControlShow(360000);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (m_bIsShowControl == true) {
					if (m_onWebViewCallback != null) {
						m_onWebViewCallback.OnSetControlShow(3000);
					} else {
						setControlShow(3000);
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			return false;

		}
	};

	/**
	 * Unlike the WebView listener, this one consumes the touch by returning true and reacts only
	 * to the finger lifting.
	 */
	OnTouchListener m_imagetouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (m_onWebViewCallback != null) {
					m_onWebViewCallback.OnSetControlShow(3000);
				} else {
					setControlShow(3000);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			return true;

		}
	};

	/**
	 * FADE_OUT hides the controls, CHK_ERROR runs the playback check, and HIDE_TEXT_BTN removes
	 * the volume or brightness label.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				setControlHide();
				break;
			case CHK_ERROR:
				chk_error();
				break;
			case HIDE_TEXT_BTN:
				m_textBtn.setVisibility(View.GONE);
			}
		}
	};

	public qPlayerView(Context context) {
		this(context, null, 0);
	}

	public qPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context must be an Activity, because it is cast for window brightness and dialogs.
	 * Children are added in order: loading overlay, WebView, then the label button, which ends up
	 * on top in the FrameLayout.
	 */
	@SuppressWarnings("deprecation")
	public qPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_player = new qPlayer(context, attrs, defStyle);
		m_player.setAddView(this);
		initLoadingBar(context);
		// Assigned before initWebView, which passes it to the WebView client.
		m_activity = (Activity) context;
		DisplayMetrics metrics = new DisplayMetrics();
		
		m_bIsShow = false;
		m_webView = new WebView(context, attrs, defStyle);
		m_webJsDialog = new WebJsDialog(context);
		initWebView();
		// Brightness at creation, restored by onPause and onDestroy.
		m_startBright = m_activity.getWindow().getAttributes().screenBrightness;
		m_player.setOnPreparedListener(m_onPreparedListener);
		m_player.setOnCompletionListener(m_completionListener);
		m_player.setOnInfoListener(m_infoListener);
		m_player.setOnErrorListener(m_errorListener);		
		setBackgroundColor(0);
		m_bBGTransParent = false;		
		m_textBtn = new Button(context);	
		// Half-transparent black behind white text; disabled so the label cannot be tapped.
		m_textBtn.setBackgroundColor(0x7f000000);
		m_textBtn.setTextColor(Color.WHITE);	
		addView(m_textBtn);	
		m_textBtn.setVisibility(View.GONE);   
		m_textBtn.setEnabled(false);
	}

	public void setAppScheme(String strScheme) {
		m_webViewClient.setAppScheme(strScheme);
	}
	@SuppressLint("NewApi")
	private void initWebView() {

		m_webView.clearHistory();
		m_webView.clearCache(true);	
		m_webView
		.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				m_webJsDialog.showWebAlert(url, message, result);	    			
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message,
					android.webkit.JsResult result) {
				m_webJsDialog.showWebConfirm(url, message, result);
				return true;
			}
		});
		
		m_webViewClient = new qPlayerWebViewClient();
		m_webViewClient.setOnAppsLoadingListener(m_onUrlLoadingListener);
		m_webViewClient.setActivity(m_activity);

		m_webView.setOnTouchListener(m_touchListener);
		m_webView.setWebViewClient(m_webViewClient);
		m_webView.getSettings().setJavaScriptEnabled(true);		
		m_webView.getSettings().setUseWideViewPort(true);
		//줌관련
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.getSettings().setSupportMultipleWindows(true);
		m_webView.getSettings().setBuiltInZoomControls(false);
		m_webView.getSettings().setTextZoom(100);
		// Zero alpha makes the control page's background transparent over the video.
		m_webView.setBackgroundColor(0x00FFFFFF);
		m_webView.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				// Consumes long presses so the WebView shows no default long-press behaviour.
				return true;
			}
		});
		
		addView(m_webView);
	}

	private void initLoadingBar(Context context) {
		m_loadingView = new FrameLayout(context);
		this.addView(m_loadingView);
		m_loadingView.setBackgroundColor(Color.BLACK);
		m_loading = new ProgressBar(context);
		m_loadingView.addView(m_loading);
		// The cast works because addView has already given the bar FrameLayout parameters;
		// centring it needs them.
		LayoutParams param = (LayoutParams) m_loading.getLayoutParams();
		param.width = LayoutParams.WRAP_CONTENT;
		param.height = LayoutParams.WRAP_CONTENT;
		param.gravity = Gravity.CENTER;
		m_loading.setLayoutParams(param);

	}

	public void setControlUrl(String strUrl) {
		m_webView.loadUrl(strUrl);
	}
	public boolean isShowControl() {
		return m_bIsShowControl;
	}

	/**
	 * Shows the controls and then hides them through FADE_OUT after 100 ms.
	 */
	public void setControlOnePosition() {
		try {
			m_webView.setVisibility(View.VISIBLE);
			m_bIsShowControl = true;
			Message message = mHandler.obtainMessage(FADE_OUT);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(message, 100);
		} catch (IllegalArgumentException ex) {

		} 
	}
	
	public void setControlHide() {
		try {
		
			// Hiding re-enables the timeout, so a later setControlShow can schedule an auto-hide
			// again.
			m_bTimeOutFlag = true;			
			mHandler.removeMessages(FADE_OUT);
			m_webView.setVisibility(View.GONE);
			// OnControlHide and hideControl() are sent only on a shown-to-hidden change and only
			// when a listener is set.
			if (m_bIsShowControl) {
				if (m_onWebViewCallback != null) {
					m_bIsShowControl = false;
					m_onWebViewCallback.OnControlHide();
					sendJavascript("hideControl()");
				}
			}
			m_bIsShowControl = false;

		} catch (IllegalArgumentException ex) {
			m_bIsShowControl = false;
		}
	}

	/**
	 * A timeout of 0 shows the controls with no auto-hide and skips the page-loaded check. A
	 * nonzero timeout does nothing until the page has finished loading, and 3000 posts a FADE_OUT
	 * 3 seconds later. With the timeout flag off, the WebView becomes visible but no state changes
	 * and no timer is posted.
	 */
	public void setControlShow(int nTimeOut) {
		try {
			if(nTimeOut != 0) {
				boolean bLoading = m_webViewClient.getLoadFinish();
				if(bLoading == false) {
					return;
				}
			}
			
			m_textBtn.setVisibility(View.GONE);
			m_webView.setVisibility(View.VISIBLE);
			if (m_bTimeOutFlag == false)
				return;
			if (m_bIsShowControl == false) {
				if (m_onWebViewCallback != null) {
					m_bIsShowControl = true;
					m_onWebViewCallback.OnControlShow();
				}
			}
			m_bIsShowControl = true;
			mHandler.removeMessages(FADE_OUT);
			if(nTimeOut == 0) {
				return;
			}
			Message message = mHandler.obtainMessage(FADE_OUT);
			mHandler.sendMessageDelayed(message, nTimeOut);

		} catch (Exception ex) {			
		}
	}

	public void setControlLayout(int nLeft, int nTop, int nWidth, int nHeight) {
		try {
			LayoutParams param = (LayoutParams) getLayoutParams();
			param.gravity = Gravity.TOP;
			param.leftMargin = nLeft;
			// Before Ice Cream Sandwich the left margin is shifted one pixel further left.
			if (m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				param.leftMargin = nLeft - 1;
			param.topMargin = nTop;
			param.width = nWidth;
			param.height = nHeight;
			setLayoutParams(param);
			if(m_bIsFullVideo) {
				m_bPauseVideo = false;
				return;
			}
			// Flags a pause when the vertical centre leaves the parent. For example, top -300 and
			// height 400 give a centre of -100, which is below 0, so m_bPauseVideo becomes true.
			// Full-screen video never sets the flag.
			int nCenterY = nTop + nHeight / 2;
			if(nCenterY < 0 || nCenterY > m_parentHeight) {
				m_bPauseVideo = true;	
			}else {
				m_bPauseVideo = false;
			}
			m_textBtn.setVisibility(View.GONE);		
		} catch (Exception ex) {

		}
	}

	public void setPlayVideo(String strUrl,boolean bIsLive,boolean bAutoStart,String strReferer) {
		try {
			// The player stays hidden behind the loading overlay until the render-start event or
			// chk_error reveals it.
			m_loadingView.setVisibility(View.VISIBLE);
			m_player.setVisibility(View.GONE);
			m_bIsLive = bIsLive;				
			m_player.setReferer(strReferer);
			m_player.setVideoSrc(strUrl);
		} catch (Exception ex) {

		}
	}

	public void sendCurVol() {
		try {
			int nVolume = m_player.getCurVolume();
			sendJavascript("setVol(" + nVolume + ")");
		} catch (Exception ex) {

		}
	}

	public void sendCurBright() {
		try {
			WindowManager.LayoutParams lp = m_activity.getWindow()
					.getAttributes();
			// screenBrightness is a 0 to 1 fraction, so 0.75 sends 75. A negative value means no
			// override and reports 50.
			int nPer = (int) (lp.screenBrightness * 100);
			if (lp.screenBrightness < 0)
				nPer = 50;
			sendJavascript("setBright(" + nPer + ")");
		} catch (Exception ex) {

		}
	}

	public void sendJavascript(String strScript) {
		try {
			// Runs the script in the control page by loading it as a javascript: URL.
			String strJavaScript = "javascript:" + strScript;
			m_webView.loadUrl(strJavaScript);

		} catch (Exception ex) {

		}
	}

	public void show(int nWidth, int nHeight) {
		try {				
			setVisibility(View.VISIBLE);
			// The listener's main page is told only on a hidden-to-shown change.
			if(m_bIsShow == false && m_onWebViewCallback != null) {
				m_onWebViewCallback.OnNavigationWeb("javascript:sendPlayerViewStatus('show')");
			}
			m_bIsShow = true;		
		} catch (Exception ex) {

		}
	}

	public void hide() {
		try {
			m_bIsShow = false;
			setControlHide();
			setVisibility(View.GONE);
			m_player.setVisibility(View.GONE);
			m_bBGTransParent = false;
			m_onWebViewCallback.OnNavigationWeb("javascript:sendPlayerViewStatus('hide')");
		} catch (Exception ex) {

		}
	}

	public void setMute(boolean bMute) {
		m_player.setMute(bMute);
	}

	public boolean isShow() {
		return m_bIsShow;
	}

	public boolean isHide() {
		return !m_bIsShow;
	}

	public boolean isMute() {
		return m_player.getIsMute();
	}

	public int getMaxVolume() {
		return m_player.getMaxVolume();
	}

	public int getDuration() {
		try {
			return m_player.getDuration();
		} catch (Exception ex) {

		}
		return 0;
	}

	public int getCurrentPlayTime() {
		try {
			return m_player.getCurrentPosition();
		} catch (Exception ex) {

		}
		return 0;
	}

	public void playVideo(boolean bFull, boolean bAutoStart,int nStartTime) {
		try {	
			if(bAutoStart == false) {
				if(m_bIsLive == false) {
					m_player.seekTo(nStartTime);
				}
				// The large baseline, 18,000,000 ms, makes chk_error's first sample always become
				// the new baseline.
				m_startTime = 30 * 60 * 1000 * 10;
				m_nErrChkCnt = 1;
				mHandler.removeMessages(CHK_ERROR);
				Message message = mHandler.obtainMessage(CHK_ERROR);
				mHandler.sendMessageDelayed(message, 100);
			}			
			// Starts the one-second position loop only if playback is not already running.
			if(m_player.isPlaying() == false) {
				sendSeek();
			}		
			m_player.play();
			setBackgroundColor(0);
		} catch (Exception ex) {

		}
	}

	public void setSeek(int nPos) {
		try {
			// Live streams ignore seeks.
			if(m_bIsLive) return;
			m_player.seekTo(nPos);	
		} catch (Exception ex) {

		}
	}

	public void pauseVideo() {
		try {
			m_timer.removeMessages(SEND_SEEK);
			m_player.pause();	
			if(m_onWebViewCallback != null) {
				m_onWebViewCallback.OnPauseVideo();
			}
		} catch (Exception ex) {

		}
	}

	public void stopVideo() {
		try {
			m_timer.removeMessages(SEND_SEEK);
			mHandler.removeMessages(CHK_ERROR);
			// Resetting the counter and removing CHK_ERROR stops any pending playback check before
			// the player stops.
			m_nErrChkCnt = 0;
			m_player.stop();
			hide();
			
		} catch (Exception ex) {

		}
	}

	public boolean isPlaying() {
		return m_player.isPlaying();
	}

	public int getCurVolume() {
		try {
			return m_player.getCurVolume();
		} catch (Exception ex) {

		}
		return 0;
	}

	public int getCurBright() {
		try {
			WindowManager.LayoutParams lp = m_activity.getWindow()
					.getAttributes();
			int nPer = (int) (lp.screenBrightness * 100);
			if (lp.screenBrightness < 0)
				nPer = 50;
			return nPer;
		} catch (Exception ex) {

		}
		return 0;
	}

	public void setParentLayoutHeight(int nHeight) {
		m_parentHeight = nHeight;
	}

	/**
	 * Clears only the app-pause flag; playback is not resumed here.
	 */
	public void onResume() {
		m_bAppPause = false;
	}

	/**
	 * Pauses playback, hides the controls, restores the creation-time brightness, stops the seek
	 * loop and turns the background black. Setting m_bAppPause makes later buffering and render
	 * events keep the player paused.
	 */
	public void onPause() {
		m_player.onPause();
		setControlHide();
		m_player.pause();
		WindowManager.LayoutParams lp = m_activity.getWindow().getAttributes();
		lp.screenBrightness = m_startBright;
		m_activity.getWindow().setAttributes(lp);
		m_bBGTransParent = false;
		m_bIsShowControl = false;
		m_nErrChkCnt = 0;
		m_timer.removeMessages(SEND_SEEK);
		setBackgroundColor(Color.BLACK);
		m_bAppPause = true;
	}

	/**
	 * Stops the error check and the player, restores brightness, then releases the player and the
	 * WebView; the view should not be used after this.
	 */
	public void onDestroy() {
		mHandler.removeMessages(CHK_ERROR);
		m_nErrChkCnt = 0;
		m_player.stop();
		setControlHide();
		WindowManager.LayoutParams lp = m_activity.getWindow().getAttributes();
		lp.screenBrightness = m_startBright;
		m_activity.getWindow().setAttributes(lp);
		m_player.onDestroy();
		m_webView.destroy();
	}

	public void setCurVol(int nVol) {
		// Clamps to the range 0 to getMaxVolume before applying.
		if (nVol > getMaxVolume()) {
			nVol = getMaxVolume();
		} else if (nVol < 0) {
			nVol = 0;
		}

		m_player.setCurVol(nVol);
		Log.i("aaaa", "vol" + nVol);
		
		// The label is 20% of the view in each dimension, centred horizontally, with its top two
		// label-heights above the bottom. A 1000 by 500 view gives a 200 by 100 label at left 400
		// and top 300.
		int nBtnLeft = getWidth() / 2 - (int)(getWidth() * 0.2) / 2;
		int nBtnTop = getHeight() - (int)(getHeight() * 0.2) * 2;
		int nWidth = (int)(getWidth() * 0.2);
		int nHeight = (int)(getHeight() * 0.2); 
    	
        FrameLayout.LayoutParams param =  (FrameLayout.LayoutParams)m_textBtn.getLayoutParams();
        param.leftMargin = nBtnLeft ;
        param.topMargin = nBtnTop ;
        param.width = nWidth;
        param.height = nHeight;        
        m_textBtn.setVisibility(View.VISIBLE);
        m_textBtn.setLayoutParams(param);
        m_textBtn.setText("음량 : " + nVol);
        // Each change restarts the 500 ms hide delay, so repeated changes keep the label visible.
        mHandler.removeMessages(HIDE_TEXT_BTN);
        Message message = mHandler.obtainMessage(HIDE_TEXT_BTN);
        mHandler.sendMessageDelayed(message, 500);		
	}

	public void setBright(int nBright) {
		// Clamped to the range 20 to 100 before being applied and shown.
		if (nBright < 20)
			nBright = 20;
		if (nBright > 100)
			nBright = 100;
		m_player.setBright(nBright);
		
		int nBtnLeft = getWidth() / 2 - (int)(getWidth() * 0.2) / 2;
		int nBtnTop = getHeight() - (int)(getHeight() * 0.2) * 2;
		int nWidth = (int)(getWidth() * 0.2);
		int nHeight = (int)(getHeight() * 0.2);    	
        FrameLayout.LayoutParams param =  (FrameLayout.LayoutParams)m_textBtn.getLayoutParams();
        param.leftMargin = nBtnLeft ;
        param.topMargin = nBtnTop ;
        param.width = nWidth;
        param.height = nHeight;
        m_textBtn.setVisibility(View.VISIBLE);
        m_textBtn.setLayoutParams(param);
        m_textBtn.setText("밝기: " + nBright);
        mHandler.removeMessages(HIDE_TEXT_BTN);
        Message message = mHandler.obtainMessage(HIDE_TEXT_BTN);
        mHandler.sendMessageDelayed(message, 500);		
	}
	public void setReVolumPer(int nPer) {
		m_player.setReVolumPer(nPer);
	}
	public void setFull(boolean bFull) {
		m_bIsFullVideo = bFull;
	}
}
