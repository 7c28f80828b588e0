/*
 * Hosts a web page of live channels in a WebView and switches between three kinds of playback: the
 * page's own embedded video, a radio stream played by a MediaPlayer while RadioService runs, and
 * another stream shown in a VideoView. The page drives each switch in one of two ways: it
 * navigates to a URL containing "fmlive", which starts the radio, or it calls the WebAppInterface
 * methods exposed as "android". Each switch stops what was playing, swaps the header image through
 * changeImg and reports the new kind through sendLiveKind. sendLiveKind and a one-shot Timer form
 * a loop: each server reply sets the delay in minutes, and the timer's task calls sendLiveKind
 * again. Pausing ends that loop unless radio is playing, and a ringing phone stops both the radio
 * and the timer.
 */
package com.dorvira.android.ytn;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvira.android.ytn.common.RadioService;
import com.dorvira.android.ytn.net.HttpSimpleRequest;
import com.dorvira.android.ytn.videoplayer.LiveController;
import com.dorvira.android.ytn.view.DynamicImageView_16_9;
import com.dorvira.android.ytn.view.DynamicVideoView_16_9;
import com.dorvira.android.ytn.view.ImitateToastDialog;
import com.dorvira.android.ytn.view.LiveFull;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LiveYoutube extends Activity implements OnClickListener {
    private WebJsDialog webJsDialog;
    private ImageButton cancelBtn = null;
    private String str_key;
    private WebView youtubeWebView;
    /**
     * Created on the main thread, so it moves bridge calls from the page onto the UI thread and
     * schedules radio retries there; onDestroy removes any pending retryRadio from it.
     */
    private final Handler webAppHandler = new Handler();
    private MediaPlayer radioPlayer = null;
    private Intent RService;
    private String radioURL;
    private FrameLayout live_area;
    private ImageView iv_live_kind;
    protected DynamicVideoView_16_9 videoView = null;
    protected SurfaceHolder surfaceHolder = null;
    protected MediaPlayer mediaPlayer = null;
    private String etcurl;
    private ProgressBar loading;
    private DynamicImageView_16_9 replaceImg;
    /**
     * Kind sent by sendLiveKind; it is "rad" while radio plays, and onPause and onResume test for
     * that value to keep reporting in the background.
     */
    private String live_kind = "ytn";
    /**
     * Sent along with live_kind: setLiveData sets "1", while radio and the VideoView stream set
     * "2".
     */
    private String pType;
    /**
     * Minutes until the next report; startTimer multiplies it by 60000, and sendLiveKind replaces
     * it with each reply before calling startTimer.
     */
    private double timerInterval = 0.1;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * True only between startTimer and endTimer, so endTimer never cancels a timer that was not
     * started.
     */
    private boolean mTimerStart = false;
    private boolean youtubeFull = false;
    private RelativeLayout rl_live_login;
    private WebView wView;
    private boolean live_login_activate  = false;
    private boolean canOriChange = true;
    private boolean isBackGround = false;
    /**
     * radioErrCnt counts network-error retries of the radio; a numeric reply in sendLiveKind
     * resets it to 0.
     */
    private int loop, radioErrCnt = 0;
    private boolean isYoutubeExist = true;
    private FrameLayout fl_top;
    private boolean adLoading = false;
    private boolean firstEnter = true;
    private String YTNYoutubeLive;
    private String strCountry;
    TelephonyManager mTelMan;
    private TelephonyCallback telephonyCallback;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_youtube);
        webJsDialog = new WebJsDialog(this);
        YTNYoutubeLive = getIntent().getStringExtra("YTNYoutubeLive");

        live_area = (FrameLayout) findViewById(R.id.live_area);

        cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        iv_live_kind = (ImageView) findViewById(R.id.iv_live_kind);

        youtubeWebView = (WebView) findViewById(R.id.youtube_webview);
        replaceImg = (DynamicImageView_16_9) findViewById(R.id.replace_img);
        videoView = (DynamicVideoView_16_9) findViewById(R.id.etc_area);
        loading = (ProgressBar) findViewById(R.id.etc_area_loading);
        fl_top = (FrameLayout) findViewById(R.id.fl_top);

        // JavaScript and DOM storage are needed for the page and for the "android" bridge it
        // calls.
        WebSettings ws = youtubeWebView.getSettings();
        youtubeWebView.setVerticalScrollBarEnabled(false);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);

        // The page calls setLiveData, setLiveDataETC and liveLogin through this name.
        youtubeWebView.addJavascriptInterface(new WebAppInterface(), "android");

        // Every navigation stays in this WebView because the method returns true; a URL containing
        // "fmlive" is not loaded but taken as the radio stream address.
        youtubeWebView.setWebViewClient(
            new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url){

                    if(url.indexOf("fmlive")>-1){
                        radioURL = url;
                        playRadio();
                    }else{
                        view.loadUrl(url);
                    }

                    return true;
                }
            }
        );

        youtubeWebView.setWebChromeClient(new MyChrome());

        // On R and later, READ_PHONE_NUMBERS and READ_PHONE_STATE are requested together under
        // code 103, and on earlier versions READ_PHONE_STATE alone under code 101. If they are
        // already granted, call-state listening starts at once; otherwise
        // onRequestPermissionsResult starts it.
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)==PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_DENIED){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 103);
                }else{
                    getTelCallback();
                }
            }else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                } else {
                    getTelCallback();
                }
            }
        }catch (Exception e) {
            DebugHelper.showError(this, e);
        }

        // live_area stays hidden until a radio or VideoView stream is chosen; playRadio and
        // setLiveDataETC show it.
        youtubeWebView.loadUrl("https://app.broadcaster.example/live_youtube_ci2.php");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        live_area.setVisibility(View.GONE);
    }

    /**
     * On S and later a TelephonyCallback runs on the main executor; on earlier versions
     * mCallListener is used. Both react only to a ringing phone.
     */
    @TargetApi(Build.VERSION_CODES.S)
    private void getTelCallback() {
        mTelMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new MyCallStateListener();
            mTelMan.registerTelephonyCallback(this.getMainExecutor(), telephonyCallback);
        } else {
            mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            mTelMan.getCallState();
        }
    }

    /**
     * A grant starts call-state listening. A denial shows a dialog that cannot be cancelled, and
     * its only button ends the process with System.exit(0), so the screen cannot go on without the
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch(requestCode){
            case 101:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //권한 허용시
                    getTelCallback();
                }else{ //권한 거절시
                    final AlertDialog.Builder denyDialog = new AlertDialog.Builder(this);
                    denyDialog.setMessage("필수권한 부족으로 앱을 종료합니다.");
                    denyDialog.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            }
                    );
                    denyDialog.setCancelable(false);

                    // The dialog is created and shown from a message posted to this thread's
                    // looper, so it appears after this callback has returned.
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            AlertDialog alert = denyDialog.create();
                            // Stretches the single positive button to the full width of the
                            // dialog's button row.
                            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface arg0) {
                                    Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                                    layoutParams.weight = 1.0f;
                                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    positive.setLayoutParams(layoutParams);
                                }
                            });

                            alert.show();
                        }
                    }.sendEmptyMessage(0);
                }
                return;
            }
            case 103:{
                // For code 103, both results must be granted, in the order they were requested:
                // READ_PHONE_NUMBERS, then READ_PHONE_STATE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //권한 허용시
                    getTelCallback();
                }else{ //권한 거절시
                    final AlertDialog.Builder denyDialog = new AlertDialog.Builder(this);
                    denyDialog.setMessage("필수권한 부족으로 앱을 종료합니다.");
                    denyDialog.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            }
                    );
                    denyDialog.setCancelable(false);

                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            AlertDialog alert = denyDialog.create();
                            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface arg0) {
                                    Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                                    layoutParams.weight = 1.0f;
                                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    positive.setLayoutParams(layoutParams);
                                }
                            });

                            alert.show();
                        }
                    }.sendEmptyMessage(0);
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn: // cancel 버튼
                finishYoutubeLive();
                break;

        }
    }

    /**
     * Shared exit path for the cancel button, the back key and the radio error dialog: stops all
     * playback, opens MainActivity and closes this activity.
     */
    private void finishYoutubeLive() {
        stopRadio();
        stopETC();

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void stopETC() {
        videoView.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Kept in a field so onDestroy can remove a pending retry by identity.
     */
    private final Runnable retryRadio = new Runnable() {
        @Override
        public void run() {
            playRadio();
        }
    };

    /**
     * Tears down the current playback and shows live_area with the replacement image. Creating the
     * player is delayed by 300 ms; the null check inside means that if two calls fall within that
     * delay, only the first builds a player.
     */
    private void playRadio() {
        stopRadio();
        stopETC();

        live_area.setVisibility(View.VISIBLE);
        replaceImg.setVisibility(View.VISIBLE);
        canOriChange = false;
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (radioPlayer == null) {
                            // RadioService runs alongside the player; stopRadio stops it when it
                            // finds it running.
                            RService = new Intent(LiveYoutube.this, RadioService.class);
                            startService(RService);

                            RadioListener radioListener = new RadioListener();
                            radioPlayer = new MediaPlayer();
                            // A partial wake lock keeps the CPU running for playback while the
                            // screen is off.
                            radioPlayer.setWakeMode(LiveYoutube.this, PowerManager.PARTIAL_WAKE_LOCK);
                            radioPlayer.setOnPreparedListener(radioListener);
                            radioPlayer.setOnErrorListener(radioListener);
                            radioPlayer.setOnCompletionListener(radioListener);

                            radioPlayer.setDataSource(radioURL);
                            // Preparation is asynchronous: RadioListener.onPrepared starts
                            // playback, and failures go to onError.
                            radioPlayer.prepareAsync();

                            live_kind = "rad";
                            pType = "2";
                            sendLiveKind();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {
            DebugHelper.showError(this, e);
        }
        // The header image changes at once, not after the 300 ms delay.
        changeImg("https://app.broadcaster.example/img/live/tit_radio.png");
    }

    private class RadioListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
        /**
         * Ignores a prepare that completes after stopRadio has cleared radioPlayer.
         */
        public void onPrepared(MediaPlayer mp) {
            if (radioPlayer != null) {
                radioPlayer.start();
            }
        }

        /**
         * Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
         * well.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // 네트워크 오류는 최대 5번까지 재시도
            if((extra == MediaPlayer.MEDIA_ERROR_IO || extra == -1005) && radioErrCnt < 5){
                radioErrCnt++;
                // Retried two seconds later without holding up the main thread.
                webAppHandler.postDelayed(retryRadio, 2000);
                return true;
            }
            // With the player already released by stopRadio, the error is swallowed without a
            // dialog.
            if(radioPlayer == null){
                return true;
            }
            String message = YTNApp.instance.getResources().getString(R.string.err_play_radio);

            // The dialog's OK leaves the screen through finishYoutubeLive.
            ImitateToastDialog dialog = new ImitateToastDialog(LiveYoutube.this, ImitateToastDialog.DialogType.Dialog_Ok,
                    getResources().getString(R.string.info_play_error_title), message);
            dialog.setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishYoutubeLive();
                }
            });
            dialog.showDialog();
            return true;
        }

        /**
         * When the stream ends, playback restarts by rebuilding the player through playRadio.
         */
        public void onCompletion(MediaPlayer mp) {
            try{
                stopRadio();
                playRadio();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases a player on a background thread so release does not block the UI thread; stopRadio
     * passes in each player it has just stopped.
     */
    private class MediaReleaser extends AsyncTask<MediaPlayer, Void, Void> {

        @Override
        protected Void doInBackground(MediaPlayer... player) {
            MediaPlayer mediaPlayer = player[0];
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            return null;
        }
    }

    /**
     * RService is stopped only when a service with RadioService's class name is found running.
     */
    private void stopRadio() {
        if (isServiceRunning("com.dorvira.android.ytn.common.RadioService")) {
            stopService(RService);
        }

        replaceImg.setVisibility(View.GONE);

        try {
            if (radioPlayer!=null) {
                // Listeners are detached before stop so that late prepare or error callbacks
                // cannot restart playback. Clearing the field lets playRadio's null check build a
                // new player.
                radioPlayer.setOnPreparedListener(null);
                radioPlayer.setOnErrorListener(null);
                radioPlayer.stop();
                new MediaReleaser().execute(radioPlayer);
                radioPlayer = null;
            }
        } catch (Exception e) {
            DebugHelper.showError(this, e);
        }
    }

    @Override
    public void onBackPressed() {
        finishYoutubeLive();
    }

    public void initializeYoutube(String key) {

    }

    /**
     * Opens LiveFull on the URL that setLiveDataETC last stored; FLAG_ACTIVITY_SINGLE_TOP reuses
     * LiveFull if it is already on top.
     */
    public void resizeLive(){
        Intent intent = new Intent(this, LiveFull.class);
        intent.putExtra("live_url", etcurl);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The page calls these methods off the UI thread, so each one posts its view work to
     * webAppHandler.
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void setLiveData(String link) {
            canOriChange = true;
            String [] split = link.split("###");
            final String etcurl = split[0];
            final String imgURL = split[1];
            final String liveKind = split[2];
            final String type = split[3];
            loop = 0;
            // Goes back to the page's own embedded player: stops radio and VideoView playback,
            // hides live_area and reports pType "1".
            webAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    live_kind = liveKind;
                    pType = "1";
                    stopRadio();
                    stopETC();
                    live_area.setVisibility(View.GONE);
                    changeImg(imgURL);
                    sendLiveKind();
                }
            });
        }

        @JavascriptInterface
        public void setLiveDataETC(String etcurl, String imgURL, String liveKind) {
            canOriChange = false;
            webAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    live_kind = liveKind;
                    pType = "2";
                    stopRadio();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    live_area.setVisibility(View.VISIBLE);

                    loading.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(etcurl);

                    // After the stream is prepared, playback starts and the spinner hides.
                    final LiveController mediaController = new LiveController(LiveYoutube.this);
                    videoView.setMediaController(mediaController);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            loading.setVisibility(View.GONE);

                            // Relies on LiveController's layout: its child 0 is a row whose child
                            // 0 holds the buttons, and children 1 to 3 of that are hidden.
                            LinearLayout tmp = (LinearLayout) mediaController.getChildAt(0);
                            LinearLayout button = (LinearLayout) tmp.getChildAt(0);
                            View button1 = button.getChildAt(1);
                            View button2 = button.getChildAt(2);
                            View button3 = button.getChildAt(3);

                            button1.setVisibility(View.INVISIBLE);
                            button2.setVisibility(View.INVISIBLE);
                            button3.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Stored in the activity field so resizeLive can pass it to LiveFull.
                    LiveYoutube.this.etcurl = etcurl;
                    changeImg(imgURL);
                    sendLiveKind();
                }
            });
        }

        @JavascriptInterface
        public void liveLogin(String params, final String strURL) {
            webAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    live_login_activate = true;

                    // Both heights are the same sum. For example, 200 + 400 gives 600 for each, so
                    // rl_live_login_target gets height 600 − 600 = 0, and the WebView starts at
                    // 600.
                    int youtubeHeight = fl_top.getHeight() + live_area.getHeight();
                    int clickHeight = fl_top.getHeight() + live_area.getHeight();

                    rl_live_login = new RelativeLayout(LiveYoutube.this);
                    RelativeLayout.LayoutParams ParamsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    rl_live_login.setBackgroundColor(Color.parseColor("#00000000"));
                    rl_live_login.setLayoutParams(ParamsRoot);

                    RelativeLayout rl_live_login_youtube = new RelativeLayout(LiveYoutube.this);
                    RelativeLayout.LayoutParams ParamsYoutube = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, youtubeHeight);

                    rl_live_login_youtube.setBackgroundColor(Color.parseColor("#00000000"));
                    rl_live_login_youtube.setLayoutParams(ParamsYoutube);

                    RelativeLayout rl_live_login_target = new RelativeLayout(LiveYoutube.this);
                    RelativeLayout.LayoutParams ParamsTarget = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, clickHeight - youtubeHeight);
                    ParamsTarget.setMargins(0, youtubeHeight, 0, 0);

                    rl_live_login_target.setBackgroundColor(Color.parseColor("#00000000"));
                    rl_live_login_target.setClickable(true);
                    rl_live_login_target.setLayoutParams(ParamsTarget);

                    FrameLayout rl_live_login_close = new FrameLayout(LiveYoutube.this);
                    FrameLayout.LayoutParams ParamsFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ParamsFrame.gravity = Gravity.RIGHT;
                    ParamsFrame.setMargins(0, clickHeight, 0, 0);
                    rl_live_login_close.setLayoutParams(ParamsFrame);

                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.gravity = Gravity.RIGHT;
                    imgParams.setMargins(0, 36, 36, 0);

                    // Tapping the close icon removes the whole overlay.
                    ImageView img = new ImageView(LiveYoutube.this);
                    img.setImageDrawable(getResources().getDrawable(R.drawable.bt_tab_down));
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewManager)rl_live_login.getParent()).removeView(rl_live_login);
                        }
                    });
                    img.setLayoutParams(imgParams);

                    RelativeLayout.LayoutParams WebParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    WebParams.setMargins(0, clickHeight, 0, 0);

                    // A fresh WebJsDialog replaces the field so that alerts from the login page
                    // are shown by this activity.
                    webJsDialog = new WebJsDialog(LiveYoutube.this);
                    wView = new WebView(LiveYoutube.this);
                    wView.setVerticalScrollBarEnabled(false);

                    wView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    wView.getSettings().setDomStorageEnabled(true);
                    getApplicationContext().getCacheDir().getAbsolutePath();
                    wView.getSettings().setAllowFileAccess(true);
                    wView.getSettings().setJavaScriptEnabled(true);

                    // The login page gets the same "android" bridge as the main page.
                    wView.addJavascriptInterface(new WebAppInterface(), "android");
                    wView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                            resend.sendToTarget();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // A URL containing "liveLoginEnd" ends the login: the main page runs
                            // updateCommentList('add') and the overlay is removed.
                            if (url.contains("liveLoginEnd")) {
                                youtubeWebView.loadUrl("javascript:updateCommentList('add')");
                                ((ViewManager)rl_live_login.getParent()).removeView(rl_live_login);
                                return true;
                            }

                            view.loadUrl(url);
                            return true;
                        }

                    });

                    wView.setWebChromeClient(new WebChromeClient() {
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

                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            return true;
                        }
                    });
                    wView.loadUrl(strURL);
                    wView.setLayoutParams(WebParams);

                    rl_live_login_close.addView(img);
                    // The close icon is added as a child of the login WebView so it moves with it.
                    wView.addView(rl_live_login_close);

                    rl_live_login.addView(rl_live_login_youtube);
                    rl_live_login.addView(rl_live_login_target);
                    rl_live_login.addView(wView);

                    // addContentView layers the overlay above the existing layout.
                    addContentView(rl_live_login, ParamsRoot);
                }
            });
        }
    }

    /**
     * Downloads the image off the UI thread and sets it on iv_live_kind.
     */
    private void changeImg(String strURL) {
        new DownloadImageTask((ImageView) findViewById(R.id.iv_live_kind)).execute(strURL);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * On any failure it returns null, and onPostExecute then clears the image.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Reports live_kind and pType, then schedules the next report. The reply is the number of
     * minutes to wait: anything that is not all digits, such as null, "" or "2.5", becomes "3". A
     * numeric reply also resets radioErrCnt.
     */
    private void sendLiveKind() {
        try{
            String url = YTNApp.instance.getLiveKindURL(3070, live_kind, pType);
            new HttpSimpleRequest(this, new HttpSimpleRequest.OnConnectionListener() {
                @Override
                public void onResponse(String response) {

                    if (response == null || response.equals("") || !Pattern.matches("^[0-9]+$" ,response) ) {
                        response = "3";
                    } else {
                        radioErrCnt = 0;
                    }
                    // Ending the old timer first leaves at most one pending report.
                    endTimer();
                    timerInterval = Double.parseDouble(response);
                    startTimer();

                }
            }).request(url);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new one-shot Timer, and its task calls sendLiveKind on the timer thread.
     * For example, timerInterval 3 gives 3 × 60 × 1000 = 180000 ms.
     */
    public void startTimer(){
        mTimerStart = true;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                sendLiveKind();
            }
        };
        mTimer.schedule(mTask,  (int)(timerInterval*60*1000));
    }

    // 타이머를 제거하는 메서드
    public void endTimer(){
        if(mTimerStart == false){
            return;
        }
        mTimerStart = false;
        // cancel stops the pending task, and purge drops it from the cancelled timer's queue.
        mTimer.cancel();
        mTimer.purge();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!live_kind.equals("rad")) {
            isBackGround = true;
            endTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports at once, and the reply restarts the timer loop.
        if (isBackGround && !live_kind.equals("rad")) {
            sendLiveKind();
            isBackGround = false;
        }
    }

    /**
     * Handles the page's fullscreen video by placing the custom view over the decor view, hiding
     * the system bars and forcing landscape; onHideCustomView restores the saved UI visibility and
     * orientation.
     */
    private class MyChrome extends WebChromeClient {
        private View                             mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout                    mFullscreenContainer;
        private int                              mOriginalOrientation;
        private int                              mOriginalSystemUiVisibility;

        MyChrome() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster bitmap is supplied only while a custom view is showing.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
           ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
           
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            
            // A second show request while one is up hides the current view instead of stacking
            // another.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The UI visibility and orientation are saved before they change so onHideCustomView
            // can restore them.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters both call-state mechanisms. The pending retry is removed before stopRadio so
        // that it cannot build a new player after teardown.
        super.onDestroy();
        if (mTelMan != null) {
            mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
            if (telephonyCallback != null)
                mTelMan.unregisterTelephonyCallback(telephonyCallback);
        }
        webAppHandler.removeCallbacks(retryRadio);
        stopRadio();
        isYoutubeExist = false;
        if (mTimer != null) {
            endTimer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Compares the class name of each running service that ActivityManager returns with the given
     * name.
     */
    public Boolean isServiceRunning(String TARGET_SERVICE_ID) {
        ActivityManager manager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TARGET_SERVICE_ID.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the page's WebView state into the bundle; onRestoreInstanceState restores it into
        // the same WebView.
        youtubeWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        youtubeWebView.restoreState(savedInstanceState);
    }

    /**
     * Used below S: when the phone rings, radio and reporting stop, and nothing in this class
     * restarts them when the call ends.
     */
    PhoneStateListener mCallListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stopRadio();
                endTimer();
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.S)
    public class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stopRadio();
                endTimer();
            }
        }
    }

}
