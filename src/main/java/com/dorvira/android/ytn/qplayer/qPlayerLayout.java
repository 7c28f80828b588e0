/*
 * Hosts a video player view in a FrameLayout over a main WebView and switches it between inline,
 * zoom and full-screen layouts. Page scripts send JSON in two steps. setPlayerProperty fills a
 * pending property set. setPlayerVideo then loads the playlist, copies the pending set into the
 * live one when the change counter moved, and starts playback; it returns early while that counter
 * is still zero. The player view reports its events through m_ctrlCallback, and m_propertyListener
 * reacts to full and zoom changes; both push state to the control page with setPlayer and to the
 * main page with javascript: URLs. Touches go through a custom GestureDetector and a
 * ViewDragHelper, which drag the player, adjust volume or brightness, seek on swipes and snap
 * between the inline and zoom positions.
 */
package com.dorvira.android.ytn.qplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.dorvira.android.ytn.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own layout params are cast to FrameLayout.LayoutParams and rewritten to move and resize it,
 * so the parent must be a FrameLayout. Most methods read m_property, which exists only after
 * initSetting has seen a nonzero size.
 */
public class qPlayerLayout extends FrameLayout{
    private qGestureDetector m_gestureDetector;
    private WebView m_mainWeb=null;

    /**
     * setPlayerProperty sets these from the 'layout' key, or falls back to the default size at
     * 0,0. Inline, zoom, resume and property changes all restore the layout params to this
     * rectangle.
     */
    private int m_layoutWidth,m_layoutHeight; // 원화면의 높이,폭 (js)
    private int m_layoutXPos,m_layoutYPos; // 원화면의 X,Y (js)
    /**
     * Captured once in initSetting from the first nonzero measured size, and never updated
     * afterwards.
     */
    private int m_defLayoutWidth,m_defLayoutHeight; // 원화면의 높이,폭 (기본값)

    /**
     * Display pixel width and height read once in initSetting while portrait is being requested;
     * full mode uses them for the layout height and to centre the 16:9 player.
     */
    private int m_dw,m_dh;
    /**
     * Created over this layout with sensitivity 1.0; its callback lets it capture only the player
     * view.
     */
    private final ViewDragHelper m_DragHelper;
    /**
     * False from the moment a zoom-capable drag is released until the helper reports idle; while
     * false, a tap on the player does not open the controls.
     */
    private boolean m_bDragComplete=true;
    /**
     * Raw screen position of the last ACTION_DOWN seen by onTouchEvent, used to tell a tap from a
     * release more than 30 pixels away.
     */
    private int touchDownPosX;
    private int touchDownPosY;

    private Activity m_activity; // 화면 방향, 윈도우 플래그 제어용
    private boolean m_bPlayStartFlag=false; // 최초 플레이가 시작되었는지 여부
    /**
     * Comes from the video JSON or from the control page. OnPrepareVideo starts playback only when
     * it is set, and setWebScroll does no scroll auto play/pause while it is off.
     */
    private boolean m_bAutoStartFlag=false;
    private qPlayerView m_playerView; // 컨트롤 화면 js 처리할 웹뷰 포함하고 있는 객체
    private String m_defControlUrl="";
    /**
     * m_property is the live set read everywhere. m_propertyNew is written only by
     * setPlayerProperty and copied into m_property when the change counter differs from
     * m_nCurPropertyCnt.
     */
    private qPlayerProperty m_property=null; //화면 관련 property 정보 저장 현재 사용중인
    private qPlayerProperty m_propertyNew=null; // 실제 저장용 ,js 에서 넘어온 property정보에 의해..변경된 실제 사용할 property 가 입력된다.

    private boolean m_bFrameInited=false; // layout 사이즈가 정해진 뒤 한번만 초기화하기 위한 플래그

    /**
     * Target zoom state chosen in onViewReleased; onViewDragStateChanged applies it once settling
     * ends, and setPlayerVideo resets it when new properties take effect.
     */
    private boolean drag_zoom=false;

    /**
     * True once a touch has become a player drag. While it is set, sendSetPlayer sends nothing and
     * taps and swipe seeks are ignored.
     */
    private boolean m_bMovePlayer=false;
    private boolean m_bMoveVolume=false; // 오른쪽 터치시에 음량 조절 비디오 움직임을 방하하기위하여..
    private boolean m_bMoveBright=false; // 왼쪽 터티시에 밝기 조절 비디오 움직임을 방하여 하기 위하여...

    /**
     * Player size as last passed to setPlayerLayout, or interpolated during a vertical drag; every
     * sendSetPlayer call reports these values.
     */
    private int m_playerWidth=0;
    private int m_playerHeight=0;
    /**
     * Raw position of a down that hit a movable player; the drag-direction thresholds in
     * qGestureDetector are measured from here.
     */
    private int m_nTouchPosX=0;
    private int m_nTouchPosY=0;
    // 풀화면 전환 전 위치를 잠시 기억했다가 복원하기 위하여 사용.
    private int m_playerWidth_Old=0;
    private int m_playerHeight_Old=0;
    private int m_nPosX_Old=0;
    private int m_nPosY_Old=0;


    private int m_statusHeight=0;
    private int m_nCurPropertyCnt=0; //property 가 바뀌었을때 바로반영하기 위하여 체크하는 값
    /**
     * Id from the video JSON. When it is non-empty and the video is not live, the current play
     * time is saved on the page under this id before the next video replaces it.
     */
    private String m_htmlid="";
    /**
     * Start offset from the video JSON, forced to 0 for live streams and passed to every playVideo
     * call.
     */
    private int m_startPlayTime=0;

    private boolean m_bMoveHor=false; // 수평 방향 이동 중인지 여부
    private boolean m_bMoveVer=false; // TRANSABLE 일때 수직 모션일때만 뷰를 움직이게 하기 위하여 필요.

    private boolean m_bPrepareFinish=false; // 동영상이 준비되어 있는지를 check
    private boolean m_bOnlyFull=false; // only 풀 모드 여부
    private boolean m_bAppPause=false; // 스크롤 오토 pause를 하기 위하여 앱이 들어왔는지 나갔는지를 체크.

    public boolean m_bScreenHold=false; // full 상태에서 방향을 바꾸지 못하게 하기 위하여....

    private String m_propertyJSON; // controlview 에 전송해줄 property jsonstring;
    /**
     * Both strings are JSON objects and are merged by dropping the closing brace of the first and
     * the opening brace of the second: {"a":1} and {"b":2} become {"a":1,"b":2}. Both must be set
     * before a merge runs.
     */
    private String m_videoJSON;

    /**
     * Divides the player duration before it is sent to the control page: with 1000, a duration of
     * 125000 is reported as 125. setPlayerVideo also copies it into the player view.
     */
    private int m_nDivDuration=1000;

    private OnChangeStyleListener m_onChangeStyleListener=null;
    /**
     * Tells the host about drags, full, zoom and screen-hold changes; each call happens only when
     * a listener is set.
     */
    public interface OnChangeStyleListener {
        void OnDragPlayer(int stx,int sty,int dx,int dy);
        void OnIsFull(boolean isFull);
        void OnIsZoom(boolean isZoom);
        void OnDragEnd(int posX,int posY,boolean isZoom);
        void OnScreenHold(boolean bScreenHold);
    }

    public void setOnChangeStyleListener(OnChangeStyleListener listener){
        m_onChangeStyleListener=listener;
    }



    /**
     * Passes raw callback strings from the control page, received through OnCallBack, on to the
     * host.
     */
    public interface OnControlCallback{
        void OnCallbackString(String callbackString);
    }
    public OnControlCallback m_onCallbackString=null;
    public void setOnControlCallback(OnControlCallback listener){
        m_onCallbackString=listener;
    }





