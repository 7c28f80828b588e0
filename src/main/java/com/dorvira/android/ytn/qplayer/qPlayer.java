package com.dorvira.android.ytn.qplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
* qPlayer 클래스. 실질적인 플레이어 클래스 
* 
*/
public class qPlayer {
	
	/**
	 * TextureView exists from API 14; older devices fall back to a SurfaceView.
	 */
	static final int m_sdkLevel = Build.VERSION.SDK_INT;
	
	private Activity m_activity;
	private AudioManager m_AudioManager = null;
	private boolean m_isMute = false;
	/**
	 * Placeholder until the constructor reads the real maximum for STREAM_MUSIC.
	 */
	private int m_nMaxVolume = 15;
	private MediaPlayer m_player = null;
	private String m_referer = "";
	private int reVolumPer = 20;
	/**
	 * When true, the next play() seeks to 0 before starting. setVideoSrc and play clear it.
	 */
	public boolean m_bZeroPlay = false;
	
	public Surface m_surface;
	
	private qSurfacePlayer m_surfaceView;
	private View m_view;                                 
	
	/**
	 * qPlayer 생성자
	 * @param context
	 * @param attrs - 어트리뷰트 셋 
	 * @param defStyle - 디폴트 스타일 
	 */
	public qPlayer(Context context, AttributeSet attrs, int defStyle)
	{
		// The context must be an Activity, because its window is used for brightness; any other
		// context makes this cast throw.
		m_activity = (Activity) context;
		m_AudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		m_nMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		m_player = new MediaPlayer();
		m_player.setOnVideoSizeChangedListener(m_sizeChangedListener);
		m_player.setOnBufferingUpdateListener(m_bufferingUpdateListener);
		m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_player.setScreenOnWhilePlaying(false);
		
		if(m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			m_surfaceView = new qSurfacePlayer(context, attrs, defStyle);
			// The view is its own holder callback, so surfaceCreated attaches the player as soon
			// as the surface exists.
			m_surfaceView.getHolder().addCallback(m_surfaceView);
			m_surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_surfaceView.setPlayer(m_player);
		}
		else
		{		
			qTexturePlayer texturePlayer = new qTexturePlayer(context, attrs, defStyle);
			texturePlayer.setPlayer(m_player);
			m_view = texturePlayer;
			// m_surface stays null until the texture view reports its surface.
			texturePlayer.setSurface(new qTexturePlayer.OnSurfaceCallback(){

				public void OnSetSurface(Surface surface) {
					m_surface = surface;
				}
			});
		}
		
	}
	
	/**
	 * qPlayer 생성자
	 * @param context
	 * @param attrs - 어트리뷰트 셋 
	 */
	public qPlayer(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	/**
	 * qPlayer 생성자
	 * @param context
	 */
	public qPlayer(Context context)
	{
		this(context, null, 0);
	}
	
	/**
	 * 리퍼러 주소 설정
	 * @param szUrl - 리퍼러 주소
	 */
	public void setReferer(String szUrl)
	{
		m_referer = szUrl;
	}
	
	/**
	 * 뷰 설정
	 * @param visibility - 설정 
	 */
	public void setVisibility(int visibility)
	{
		if(m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			m_surfaceView.setVisibility(visibility);
		else
			m_view.setVisibility(visibility);
	}
	
	/**
	 * 플레이어 화면 뷰를 해당 뷰에 추가
	 * @param view - 해당 뷰 
	 */
	public void setAddView(qPlayerView view)
	{
		if(m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// On the SurfaceView path m_view is assigned only here, so both paths hold the
			// on-screen view in m_view after this call.
			m_view = m_surfaceView;
			view.addView(m_surfaceView);
		}
		else
			view.addView(m_view);
	}
	
	/**
	 * 유알엘로 부터 플레이할 미디어파일 설정
	 * @param url - 플레이할 미디어파일의 유알엘 
	 */
	public void setVideoSrc(String url)
	{
		try
		{
			m_player.stop();
			m_player.reset();
			m_bZeroPlay = false;
			
			if(m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				setVisibility(View.VISIBLE);
			
			setVisibility(View.VISIBLE);
			  
			// The page that holds the player is sent as the referer.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Referer", m_referer);
			m_player.setDataSource(m_activity, Uri.parse(url), headers);
			// prepareAsync returns at once; start playback from the listener passed to
			// setOnPreparedListener.
			m_player.prepareAsync();
		}catch (Exception e) {
		}
	}

	/**
	 * 미디어 파일 플레이
	 */
	public void play()
	{
		try
		{
			// Skipped while already playing, so repeated calls do not restart the media.
			if(m_player.isPlaying() == false)
			{
				if(m_bZeroPlay)
				{
					m_player.seekTo(0);
					m_bZeroPlay = false;
				}
				setVisibility(View.VISIBLE);
				m_player.start();
			}
		}
		catch(Exception e){
		}
	}

	/**
	 *  미디어 파일 일시 중지
	 */
	public void pause()
	{
		try
		{
			m_player.pause();
		}catch(Exception e){
		}
	}

	/**
	 * 미디어 파일 정지
	 */
	public void stop()
	{
		try{
			m_player.stop();
			m_player.reset();
		}catch(Exception e){
		}
	}
	
	/**
	 * 사운드 음소거 설정
	 * @param isMute - 음소거 설정 
	 */
	public void setMute(boolean isMute){
		
		this.m_isMute = isMute;
		
		try{
			if(isMute){
				m_player.setVolume(0, 0);
			}else{
				m_player.setVolume(1, 1);		
				// With reVolumPer 0, unmuting leaves a zero stream volume at zero.
				if(reVolumPer == 0) return;

		    	if(getCurVolume() == 0){
		    		// Integer math: with max 15 and 20 percent this gives 3, and with 5 percent it
		    		// gives 0.
		    		setCurVol(m_nMaxVolume *reVolumPer / 100);	
		    	}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 사운드 볼륨 설정
	 * @param nVol - 원하는 볼륨 크기 
	 */
	public void setCurVol(int nVol)
	{
		try{
			// Flags 0 changes the volume without showing the system volume UI.
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVol, 0);
			// Raising the volume while muted unmutes. Because the volume is no longer 0, setMute
			// then skips the restore step.
			if(nVol > 0 && m_isMute)
				setMute(false);				
		}catch(Exception e){
		}
	}
	
	/**
	 * 사운드 볼륨 크기 반환
	 */
	public int getCurVolume()
	{
		try{
			return m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}catch(Exception e){
		}
		return 0;
	}
	
	/**
	 * 사운드 의 최고 볼륨 크기 반환
	 */
	public int getMaxVolume(){
		
		try{
			return m_nMaxVolume;
		}catch(Exception e){
		}
		return 16;
	}
	
	/**
	 * 음소거 되어 있는지 아닌지 반환
	 */
	public boolean getIsMute(){
		return m_isMute;
	}
	
	/**
	 * 화면 밝기 조절
	 * @param nLevel - 조절 크기 
	 */
	public void setBright(int nLevel){
		
		// Level 0 is ignored. Levels 1 to 100 map to 0.01 to 1.0, for example 50 gives 0.5.
		if(nLevel == 0) return;
		
		try{	
			WindowManager.LayoutParams lp = m_activity.getWindow().getAttributes();
			lp.screenBrightness = ((float)nLevel / 100);
			m_activity.getWindow().setAttributes(lp);
			
		}catch(Exception e){
		}
	}
	
	/**
	 * 미디어 파일 재생 확인
	 */
	public boolean  isPlaying() {
		try{
			return m_player.isPlaying();
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * 미디어 파일 재생 구간 확인 
	 */
	public int  getCurrentPosition(){
		
		try{
			return m_player.getCurrentPosition();
		}catch(Exception e){
		}
		return 0;
	}
	
	/**
	 * 미디어 파일의 재생 위치 이동 
	 */
	public void seekTo(int nSec){
		
		try{
			m_player.seekTo(nSec);
		}catch(Exception e){
		}
	}
	
	/**
	 * setOnPreparedListener 설정 확인
	 * @param listener OnPreparedListener역할 
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		
		try{
			m_player.setOnPreparedListener(listener);
		}catch(Exception e){
		}
	}
	
	/**
	 * setOnCompletionListener 설정
	 * @param listener OnCompletionListener역할 
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		
		try{
			m_player.setOnCompletionListener(listener);
		}catch(Exception e){
		}
	}
	
	/**
	 * 인포 리스너
	 * @param listener OnInfoListener역할 
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener){
		
		try{
			m_player.setOnInfoListener(listener);
		}catch(Exception e){
		}
	}
	
	/**
	 * OnErrorListener 설정 
	 * @param listener OnErrorListener역할 
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
		
		try{
			m_player.setOnErrorListener(listener);			
		}catch(Exception e){
		}
	}
	
	/**
	 * 미디어 파일의 재생 시간 출력
	 */
	public int getDuration(){
		
		try{
			return m_player.getDuration();
		}catch(Exception e){
		}
		return 0;
	}
	
	/**
	 * 음소거 해제 시 볼륨이 0이면 복구할 최대 볼륨 대비 퍼센트 크기 설정
	 * @param percent 퍼센트 크기
	 */
	public void setReVolumPer(int percent){
		
		reVolumPer = percent;
	}
	
		/**
		 * 플레이어 자원 해제
		 */
		public void onDestroy(){		
		  try{
			  // After release the MediaPlayer cannot be used again; this object is finished.
			  m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		
			  m_player.stop();
			  m_player.release();			  
		  }catch(Exception e){
		  }
		}
		
		/**
		 * 일시 정지 핸들
		 */
		public void onPause(){
		
		}
		
	/**
	 * 버퍼링 리스너
	 */
	private MediaPlayer.OnBufferingUpdateListener m_bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener(){

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			
		}	
	};
	
	/**
	 * 미디어 컨텐츠의 가로세로 결정
	 */
	MediaPlayer.OnVideoSizeChangedListener m_sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener(){

		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			
			int videoWidth = player.getVideoWidth();
			int videoHeight = player.getVideoHeight();

			// Sizes of 0 are reported while the dimensions are still unknown, so they are skipped.
			if(videoWidth != 0 && videoHeight != 0)
			{
				// SurfaceView 사용 시에만 surface 크기를 영상 크기에 맞춤
				if(m_sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					m_surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);					
					m_surfaceView.requestLayout();
				}
			}
		}
	};
	
}