    /**
     * Registered only on m_property, in initSetting, so full and zoom changes of the live set
     * reach the activity window and both pages.
     */
    qPlayerProperty.OnPropertyListener m_propertyListener=new qPlayerProperty.OnPropertyListener() {
        @Override
        public void OnFullVideo(boolean bFull) {

            try {
                m_playerView.setFull(bFull);
                // Entering full hides the status bar unless the full settings keep it, and
                // switches to landscape only when vertical full is set. Leaving full restores the
                // flag and returns to portrait unless the video is full-only.
                if(bFull==true) {
                    if (!m_property.isShowStatus_FULL())
                        m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if(m_property.isVerticalFull())
                    {
                        m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
                else {
                    if (!m_property.isShowStatus_FULL())
                        m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if( m_bOnlyFull == false )
                        m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // The host listener and the main page hear the new style only while the player
                // view is showing; the page receives it through sendPlayerViewStatus.
                if(m_playerView.isShow()){
                    if(m_onChangeStyleListener!=null) m_onChangeStyleListener.OnIsFull(bFull);
                    String scri="javascript:sendPlayerViewStatus('"+m_property.getPlayerStyle()+"')";
                    m_ctrlCallback.OnNavigationWeb(scri);
                }
            }catch (Exception e){

            }


        }

        @Override
        public void OnIsZoom(boolean bZoom) {
            // Sends the same notifications as the full case, plus a setPlayer call so the control
            // page learns the current size.
            if(m_playerView.isShow()){
                if(m_onChangeStyleListener!=null) m_onChangeStyleListener.OnIsZoom(bZoom);
                if(m_playerView.isShow())
                {
                    String scri = "javascript:sendPlayerViewStatus('" + m_property.getPlayerStyle()+"')";
                    m_ctrlCallback.OnNavigationWeb(scri);
                }
                sendSetPlayer(m_playerWidth,m_playerHeight);
            }

        }
    };


    /**
     * Receives every event from the player view: prepare, completion, play, pause, control load
     * and show, and playlist moves. Other methods here also call it directly to load javascript:
     * URLs in the main web view through OnNavigationWeb.
     */
    qPlayerView.OnWebViewCallback m_ctrlCallback=new qPlayerView.OnWebViewCallback() {
        @Override
        public void OnPrepareVideo() {

            m_playerView.setParentLayoutHeight(getHeight());

            // Playback starts here only with autoplay. The second argument tells playVideo whether
            // a start already happened, and the flag is set afterwards so later calls pass true.
            if(m_bAutoStartFlag==true) {
                m_playerView.playVideo(true,m_bPlayStartFlag,m_startPlayTime);
                m_bPlayStartFlag=true;

            }

            sendSetPlayer(m_playerWidth,m_playerHeight);
            // Set after the first setPlayer; setWebScroll and OnControlLoadFinish check it before
            // acting on the video.
            m_bPrepareFinish=true;

            // A full-only video goes straight to landscape full as soon as it is prepared.
            if( m_bOnlyFull == true )
            {
                m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setFullVideo(true);
            }


        }
        // 동영상 end 일때..
        @Override
        public void OnCompletionVideo() {

            m_playerView.pauseVideo();

            sendSetPlayer(m_playerWidth,m_playerHeight);
            m_playerView.sendJavascript("completionVideo()");


            // Searches forward from the entry after the current one for the next non-empty source.
            // With sources [a,'',c] and index 0, entry 1 is skipped and entry 2 plays.
            int nn2=m_playListIdx+1;
            m_playListIdx=-1;
            while(nn2<m_srcUrlList.size()) {
                if(!(m_srcUrlList.get(nn2).equals("")))
                {
                    m_playListIdx=nn2;
                    break;
                }

                nn2++;
            }
            // When no entry is left, the index is parked on m_replaynum and the replay flag is
            // set, so the next OnPlayVideo restarts the list from that entry.
            if(m_playListIdx<0) {
                m_playListIdx=m_replaynum;
                m_bReplayFlag=true;
                return;
            }
            // m_ctrlUrlList is filled alongside m_srcUrlList, so the same index is valid in both.
            // An empty control URL falls back to the one given to setDefControlUrl.
            if(!(m_ctrlUrlList.get(m_playListIdx).equals("")))
                m_playerView.setControlUrl(m_ctrlUrlList.get(m_playListIdx));
            else
                m_playerView.setControlUrl(m_defControlUrl);//컨트롤 url 이 없으면 기본 지정된 컨트롤 url을 설정


            setPlayVideo(m_srcUrlList.get(m_playListIdx));

        }

        // 풀화면으로 변경 되었을때...
        @Override
        public void OnFullVideo() {
            setFullVideo(true);
        }
        // 플레이어를 줌 모드로 바꿀때...
        @Override
        public void OnSmallVideo() {
            // Zoom is refused for full-only videos. Otherwise the main web view is made
            // transparent and removed from layout until setInlineVideo or setCloseVideo shows it
            // again.
            if(m_bOnlyFull==true) return;
            setZoomVideo();
            m_mainWeb.setAlpha(0.0f);
            m_mainWeb.setVisibility(View.GONE);
        }
        // 플레이어를 인라인 모드로 바꿀때...
        @Override
        public void OnInlineVideo() {
            // For a full-only video, leaving full closes the player. While the screen is held, the
            // request is ignored.
            if(m_bOnlyFull==true) {
                setCloseVideo();
                return;
            }
            if(m_bScreenHold==true) return;

            setInlineVideo();

        }
        // 컨트롤에서 발생한 스크립트 관련일때 처리...
        @Override
        public void OnScriptCallback(String s) {

            // Looks up the script mapped to this control event in the live property set. It runs
            // that script in the main web view, hiding the controls first unless the current mode
            // holds them.
            String scri=m_property.getScript(s);
            if(scri=="") return;
                if(m_property.getControlViewHold(m_playerView.isPlaying())==false)
                    m_playerView.setControlHide();

            if(m_mainWeb!=null)
            {
                m_mainWeb.loadUrl(scri);
            }
        }

        @Override
        public void OnCloseVideo() {
            setCloseVideo();
        }

        @Override
        public void OnNavigationWeb(String s) {
            if(m_mainWeb!=null)
            {
                m_mainWeb.loadUrl(s);
            }
        }

        @Override
        public void OnScreenHold(boolean bHold) {
            // The host hears the change before the flag is stored. While held, OnInlineVideo does
            // nothing and a freshly loaded control page receives setScreenHold(1).
            if(m_onChangeStyleListener!=null) m_onChangeStyleListener.OnScreenHold(bHold);
            m_bScreenHold=bHold;
        }

        // 플레이어의 소스 url 을 넘기기위하여...
        @Override
        public void OnSetVideoSrc(String s) {
            // The control page can start a new video with the same JSON that setPlayerVideo
            // accepts.
            setPlayerVideo(s);
        }

        @Override
        public void OnSetControlHide() {

            // A hide request takes effect only when the current mode does not hold the controls
            // for the current play state.
            if(m_property.getControlViewHold(m_playerView.isPlaying())==false)
                m_playerView.setControlHide();

        }

        @Override
        public void OnSetControlShow(int nHideTime) {
            if(m_property.isMenuAble())
                m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
        }

        @Override
        public void OnPauseVideo() {
            // Controls held on pause are shown again for the timed interval, if menus are enabled.
            if(m_property.getControlViewHold_Pause()==true) {
                if(m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }
            sendSetPlayer(m_playerWidth,m_playerHeight);
        }

        @Override
        public void OnPlayVideo(boolean bAutoPlay) {

            // After the list has ended, play restarts from m_replaynum. The search includes that
            // entry itself, so with replaynum 0 and sources [a,b], entry a plays again.
            if( m_bReplayFlag == true)
            {
                m_bReplayFlag = false;
                int nn2=m_playListIdx;
                m_playListIdx=-1;
                while(nn2<m_srcUrlList.size()) {
                    if(!(m_srcUrlList.get(nn2).equals("")))
                    {
                        m_playListIdx=nn2;
                        break;
                    }

                    nn2++;
                }

                // If no playable entry exists from replaynum onwards, nothing starts; the replay
                // flag is already cleared.
                if( m_playListIdx < 0 )
                {
                    return;
                }

                if(!(m_ctrlUrlList.get(m_playListIdx).equals("")))
                    m_playerView.setControlUrl(m_ctrlUrlList.get(m_playListIdx));
                else
                    m_playerView.setControlUrl(m_defControlUrl);// 컨트롤 url 이 없으면 기본 지정된 컨트롤 url 을 설정

                setPlayVideo(m_srcUrlList.get(m_playListIdx));

                return;
            }


            // Normal play passes the start time; after this call, later plays are marked as
            // resumes.
            m_playerView.playVideo(true,m_bPlayStartFlag,m_startPlayTime);
            m_bPlayStartFlag=true;
            // 컨트롤 hide 처리를 하고 play 처리...
            if(m_property.getControlViewHold(m_playerView.isPlaying())==true)
            {
                if(m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }
            else
            {
                if(bAutoPlay==true)
                    m_playerView.setControlHide();
                else {
                    if (m_property.isMenuAble())
                        m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
                }
            }
            sendSetPlayer(m_playerWidth,m_playerHeight);
        }

        @Override
        public void OnControlLoadFinish() {

            // 컨트롤러 로딩이 완료되면 초기에 필요한 값들과 비디오상태를 넘겨준다.
            String ss=m_propertyJSON.substring(0,m_propertyJSON.length()-1)+","+
                    m_videoJSON.substring(1,m_videoJSON.length());

            // The merged property and video JSON goes to the control page in one setupVideo call.
            // The current player state and the screen-hold flag follow it.
            sendSetupPlayer(ss);


            // Controls are shown here only if the video is already prepared and the mode holds
            // them.
            if(m_bPrepareFinish==true && m_property.getControlViewHold(m_playerView.isPlaying())==true)
            {
                if(m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }
            sendSetPlayer(m_playerWidth,m_playerHeight);
            if(m_bScreenHold==true) m_playerView.sendJavascript("setScreenHold(1)");
            else m_playerView.sendJavascript("setScreenHold(0)");


        }
        // 플레이어 컨트롤 화면이 보여질때
        @Override
        public void OnControlShow() {
            sendSetPlayer(m_playerWidth,m_playerHeight);
        }
        // 플레이어 컨트롤 화면이 Hide 될때
        @Override
        public void OnControlHide() {
            sendSetPlayer(m_playerWidth,m_playerHeight);
        }
        // 컨트롤 등에서 Autoplay 변경을 시킬때..
        @Override
        public void OnSetAutoStart(boolean bAutoStart) {
            // Affects the next OnPrepareVideo and the scroll auto play in setWebScroll; a video
            // that is already running is not started or stopped.
            m_bAutoStartFlag=bAutoStart;
        }

        @Override
        public void OnMute() {
            sendSetPlayer(m_playerWidth,m_playerHeight);
        }

        @Override
        public void OnNextPlay() { // 다음 비디오를 플레이한다.

            // Uses the same forward search as completion, but with no later entry it returns and
            // leaves m_playListIdx at -1. A following OnPrevPlay then starts from the last entry.
            int nn2=m_playListIdx+1;

            m_playListIdx=-1;
            while(nn2<m_srcUrlList.size())
            {
                if(!(m_srcUrlList.get(nn2).equals("")))
                {
                    m_playListIdx=nn2;
                    break;
                }

                nn2++;
            }

            if(m_playListIdx<0) return;
            if(!(m_ctrlUrlList.get(m_playListIdx).equals("")))
                m_playerView.setControlUrl(m_ctrlUrlList.get(m_playListIdx));
            else
                m_playerView.setControlUrl(m_defControlUrl);/// 컨트롤 url 이 없으면 기본 지정된 컨트롤 url을 설정
            setPlayVideo(m_srcUrlList.get(m_playListIdx));
        }

        @Override
        public void OnPrevPlay() {

            // Searches backward for a non-empty source and wraps only from index 0 or -1. With
            // [a,'',''] at index 0, it walks 2, 1, 0 and plays a again.
            int nn2=m_playListIdx-1;
            if(nn2<0)
                nn2=m_srcUrlList.size()-1;
            m_playListIdx=-1;
            while(nn2>=0)
            {
                if(!(m_srcUrlList.get(nn2).equals("")))
                {
                    m_playListIdx=nn2;
                    break;
                }
                nn2--;
            }
            if(m_playListIdx<0) return;

            if(!(m_ctrlUrlList.get(m_playListIdx).equals("")))
                m_playerView.setControlUrl(m_ctrlUrlList.get(m_playListIdx));
            else
                m_playerView.setControlUrl(m_defControlUrl);// 컨트롤 url 이 없으면 기본 지정된 컨트롤 url을 설정
            setPlayVideo(m_srcUrlList.get(m_playListIdx));
        }

        @Override
        public void OnCallBack(String szCallbackString) {
            if(m_onCallbackString != null)
                m_onCallbackString.OnCallbackString(szCallbackString);
        }
    };

    /**
     * Set when a fling did a seek. The next event that reaches qGestureDetector clears it and is
     * swallowed, and until then onTouchEvent does not treat a release as a tap.
     */
    private boolean m_bSwipeSeek=false;
    /**
     * Step added or subtracted by a swipe seek; the video JSON replaces it. At 0 the swipe still
     * counts as a seek but the position stays.
     */
    private int m_swipeSeekTime=5000;

    private int m_replaynum=0; // 반복 재생 시 시작할 play list idx
    /**
     * Set when the last entry has finished. The next OnPlayVideo restarts from m_replaynum instead
     * of resuming, and setPlayerVideo clears the flag.
     */
    private boolean m_bReplayFlag=false;

    private ArrayList<String> m_ctrlUrlList=new ArrayList<String>();
    public void setAppScheme(String scheme)
    {
        m_playerView.setAppScheme(scheme);
    }

    private ArrayList<String> m_srcUrlList=new ArrayList<String>(); // src Url list
    /**
     * -1 means no current entry. Forward searches start at index+1, so from -1 they begin at entry
     * 0.
     */
    private int m_playListIdx=-1; // 현재 플레이 idx

    public void setDefControlUrl(String szControlUrl)
    {
        m_defControlUrl=szControlUrl;
    }

    /**
     * The context must be an Activity, because it is cast here and later used for window flags and
     * orientation. The player view is created hidden and added as the first child. The property
     * sets do not exist yet; initSetting creates them.
     */
    public qPlayerLayout(Context context,AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        m_playerView=new qPlayerView(context,attrs,defStyle);
        m_playerView.setOnWebViewCallback(m_ctrlCallback);

        addView(m_playerView);

        setBackgroundColor(Color.TRANSPARENT);

        m_activity=(Activity) context;

        m_playerView.hide();

        m_gestureDetector=new qGestureDetector(context,new GestureListener());
        m_DragHelper=ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        m_statusHeight=getStatusBarHeight();
    }
    /**
     * Chains to the three-argument constructor with no attributes and style 0.
     */
    public qPlayerLayout(Context context){
        this(context,null);
    }
    public qPlayerLayout(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 회전시 사이즈의 변경이 있을때 이벤트를 받을수 없기 때문에 focuschange 시
        // layout 을 초기화 하는 부분을 추가하였다.
        initSetting();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 사이즈가 정해졌을때 layout 을 초기화 한다.
        initSetting();
    }
    // layout 사이즈를 기준으로 property 와 기본 layout 크기를 초기화 한다.
    private void initSetting(){
        // getwidth getheight 가 0인 경우가 있어서 값이 있을때만 초기화 한다.
        if(m_bFrameInited==true) return;
        // A zero width or height leaves the view uninitialized until a later focus or size change.
        // After that the flag makes every call return at once, so the first measured size, for
        // example 1080x600, stays the frame size.
        if(getWidth()<=0 || getHeight()<=0)
            return;
        m_bFrameInited=true;

        // Both property sets start with the same frame size, but only m_property gets the
        // listener.
        m_property=new qPlayerProperty(getWidth(),getHeight());
        m_propertyNew=new qPlayerProperty(getWidth(),getHeight());
        m_property.setOnPropertyListener(m_propertyListener); //만약 propertychange 의 이벤트가 발생했을경우
        DisplayMetrics dm=new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_dw=dm.widthPixels;
        m_dh=dm.heightPixels;
        // Portrait is requested on the first layout, before the default layout size is recorded.
        m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_defLayoutWidth=getWidth();
        m_defLayoutHeight=getHeight();
    }
    // 메인으로 부터 얻은 webview 를 셋팅한다
    public void setMainWebView(WebView webview){
        // Must be set before zoom, inline or close run, since those use it directly; only the
        // navigation, script and referer paths check it for null.
        m_mainWeb=webview;
    }

    // 자식인 controlview 의 위치 잡아서 실제 사이즈를 결정
    private void setPlayerLayout(int nPosX,int nPosY, int nWidth,int nHeight){
        try{
            // A width equal to this layout's width is reduced by one, so 1080 becomes 1079. The
            // stored size is what sendSetPlayer reports and what the drag clamps use.
            if(getWidth()==nWidth) nWidth--;

            m_playerWidth=nWidth;
            m_playerHeight=nHeight;

            m_playerView.setControlLayout(nPosX, nPosY, nWidth, nHeight);

        }catch (Exception e){}
    }
    // 풀화면 스위치 할때 ..
    public void setFullVideo(boolean nonotifycontroll){
        try {

            if (m_playerView.isHide()) return;

            // 기존 사이즈들을 잠시 저장 해두고 풀화면에서 돌아올때 복원할 수 있도록 한다.
            if( m_property.isFull() == false )
            {
                // Geometry is saved only when entering full from a non-full state, so repeated
                // full calls keep the pre-full geometry that setResumePlayerPos restores.
                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) m_playerView.getLayoutParams();
                m_nPosX_Old=layoutParams.leftMargin;
                m_nPosY_Old=layoutParams.topMargin;
                m_playerWidth_Old=m_playerWidth;
                m_playerHeight_Old=m_playerHeight;
            }
            m_property.setIsFull(true);


            if(m_property.getControlViewHold(m_playerView.isPlaying())==false)
                m_playerView.setControlHide();
            else{
                if(m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }


            setBackgroundColor(Color.BLACK);


            if(nonotifycontroll) {
                m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                if (m_property.isShowStatus_FULL()) {
                    // With the status bar kept, the height is the portrait-measured display width
                    // minus the status bar, since that width is the landscape height. For example,
                    // m_dw 1080 and a status bar of 63 give 1017.
                    layoutParams.height = m_dw - m_statusHeight;
                }

                setLayoutParams(layoutParams);


                setPlayerLayout(0, 0, layoutParams.width, layoutParams.height);
            }
            else {
                m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                if (m_property.isShowStatus_FULL()) {
                    // Portrait full uses the display height minus the status bar instead.
                    layoutParams.height = m_dh - m_statusHeight;
                }

                setLayoutParams(layoutParams);

                // 세로 화면에서는 16:9 비율로 화면 가운데에 배치한다.
                int nWidth = getWidth();
                // A 1080-wide layout gets a player 607 high (1080*9/16 with integer division),
                // placed (m_dh-607)/2 pixels from the top.
                int nHeight = nWidth * 9 / 16;
                setPlayerLayout(0, (m_dh - nHeight) / 2, nWidth, nHeight);
            }


            if (m_property.getControlViewHold(m_playerView.isPlaying()) == false)
                m_playerView.setControlOnePosition();


            sendSetPlayer(m_playerWidth, m_playerHeight);
        }catch (Exception e){

        }
    }
    // 인라인사이즈로 리셋한다..
    // 원래 정보를 가지고 있고.. 그 사이즈에 맞게 인라인으로 바꾸어애 하기 위함.
    public void setInlineVideo(){
        try {
            if (m_playerView.isHide()) return;
            // 줌 모드에서 가린 메인 웹뷰를 다시 보인다.
            m_mainWeb.setAlpha(1.0f);
            m_mainWeb.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // The layout returns to the 'layout' rectangle from setPlayerProperty, and the full and
        // zoom flags are both cleared before the player is repositioned.
        layoutParams.width = m_layoutWidth;
        layoutParams.height = m_layoutHeight;
        layoutParams.leftMargin = m_layoutXPos;
        layoutParams.topMargin = m_layoutYPos;
        setLayoutParams(layoutParams);

        setBackgroundColor(Color.TRANSPARENT);


        m_property.setIsFull(false);
        m_property.setIsZoom(false);
        if (m_property.getControlViewHold(m_playerView.isPlaying()) == false)
            m_playerView.setControlHide();
        else {
            if (m_property.isMenuAble())
                m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
        }

        // The player goes to the inline rectangle of the live property set.
        setPlayerLayout(m_property.getPosX(), m_property.getPosY(), m_property.getWidth(), m_property.getHeight());

        // A paused video whose controls are held on pause keeps them visible; otherwise the
        // control position is refreshed.
        if (m_playerView.isPlaying() == false && m_property.getControlViewHold_Pause() == true) {
            if (m_property.isMenuAble())
                m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
        } else {
            if (m_property.isMenuAble())
                m_playerView.setControlOnePosition();
        }


        sendSetPlayer(m_playerWidth, m_playerHeight);
        }catch (Exception e){

        }
    }
    // 줌 사이즈로 세팅한다.원래 정보를 가지고 있고 그 사이즈에 맞게 줌으로 바꾸어야 하기 위함.
    public void setZoomVideo(){
        try {

            // A non-zoomable property set returns before anything changes. The layout is reset to
            // the 'layout' rectangle before the drag-mode check, so a non-ZOOM drag mode returns
            // with that reset done but without entering zoom.
            if(m_property.isZoomAble()==false) return;
            if (m_playerView.isHide()) return;

            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) getLayoutParams();

            layoutParams.width=m_layoutWidth;
            layoutParams.height=m_layoutHeight;
            layoutParams.leftMargin=m_layoutXPos;
            layoutParams.topMargin=m_layoutYPos;

            setLayoutParams(layoutParams);

            if (m_property.getDragMode() != qPlayerProperty.DRAG_MODE.ZOOM) return;


            setBackgroundColor(Color.TRANSPARENT);


            m_property.setIsFull(false);
            m_property.setIsZoom(true);


            if (m_property.getControlViewHold(m_playerView.isPlaying()) == false)
                m_playerView.setControlHide();
            else {
                if (m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }
            setPlayerLayout(m_property.getPosX_ZOOM(), m_property.getPosY_ZOOM(), m_property.getWidth_ZOOM(), m_property.getHeight_ZOOM());
            if (m_playerView.isPlaying() == false && m_property.getControlViewHold_Pause() == true) {
                if (m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            } else {
                if (m_property.isMenuAble())
                    m_playerView.setControlOnePosition();
            }



            sendSetPlayer(m_playerWidth, m_playerHeight);
        }catch (Exception e)
        {

        }
    }
    // zoom 상태 여부 체크용
    public boolean isZoom()
    {
        // Reads the live set, so it needs initSetting to have run.
        return m_property.isZoom();
    }

    // 풀화면 상태에서 이전 위치와 크기로 복원한다.
    public void setResumePlayerPos(){
        try {

        // Acts only while full. It restores the layout to the 'layout' rectangle and the player to
        // the geometry saved by setFullVideo, and leaves the zoom flag as it was.
        if (m_playerView.isHide()) return;
        if(m_property.isFull()==false) return;


            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.width = m_layoutWidth;
            layoutParams.height = m_layoutHeight;
            layoutParams.leftMargin = m_layoutXPos;
            layoutParams.topMargin = m_layoutYPos;
            setLayoutParams(layoutParams);

            setBackgroundColor(Color.TRANSPARENT);

            m_property.setIsFull(false);
            if (m_property.getControlViewHold(m_playerView.isPlaying()) == false)
                m_playerView.setControlHide();
            else {
                if (m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            }

            setPlayerLayout(m_nPosX_Old, m_nPosY_Old, m_playerWidth_Old, m_playerHeight_Old);
            if (m_playerView.isPlaying() == false && m_property.getControlViewHold_Pause() == true) {
                if (m_property.isMenuAble())
                    m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
            } else {
                if (m_property.isMenuAble())
                    m_playerView.setControlOnePosition();
            }
            sendSetPlayer(m_playerWidth, m_playerHeight);
        }catch (Exception e){

        }
    }
    // 받은 json 을 parsing 하여 propertyNew 에 설정한다.
    public void setPlayerProperty(String aString){
        try {
            // Expects an object whose values are all objects, keyed 'layout', 'default', 'zoom',
            // 'scroll' or 'full'. Other keys are parsed and ignored. Invalid JSON throws before
            // anything changes, and a non-object value throws JSONException and stops the parse.
            JSONObject jsonObject = new JSONObject(aString);

            m_property.setPropertyChangeCnt(); // property 변경 횟수 증가
            m_propertyJSON=aString;
            Iterator<String> it=jsonObject.keys();


            // The pending set is reset and the layout falls back to the default size at 0,0, so
            // keys missing from this JSON do not carry over from the previous one.
            m_propertyNew.init();
            m_layoutWidth=m_defLayoutWidth;
            m_layoutHeight=m_defLayoutHeight;
            m_layoutXPos=0;
            m_layoutYPos=0;
            // Two passes are needed. The first pass finds 'layout', reading it with the live frame
            // size. The second pass reads every other key with the new frame size, whatever order
            // the keys come in.
            while (it.hasNext()) {
                String skey = String.valueOf(it.next());
                JSONObject pJsonObj=jsonObject.getJSONObject(skey);
                parserJson jj=new parserJson(m_property.getFrameWidth(),m_property.getFrameHeight());
                jj.setJson(pJsonObj);
                if(skey.equals("layout"))
                {
                    m_layoutWidth=jj.w;
                    m_layoutHeight=jj.h;
                    m_layoutXPos=jj.x;
                    m_layoutYPos=jj.y;
                }
            }
            m_propertyNew.setFrameSize(m_layoutWidth,m_layoutHeight);
            it=jsonObject.keys();
            while (it.hasNext()) {
                String skey = String.valueOf(it.next());
                JSONObject pJsonObj=jsonObject.getJSONObject(skey);
                parserJson jj=new parserJson(m_propertyNew.getFrameWidth(),m_propertyNew.getFrameHeight());
                jj.setJson(pJsonObj);
                if(skey.equals("default"))
                {
                    m_propertyNew.setPositionMode(jj.XMODE,jj.YMODE,jj.WMODE,jj.HMODE,jj.MMODE);
                    m_propertyNew.setDragMode(jj.drag_mode);
                    m_propertyNew.setPlayerPosition(jj.x,jj.y,jj.w,jj.h);
                    m_propertyNew.setLimitPos(jj.limitRect.left,jj.limitRect.top,jj.limitRect.right,jj.limitRect.bottom);
                    m_propertyNew.setControlViewHold(jj.isControlViewHold,jj.isControlViewHold_Pause);
                    m_propertyNew.setSwipeSeek(jj.swipeSeek);
                }
                else if(skey.equals("zoom"))
                {
                    m_propertyNew.setPositionMode_ZOOM(jj.XMODE,jj.YMODE,jj.WMODE,jj.HMODE,jj.MMODE);
                    m_propertyNew.setDragZoom(jj.drag_mode,jj.drag_type,jj.x,jj.y,jj.w,jj.h);
                    m_propertyNew.setReturnArea(jj.returnArea.left,jj.returnArea.top,jj.returnArea.right,jj.returnArea.bottom);
                    m_propertyNew.setControlViewHold_ZOOM(jj.isControlViewHold,jj.isControlViewHold_Pause);
                    m_propertyNew.setSwipeSeek_ZOOM(jj.swipeSeek);
                }
                else if(skey.equals("scroll"))
                {
                    m_propertyNew.setAttach(jj.isAttach);
                    m_propertyNew.setLimitPos_ATTACH(jj.limitRect.left,jj.limitRect.top,jj.limitRect.right,jj.limitRect.bottom);
                    m_propertyNew.setScrollPosX(jj.x);
                    m_propertyNew.setScrollPosY(jj.y);
                    m_propertyNew.setAutoPause(jj.autopause);
                }
                else if(skey.equals("full"))
                {
                    m_propertyNew.setFullMode(jj.showStatusBar,jj.MMODE);
                    m_propertyNew.setControlViewHold_FULL(jj.isControlViewHold,jj.isControlViewHold_Pause);
                    m_propertyNew.setSwipeSeek_FULL(jj.swipeSeek);
                    m_propertyNew.setIsVerticalFull(jj.isVerticalfull);
                }
            }
        }catch (JSONException e){

        }


    }
    // property 가 바뀌었는지 체크해서 바뀐 것이면 layout 에 반영해주기 위하여...
    public void setPlayerPropertyChange()
    {
        // Applies pending properties only if setPlayerProperty ran since the last apply. Unlike
        // setPlayerVideo, it keeps the current full and zoom state and the page scroll offsets,
        // then resends setup to the control page.
        if(m_nCurPropertyCnt!=m_property.getPropertyChangeCnt() )
        {
            boolean bFull=m_property.isFull();
            boolean bZoom=m_property.isZoom();
            int webScrollPosX=m_property.getWebScrollPosX();
            int webScrollPosY=m_property.getWebScrollPosY();
            //property change 일때.. 변경되겠다..
            m_nCurPropertyCnt=m_property.getPropertyChangeCnt();


            // copy overwrites the live values, so the state captured above is written back
            // straight after.
            m_property.copy(m_propertyNew);

            m_property.setZoomFull(bZoom,bFull);
            m_property.setWebScrollPosX(webScrollPosX);
            m_property.setWebScrollPosY(webScrollPosY);

            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.gravity= Gravity.TOP;
            layoutParams.width=m_layoutWidth;
            layoutParams.height=m_layoutHeight;
            layoutParams.leftMargin=m_layoutXPos;
            layoutParams.topMargin=m_layoutYPos;
            setLayoutParams(layoutParams);
            setPlayerLayout(m_property.getPosX(),m_property.getPosY(),m_property.getWidth(),m_property.getHeight());
            // Uses the same brace-trimming merge as OnControlLoadFinish, so a video JSON must
            // already have been received.
            String sss=m_propertyJSON.substring(0,m_propertyJSON.length()-1)+","+
                    m_videoJSON.substring(1,m_videoJSON.length());
            sendSetupPlayer(sss);
        }
    }
    // 받은 json 을 parsing 하여 video view 에 셋팅하고 플레이시킨다.
    public void setPlayerVideo(String aString){

        // Does nothing until setPlayerProperty has raised the change count from zero.
        if(m_property.getPropertyChangeCnt()==0) return;
        m_videoJSON=aString;
        try {

            // Before the switch, the position of the current non-live video is saved on the page
            // under its id. Of 60000, a time of 12000 saves 12000, while 3000 or 57000 save 0.
            if(m_htmlid.equals("")==false && m_property.isLive()==false) //라이브를 아닌 경우에만..
            {

                int nCurTime=m_playerView.getCurrentPlayTime();
                int nDur=m_playerView.getDuration();

                String sss="";
                // 플레이타임을 저장해둔다. 다음에 실행 시킬때 진행되었던 플레이 시간부터 하기 위함
                // 현재 시간이 5초 이하이거나 남은 시간이 5초 미만이면 0 으로 저장
                if(nCurTime>5000 && nDur-nCurTime>=5000)
                {
                    sss="javascript:setPlayTime('"+escapeJsString(m_htmlid)+"','"+nCurTime+"')";
                    m_ctrlCallback.OnNavigationWeb(sss);
                }
                else
                {
                    sss="javascript:setPlayTime('"+escapeJsString(m_htmlid)+"','0')";
                    m_ctrlCallback.OnNavigationWeb(sss);
                }
            }


            JSONObject jsonObject=new JSONObject(aString);
            parserJson jsonObj=new parserJson(m_property.getFrameWidth(),m_property.getFrameHeight());

            jsonObj.setJson(jsonObject);

            // Finds the first non-empty source from the requested start entry. If there is none,
            // the call stops with the index at -1 and the previous lists unchanged.
            int nn2=jsonObj.playnum;


            m_playListIdx=-1;
            while(nn2<jsonObj.srcUrl.size()) {
                if(!jsonObj.srcUrl.get(nn2).equals(""))
                {
                    m_playListIdx=nn2;
                    break;
                }
                nn2++;
            }
            if(m_playListIdx<0) return;
            m_replaynum=jsonObj.replaynum;

            m_srcUrlList.clear();
            m_ctrlUrlList.clear();
            // The source and control lists are rebuilt entry by entry, so the JSON must give a
            // control entry for every source.
            for(int ll=0;ll<jsonObj.srcUrl.size();ll++){
                m_srcUrlList.add(ll,jsonObj.srcUrl.get(ll));
                m_ctrlUrlList.add(ll,jsonObj.ctrlUrl.get(ll));
            }

            m_bReplayFlag = false;

            // The layout becomes visible, but the player view stays hidden until setPlayVideo
            // shows it. The ready and started flags are reset for the new video.
            setVisibility(VISIBLE); // 새로운 비디오가 불려졌음으로 화면을 보여준다.
            m_bPrepareFinish=false;
            m_playerView.hide();
            m_bPlayStartFlag=false;
            m_bAutoStartFlag=jsonObj.autoplay;

            m_bOnlyFull=false;

            m_swipeSeekTime=jsonObj.swipeseektime;




            // 문자열 비교는 equals 를 써야 한다.
            if(!(m_ctrlUrlList.get(m_playListIdx).equals("")))
                m_playerView.setControlUrl(m_ctrlUrlList.get(m_playListIdx));
            else
                m_playerView.setControlUrl(m_defControlUrl);//컨트롤 url 이 없으면 기본 지정된 컨트롤 url을 설정

            m_playerView.m_nDivDuration=m_nDivDuration;

            m_htmlid=jsonObj.htmlid;
            m_startPlayTime=jsonObj.playtime;



            // js 에서 propertychange 발생시 설정값으로 layout 과 플레이어 위치,크기를 다시 잡는다.
            if(m_nCurPropertyCnt!=m_property.getPropertyChangeCnt() )
            {
                //property change 일때.. 변경되겠다..
                drag_zoom=false;
                // Pending properties are applied here; zoom and the drag target are reset, and the
                // player view gets the new layout height before the player is placed.
                m_nCurPropertyCnt=m_property.getPropertyChangeCnt();
                m_property.copy(m_propertyNew);
                m_property.setIsZoom(false);

                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.gravity= Gravity.TOP;
                layoutParams.width=m_layoutWidth;
                layoutParams.height=m_layoutHeight;
                layoutParams.leftMargin=m_layoutXPos;
                layoutParams.topMargin=m_layoutYPos;
                setLayoutParams(layoutParams);
                m_playerView.setParentLayoutHeight(getHeight());
                setPlayerLayout(m_property.getPosX(),m_property.getPosY(),m_property.getWidth(),m_property.getHeight());
            }

            // 외부입력값 설정하면서 나머지 값을 추가해 준다.
            m_property.setDeviceOrienEnable(jsonObj.isdeviceorienenable);
            m_property.setIsLive(jsonObj.isLive);

            // Script mappings from the video JSON are added to the live set after the copy, where
            // OnScriptCallback looks them up.
            for(int ii=0;ii<jsonObj.m_scriptKey.size();ii++)
                m_property.addScript(jsonObj.m_scriptKey.get(ii),jsonObj.m_scriptVal.get(ii));

            if(jsonObj.isLive==true)
                m_startPlayTime=0;
            // start video
            setPlayVideo(m_srcUrlList.get(m_playListIdx));
            // Mute and volume are set right after the play request.
            m_playerView.setMute(jsonObj.playMute);
            m_playerView.setReVolumPer(jsonObj.reVolumPer);
            m_bOnlyFull=jsonObj.onlyFull;


            // Keeps the screen on while a video is loaded; setCloseVideo clears the flag.
            m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }catch (JSONException e){

        }

    }
    // 컨트롤 화면에 setupVideo 스크립트로 설정값을 전달한다.
    private void sendSetupPlayer(String sjson){
        try
        {
            // The JSON is escaped so it can sit inside the single-quoted argument of setupVideo.
            String sss="setupVideo('"+escapeJsString(sjson)+"')";
            m_playerView.sendJavascript(sss);


        }catch (Exception e)
        {

        }
    }
    // 자바스크립트 문자열 리터럴 안에 들어갈 값을 이스케이프 한다.
    private static String escapeJsString(String value){
        String s=String.valueOf(value);
        StringBuilder sb=new StringBuilder(s.length()+16);
        for(int i=0;i<s.length();i++){
            char c=s.charAt(i);
            switch (c){
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '%': sb.append("\\u0025"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    // 컨트롤러 화면에 필요한 값들을 넘겨준다. 변경되었을 시 처리할때도 사용
    private void sendSetPlayer(int nWidth,int nHeight){
        try {
            // Nothing is sent while the player is being dragged. The call is
            // setPlayer(style,width,height,maxVolume,playing,live,duration,brightness,volume),
            // with duration 0 for live and volume 0 when muted; a 90000 duration with divisor 1000
            // is sent as 90.
            if (m_bMovePlayer == true) return;
            int nDur=0;
            int nVol=0;
            if(m_property.isLive()==false) nDur=m_playerView.getDuration()/m_nDivDuration;
            if(m_playerView.isMute()==false) nVol=m_playerView.getCurVolume();
            String sss="setPlayer('"+m_property.getPlayerStyle()+"',"+nWidth+","+nHeight+","+
                    m_playerView.getMaxVolume()+","+m_playerView.isPlaying()+","+
                    m_property.isLive()+","+nDur+","+
                    m_playerView.getCurBright()+","+nVol+")";
            m_playerView.sendJavascript(sss);

        }catch (Exception e)
        {}
    }
    //비디오 리소스 주소를 컨틀로러에 셋팅하고..실행까지 한다.
    public void setPlayVideo(String szSrc){
        try {
            // Shows the player at its current size and passes the main page URL as referer, or an
            // empty one with no main web view. Whether playback begins depends on the autoplay
            // flag.
            m_playerView.show(m_playerWidth, m_playerHeight);
            String szReferer="";
            if(m_mainWeb!=null) szReferer=m_mainWeb.getUrl();
            m_playerView.setPlayVideo(szSrc,m_property.isLive(),m_bAutoStartFlag,szReferer);
        }catch (Exception e){
        }

    }
    // 웹 스크롤시 플레이어 위치와 자동 재생/정지를 처리하기 위함
    public void setWebScroll(int scrx,int scry,int extx,int exty){

        try {

        // Scroll offsets are stored even when the player is hidden or not scrollable, so
        // setPlayerPropertyChange can carry them across a property change.
        m_property.setWebScrollPosX(scrx);
        m_property.setWebScrollPosY(scry);
        int nx,ny,nw,nh;
        if(m_playerView.isShow()==false) return;
        if(m_property.isScrollAble()==false) return;
        nw=m_playerWidth;
        nh=m_playerHeight;
        nx=m_property.getPosX();
        ny=m_property.getPosY();

        // The inline position is clamped into the attach limit, where -1 leaves a side open. With
        // top 0 and bottom 800, a player 300 high at y=600 moves to y=500.
        Rect rect=m_property.getLimitPos_ATTACH();
        if(rect.left!=-1 && nx<rect.left) nx=rect.left;
        if(rect.top!=-1 && ny<rect.top) ny=rect.top;
        if(rect.right!=-1 && nx+nw>rect.right) nx=rect.right-nw;
        if(rect.bottom!=-1 && ny+nh>rect.bottom) ny=rect.bottom-nh;

        setPlayerLayout(nx,ny,nw,nh);

        // Scroll auto play/pause needs the app in the foreground, autoplay on, a prepared video
        // and the auto-pause option.
        if(m_bAppPause==true) return;
        if(m_bAutoStartFlag==false) return;
        if(m_bPrepareFinish==false) return;
        if(m_property.isScrollAble()==false) return;
        if(m_property.getAutoPause()==true )
        {
            // The player's vertical centre decides. Inside the layout height, playback resumes and
            // visible controls are hidden; outside it, playback pauses. At y=-200 with height 300
            // the centre is -50, so it pauses.
            if(ny+nh/2>=0 && ny+nh/2<=getHeight()) {
                if (m_playerView.isPlaying() == false) {
                    m_playerView.playVideo(true, true, m_startPlayTime);
                    if(m_playerView.isShowControl())
                        m_playerView.setControlHide();
                }
            }
            else
                setPauseVideo();
        }

        }catch (Exception e){

        }
    }

    // 비디오 컨토롤 닫기..
    public void setCloseVideo(){

        // Tears down in this order: the host timer, then the main web view, keep-screen-on,
        // playback, the full and zoom flags, any drag, the inline position, visibility, the
        // gesture flags, the screen hold (through the callback, so the host hears it) and finally
        // portrait. The activity must be a MainActivity for the timer call. Since one try covers
        // everything, a failing step skips the rest.
        try {

            ((MainActivity)m_activity).endTimer();
            m_mainWeb.setAlpha(1.0f);
            m_mainWeb.setVisibility(View.VISIBLE);

            m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            m_playerView.stopVideo();

            setBackgroundColor(Color.TRANSPARENT);
            m_property.setIsFull(false);
            m_property.setIsZoom(false);
            m_DragHelper.cancel();
            setPlayerLayout(m_property.getPosX(), m_property.getPosY(), m_property.getWidth(), m_property.getHeight());


            setVisibility(GONE);

            m_bMoveHor=false;
            m_bMoveVer=false;
            m_bOnlyFull=false;

            m_ctrlCallback.OnScreenHold(false);


            m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }catch (Exception e){

        }
    }


    // 비디오 플레이 정지 시킴
    public void setPauseVideo(){
        m_playerView.pauseVideo();

    }
/////////////////////////////////////////////////////////////////////////////////////
/////////////////////////// 비디오 및 이벤트 처리부분 ///////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void computeScroll() {
        // Drives the settle animation started by settleCapturedViewAt or smoothSlideViewTo,
        // scheduling another frame while the helper is still settling.
        super.computeScroll();
        try {
            if (m_DragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);

            }
        } catch (Exception e) {

        }
    }
    /**
     * Takes coordinates relative to this layout and adds this layout's screen origin. It tests the
     * result against the player view's screen rectangle, with left and top inclusive and right and
     * bottom exclusive. With the layout at (0,200) and the player at screen (0,300) sized
     * 1080x600, a touch at (10,150) maps to (10,350) and hits. Returns false while the player is
     * hidden.
     */
    private boolean isPlayerViewHit(int rawX, int rawY) {

        try {
            if (m_playerView.isHide()) return false;


            int[] location = new int[2];
            m_playerView.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];

            int[] location2 = new int[2];
            getLocationOnScreen(location2);
            int viewX2 = location2[0];
            int viewY2 = location2[1];

            if ((viewX2 + rawX >= viewX && viewX2 + rawX < (viewX + m_playerView.getWidth())) &&
                    (viewY2 + rawY >= viewY && viewY2 + rawY < (viewY + m_playerView.getHeight())))
                return true;

            return false;
        }catch (Exception e){

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int touchX=(int) event.getRawX();
        final int touchY=(int) event.getRawY();
        // Every event goes through qGestureDetector first, so the swipe-seek, edge and drag flags
        // are updated before this switch reads them.
        m_gestureDetector.onTouchEvent(event);

        final int action=event.getAction();
        final int actionCode=action&MotionEvent.ACTION_MASK;

        switch (actionCode){
            case MotionEvent.ACTION_DOWN:
                touchDownPosX=touchX;
                touchDownPosY=touchY;
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 30 pixels from the down point counts as a move. For players
                // that cannot move, that only clears the flags and skips the tap and drag
                // handling.
                if((touchDownPosX-touchX>30 || touchDownPosX-touchX<-30) ||
                        (touchDownPosY-touchY>30 || touchDownPosY-touchY<-30))
                {
                    if(m_property.isTransAble()==false)
                    {
                        m_bSwipeSeek=false;
                        m_bMovePlayer=false;
                        break;
                    }
                }
                // A tap on the player, outside any drag, swipe seek or unfinished settle, opens
                // the controls if they are hidden.
                if(isPlayerViewHit((int)event.getX(), (int) event.getY())==true
                        && m_property.isMenuAble() && m_bMovePlayer==false  && m_bSwipeSeek==false
                && m_bDragComplete ==true)
                {

                    if (m_playerView.isShowControl() == false && m_property.isMenuAble())
                        m_playerView.setControlShow(m_property.getControlShowTime(m_playerView.isPlaying()));
                    m_bSwipeSeek=false;
                    m_bMovePlayer=false;
                }
                else
                {
                    m_bSwipeSeek=false;
                    m_bMovePlayer=false;
                    // Otherwise a movable player released in the return area goes back inline. A
                    // horizontal drag slides back to the zoom position, and the release is passed
                    // to the drag helper so it can settle.
                    if(m_property.isTransAble()==true) {
                        if (m_property.isReturnAreaPos(touchX, touchY) == true)
                        setInlineVideo();
                        else {
                            if (m_bMoveHor == true) {
                                m_DragHelper.smoothSlideViewTo(m_playerView, m_property.getPosX_ZOOM(), m_property.getPosY_ZOOM());
                                invalidate();
                            }

                            m_DragHelper.processTouchEvent(event);
                        }
                    }

            }

                break;
            default:
                break;
        }
        // bUp covers both down and up, so only moves and other actions reach the forwarding below.
        boolean bUp=false;
        if(actionCode==MotionEvent.ACTION_UP || actionCode==MotionEvent.ACTION_DOWN) bUp=true;

        // 풀화면이 아니고 플레이어 위에서 이동 중일때는 터치를 메인 웹뷰로 전달한다.
        if(m_property.isFull()==false && m_property.isTransAble()==false && bUp==false && isPlayerViewHit((int)event.getX(), (int) event.getY())==true)
        {
            // The forwarded event keeps its y but takes the raw x of the down point, so while the
            // finger is over a fixed player the main page sees x unchanged for the whole gesture.
            event.setLocation(touchDownPosX,event.getY());
            if(m_mainWeb!=null)
            m_mainWeb.onTouchEvent(event);
        }
        // Outside the player and not in full, false lets the touch fall through to the views
        // below; in full, every touch is consumed.
        if(isPlayerViewHit((int)event.getX(), (int) event.getY())==false && m_property.isFull()==false)
        {
            return false;
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * m_bAppPause stops setWebScroll from auto playing while the app is in the background.
     */
    public void onResume(){
        m_playerView.onResume();
        m_bAppPause=false;
    }
    public void onPause(){

        m_playerView.onPause();
        m_bAppPause=true;
    }
    public void onDestroy(){
        m_playerView.onDestroy();
    }

    public boolean isShow(){return m_playerView.isShow();}

    public  boolean isOnlyFull(){return m_bOnlyFull;}
    /**
     * The value comes from the last video JSON.
     */
    public boolean isDeviceOrienEnable(){return m_property.getDeviceOrienEnable();}

    public boolean isPlaying() {return m_playerView.isPlaying();}
    public boolean isWifi(){return true;}

    public  int getStatusBarHeight()                                            //상태바 높이 가져오기
    {
        int result = 0;
        try {

            // Looks up the platform status_bar_height dimension by name; returns 0 if it is
            // missing or the lookup fails.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){

        }
        return result;
    }

    // 드래그 이동 처리 ..
    private class DragHelperCallback extends ViewDragHelper.Callback{

        /**
         * Only the player view can be captured, and only while the live set reports isTransAble.
         */
        @Override
        public boolean tryCaptureView(View view, int i) {
            return (view==m_playerView && m_property.isTransAble());
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

            try {
                // In zoom or in a movable mode, the player keeps a fixed size at the new position.
                // A vertical drag in a zoom-able mode instead interpolates position and size
                // between the inline and zoom rectangles.
                if (m_property.isZoom() == true && m_property.isMoveAble()==true)
                    setPlayerLayout(left, top, m_property.getWidth_ZOOM(), m_property.getHeight_ZOOM());
                else if( m_property.isMoveAble()==true )
                    setPlayerLayout(left, top, m_property.getWidth(), m_property.getHeight());
                else if( m_property.isZoomAble()==true ) {
                    if (m_bMoveHor == true)
                        setPlayerLayout(left, top, m_property.getWidth_ZOOM(), m_property.getHeight_ZOOM());
                    else {
                        // 세로 이동량의 비율에 따라 위치와 사이즈를 줌 사이즈 쪽으로 변경한다.
                        float sy = top - m_property.getPosY();
                        float sh = m_property.getWidth();
                        float sh2 = m_property.getWidth_ZOOM();
                        float sh3 = m_property.getPosY_ZOOM() - m_property.getPosY();

                        // With t = (top - inline y)/(zoom y - inline y), x, width and height move
                        // linearly from inline to zoom. Inline y 0, zoom y 1000 and top 250 give t
                        // 0.25, so a width going from 1080 to 360 becomes 900.
                        float sh4 = m_property.getPosX() + (m_property.getPosX_ZOOM() - m_property.getPosX()) * sy / sh3;
                        m_playerWidth= (int) (sh - (sh - sh2) * sy / sh3);
                        m_playerHeight=(int) (m_property.getHeight()-(m_property.getHeight()-m_property.getHeight_ZOOM())*sy/sh3);

                        setPlayerLayout((int)sh4,top,m_playerWidth,m_playerHeight);

                        // Only the interpolating vertical drag reports each step to the host
                        // listener.
                        if(m_onChangeStyleListener !=null) m_onChangeStyleListener.OnDragPlayer(dx,dy,(int)sh4,top);
                    }
                }
            }catch (Exception e){

            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int diffy) {
            try {
                // top - diffy is the previous top, so a horizontal drag keeps the vertical
                // position. For DOWN, a zoom-able drag is kept between inline y (minimum) and zoom
                // y (maximum); for UP the roles swap. The limit rect applies last, with -1 as no
                // bound: bottom 900 and a player 300 high cap top at 600.
                int nTop = top;

                // 수평 이동중이면 수직 방향 위치값을 변경하지 않음...
                if (m_bMoveHor == true) {
                    nTop = top - diffy;
                } else {
                    if (m_property.isZoomAble() == true) {

                        if (m_property.getDragType() == qPlayerProperty.DRAG_TYPE.DOWN) {
                            if (nTop > m_property.getPosY_ZOOM())
                                nTop = m_property.getPosY_ZOOM();
                            if (nTop < m_property.getPosY())
                                nTop = m_property.getPosY();

                        } else if (m_property.getDragType() == qPlayerProperty.DRAG_TYPE.UP) {
                            if (nTop < m_property.getPosY_ZOOM())
                                nTop = m_property.getPosY_ZOOM();
                            if (nTop > m_property.getPosY())
                                nTop = m_property.getPosY();
                        }
                    }
                }
                Rect limit = m_property.getLimitPos();
                if (nTop < limit.top && limit.top != -1)
                    nTop = limit.top;
                if (m_playerHeight + nTop > limit.bottom && limit.bottom != -1)
                    nTop = limit.bottom - m_playerHeight;
                return nTop;
            }catch (Exception e){
                // On any failure the view stays where it was.
                return (top-diffy);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int diffx) {

            try {
                int nLeft = left;
                // A zoom-able drag that is not horizontal keeps x here; onViewPositionChanged sets
                // x from the interpolation instead.
                if (m_property.isZoomAble() == true && m_bMoveHor != true) {
                    nLeft = left - diffx;
                }


                Rect limit = m_property.getLimitPos();
                if (nLeft < limit.left && limit.left != -1)
                    nLeft = limit.left;
                if (m_playerWidth + nLeft > limit.right && limit.right != -1)
                    nLeft = limit.right - m_playerWidth;
                return nLeft;
            }catch (Exception e){

                return (left-diffx);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {

            try {
                // State 0 is ViewDragHelper.STATE_IDLE, reached when settling ends. The zoom
                // target chosen on release is then applied, and if the drag mode for that state is
                // ZOOM the player snaps to the exact rectangle instead of the one-pixel-offset
                // settle point.
                if (state == 0) {
                    m_bDragComplete = true;

                    if (m_property.isZoomAble() == false) return;

                    if (m_bMoveHor == true) return; // 수평 이동중에는 줌 전환 처리를 하지 않는다.

                    m_property.setIsZoom(drag_zoom);
                    if (m_property.isZoom()) {

                        if (m_property.getDragMode_ZOOM() == qPlayerProperty.DRAG_MODE.ZOOM) {
                            setPlayerLayout(m_property.getPosX_ZOOM(), m_property.getPosY_ZOOM(), m_property.getWidth_ZOOM(), m_property.getHeight_ZOOM());
                            if(m_onChangeStyleListener!=null) m_onChangeStyleListener.OnDragEnd(m_property.getPosX_ZOOM(),m_property.getPosY_ZOOM(),m_property.isZoom());
                        }
                    } else {

                        if (m_property.getDragMode() == qPlayerProperty.DRAG_MODE.ZOOM) {
                            setPlayerLayout(m_property.getPosX(), m_property.getPosY(), m_property.getWidth(), m_property.getHeight());
                            if(m_onChangeStyleListener!=null) m_onChangeStyleListener.OnDragEnd(m_property.getPosX(),m_property.getPosY(),m_property.isZoom());
                        }
                    }
                }
            }catch (Exception e){
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {

            super.onViewReleased(releasedChild, xvel, yvel);
            try {
                // The fling direction picks the target. For DOWN, downward velocity goes to zoom
                // and upward to inline; UP is the reverse. Zero velocity keeps zoom if already
                // zoomed and otherwise goes inline.
                if (m_property.isZoomAble() == false) return;
                if (m_bMoveHor == true) return; // 수평 이동중에는 줌 전환 처리를 하지 않는다.
                // Cleared here and set again at idle, so a tap during the settle animation does
                // not open the controls.
                m_bDragComplete = false;

                if (m_property.getDragType() == qPlayerProperty.DRAG_TYPE.DOWN) {
                    if (m_property.isZoom()) {
                        if (yvel < 0) {

                            // Settle targets sit one pixel off the rectangles, inline +1 and zoom
                            // -1; onViewDragStateChanged then places the exact rectangle.
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX() + 1, m_property.getPosY() + 1);
                            drag_zoom = false;
                        } else {

                            m_DragHelper.settleCapturedViewAt(m_property.getPosX_ZOOM() - 1, m_property.getPosY_ZOOM() - 1);
                            drag_zoom = true;
                        }
                    } else {
                        if (yvel > 0) {

                            m_DragHelper.settleCapturedViewAt(m_property.getPosX_ZOOM() - 1, m_property.getPosY_ZOOM() - 1);
                            drag_zoom = true;
                        } else {
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX() + 1, m_property.getPosY() + 1);
                            drag_zoom = false;
                        }
                    }
                } else if (m_property.getDragType() == qPlayerProperty.DRAG_TYPE.UP) {
                    if (m_property.isZoom()) {
                        if (yvel > 0) {
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX() + 1, m_property.getPosY() + 1);
                            drag_zoom = false;
                        } else {
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX_ZOOM() - 1, m_property.getPosY_ZOOM() - 1);
                            drag_zoom = true;
                        }
                    } else {
                        if (yvel < 0) {
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX_ZOOM() - 1, m_property.getPosY_ZOOM() - 1);
                            drag_zoom = true;
                        } else {
                            m_DragHelper.settleCapturedViewAt(m_property.getPosX() + 1, m_property.getPosY() + 1);
                            drag_zoom = false;
                        }
                    }
                }
                invalidate();
            }catch (Exception e){

            }

        }
    }
    // 더블탭, 플링 제스처 처리
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDoubleTap(MotionEvent e2) {

            // Switches inline only if the property allows double tap; returning false leaves the
            // event unconsumed.
            if(m_property.isDoubleTapAble())
            {
                setInlineVideo();
            }
            return false;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a mostly horizontal swipe counts: vertical drift under 100 px, horizontal speed
            // of at least 100 and travel of at least 20 px. A swipe of 150 px right with 40 px
            // drift qualifies; anything else is still reported as consumed.
            float sizeX=e2.getX()-e1.getX();
            float gap=Math.abs(e1.getY()-e2.getY());

            if(!(gap<100 && (Math.abs(velocityX)>=100) && Math.abs(sizeX)>=20))
                return true;

            if( sizeX > 0)
            {
                // A swipe in either direction closes a zoom-closeable player and may also seek by
                // m_swipeSeekTime, clamped to the duration or to 0; at 3000 with a 5000 step, a
                // left swipe seeks to 0.
                if(m_property.isZoomCloseAble())
                {
                    setCloseVideo();
                }

                if(m_property.isSwipeSeekAble() && m_bMovePlayer==false)
                {
                    m_bSwipeSeek=true;
                    // A zero step still sets m_bSwipeSeek, so the swipe blocks the tap without
                    // moving the position.
                    if(m_swipeSeekTime==0) return true;
                    int nTime=m_playerView.getCurrentPlayTime()+m_swipeSeekTime;
                    if(nTime>m_playerView.getDuration()) nTime=m_playerView.getDuration();
                    m_playerView.setSeek(nTime);
                }
            }
            else // 왼쪽으로 스와이프한 경우
            {
                if(m_property.isZoomCloseAble())
                {
                    setCloseVideo();
                }

                if(m_property.isSwipeSeekAble() && m_bMovePlayer==false)
                {
                    m_bSwipeSeek=true;
                    if(m_swipeSeekTime==0) return true;
                    int nTime=m_playerView.getCurrentPlayTime()-m_swipeSeekTime;
                    if(nTime<0) nTime=0 ;
                    m_playerView.setSeek(nTime);
                }

            }

            return true;
        }
    }

    /**
     * Adds raw touch handling in front of standard gesture detection: volume and brightness drags
     * on the player edges, and deciding when a move becomes a player drag handed to
     * ViewDragHelper.
     */
    private class qGestureDetector extends GestureDetector{
        /**
         * Raw position of the last down; oldX also moves along during swipe-seek moves.
         */
        int oldX=0;int oldY=0;
        int curVol=0;
        int curBright=0;
        public qGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }


        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            try {
                final int touchX = (int) ev.getRawX();
                final int touchY = (int) ev.getRawY();
                final int action = ev.getAction();

                // After a fling seek, the next event is swallowed entirely, even by the base
                // detector, and the flag is cleared.
                if (m_bSwipeSeek == true) {
                    m_bSwipeSeek = false;
                    return true;
                }

                final int actionCode = action & MotionEvent.ACTION_MASK;
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_playerView.isShowControl() == true && m_property.getControlViewHold(m_playerView.isPlaying()) == false)
                            m_playerView.setControlHide();
                        m_bMovePlayer = false;
                        m_bMoveHor = false;
                        m_bMoveVer = false;

                        // Only a down on a movable player starts a drag with the helper and
                        // records the start point for the direction thresholds.
                        if (isPlayerViewHit((int) ev.getX(), (int) ev.getY()) == true && m_property.isTransAble()) {
                            m_nTouchPosX = touchX;
                            m_nTouchPosY = touchY;
                            m_DragHelper.processTouchEvent(ev);
                        }
                        oldX = touchX;
                        oldY = touchY;


                        // The edge zones compare raw screen x with 80% and 20% of the player
                        // width; a player 1000 wide gives volume beyond x 800 and brightness below
                        // 200.
                        if(isPlayerViewHit((int)ev.getX(), (int)ev.getY())==true && touchX > (int)( m_playerView.getWidth() * 0.8 )){
                            m_bMoveVolume = true;
                            curVol = m_playerView.getCurVolume();
                        }
                        if(isPlayerViewHit((int)ev.getX(), (int)ev.getY())==true && touchX < (int)( m_playerView.getWidth() * 0.2 )){
                            m_bMoveBright = true;
                            curBright = m_playerView.getCurBright();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For players that cannot move, a vertical move of more than 27 px from
                        // the down point changes volume or brightness in proportion, with 80% of
                        // the player height spanning the full range. With max volume 15 and height
                        // 500, moving up 200 px adds 200*15/400 = 7; brightness would add 50 out
                        // of 100.
                        if (m_property.isTransAble() == false) {
                            if (oldY - touchY > 27 || oldY - touchY < -27) {
                                if( m_bMoveVolume==true ) {
                                    int width = m_playerView.getMaxVolume();
                                    int h = (int) ( m_playerView.getHeight()*0.8 ) ;
                                    int diff = oldY - touchY;
                                    int diffVol = diff*width/h;
                                    m_playerView.setCurVol(curVol + diffVol);
                                }
                                else if(m_bMoveBright==true){
                                    int width = 100;
                                    int h = (int) ( m_playerView.getHeight()*0.8 ) ;
                                    int diff = oldY - touchY;
                                    int diffBright = diff*width/h;
                                    m_playerView.setBright(curBright + diffBright);
                                }
                            }
                        }
                        else {
                            // For zoom-closeable players the first move past a threshold fixes the
                            // axis. It becomes horizontal once x moves more than 48 px, or
                            // vertical once y moves more than 27 px while x stays within 48. Only
                            // then do moves reach the drag helper.
                            if (m_property.isZoomCloseAble()) {
                                if (m_bMoveHor != true && m_bMoveVer != true) {
                                    if (!(m_nTouchPosX - touchX > 48 || m_nTouchPosX - touchX < -48)) {
                                        if (m_nTouchPosY - touchY > 27 || m_nTouchPosY - touchY < -27) {
                                            m_bMoveVer = true;
                                            m_bMovePlayer = true;
                                        }
                                    } else {
                                        m_bMoveHor = true;
                                        m_bMovePlayer = true;
                                    }

                                }

                                if (m_bMoveHor == true || m_bMoveVer == true) {
                                    m_DragHelper.processTouchEvent(ev);
                                }
                            } else {

                                // 좌우 드래그 이동처리..
                                if (m_bMovePlayer == false && m_property.isSwipeSeekAble()) {
                                    // With swipe seek allowed and no drag yet, a jump of more than
                                    // 20 px since the last move is left to fling detection: oldX
                                    // is updated and the drag check is skipped.
                                    if (touchX - oldX > 20 || touchX - oldX < -20) {
                                        oldX = touchX;
                                        break;
                                    }

                                }

                                oldX = touchX;

                                // Any move more than 30 px from the down point on either axis
                                // starts the drag; after that every move is passed on.
                                if (m_nTouchPosX - touchX > 30 || m_nTouchPosX - touchX < -30 ||
                                        m_nTouchPosY - touchY > 30 || m_nTouchPosY - touchY < -30 ||
                                        m_bMovePlayer == true) {
                                    m_bMovePlayer = true;
                                    m_DragHelper.processTouchEvent(ev);
                                }
                            }
                        }


                        break;
                    case MotionEvent.ACTION_UP:

                        // Edge adjustments end on release, and the base detector still receives
                        // the event below so taps and flings are recognized.
                        m_bMoveVolume = false;
                        m_bMoveBright = false;

                        break;

                }

            }catch (Exception e){

            }

            return super.onTouchEvent(ev);
        }
    }

}
