/*
 * Plays a URI in a SurfaceView through a MediaPlayer and drives a MediaController from it.
 * setVideoURI stores the URI and calls openVideo, which only proceeds once a surface exists;
 * surfaceCreated posts openVideo again for that case. openVideo releases any previous player,
 * builds a new one wired to a YTNMediaListener, and prepares it asynchronously. On prepare, the
 * listener sizes the view, then on a posted message starts playback, re-seeks and shows the
 * controller. A null mediaPlayer means no player, and isPreparing holds isPlaying and key handling
 * back until preparation ends.
 */
package com.dorvira.android.ytn.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

public class YTNVideoView extends SurfaceView implements MediaPlayerControl
{
	
	private String TAG			= "YTNVideoView";
	
	/**
	 * One instance is created per player in openVideo. Every callback first checks the view's
	 * mediaPlayer field, not mp, so events that arrive after release has nulled the field are
	 * ignored.
	 */
	public class YTNMediaListener implements OnPreparedListener, OnVideoSizeChangedListener, OnCompletionListener,
											 OnErrorListener, OnBufferingUpdateListener
	{		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			if (mediaPlayer == null) return;
			
			currentbufferPercentage = percent;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if (mediaPlayer == null) return;
						
	        if (mediaController != null)
	            mediaController.hide();
	        
	        if (onCompletionListener != null)
	        	onCompletionListener.onCompletion(mp);
		}
	
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			// Returning true with no player stops MediaPlayer from going on to call onCompletion.
			// Without an outer listener the result is false, so onCompletion then follows the
			// error.
			if (mediaPlayer == null) return true;
			
			if (mediaController != null)
				mediaController.hide();
			
			return onErrorListener != null && onErrorListener.onError(mp, what, extra);
		}
		
		
	
		@Override
		public void onPrepared(final MediaPlayer mp)
		{
			if (mediaPlayer == null) return;
			
			// Cleared first so that isPlaying and onKeyDown stop treating the player as
			// unprepared.
			isPreparing = false;
			
			adjustVideoSize(false);
			if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
			
	        // Posted to the current thread's Handler, so start and the controller setup run after
	        // this callback and the outer onPreparedListener have returned.
	        new Handler().post(new Runnable() {
				
				@Override
				public void run()
				{
					start();
					
					// seekWhenPrepared keeps the last seekTo value and is never cleared, so every
					// re-prepare seeks back to it. RTSP streams are never seeked.
					if (!isRTSP && (seekWhenPrepared != 0)) 
					{
						seekTo(seekWhenPrepared);
					}
					
					attachMediaController();
									
					if (mediaController != null)
					{
						mediaController.setEnabled(true);
						mediaController.show();
					}
				}
			});
		}
	
		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height)
		{
			if (mediaPlayer == null) return;
			
			// The size is read from mp rather than from the arguments. Zero sizes are skipped
			// because adjustVideoSize divides by them.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			
            if (videoWidth != 0 && videoHeight != 0)
            {	            
            	// Fixes the surface buffer to the video's pixel size; adjustVideoSize then sets
            	// the on-screen layout size.
            	getHolder().setFixedSize(videoWidth, videoHeight);
            	adjustVideoSize(false);
            }
		}
	}
	
	
	
	public YTNVideoView(Context context)
	{
		super(context);
		
		init();
	}

	public YTNVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}

	public YTNVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	
	
	protected Uri uri				= null;
	
	protected int duration			= 0;
	
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; openVideo needs it to attach the
	 * display.
	 */
	protected SurfaceHolder surfaceHolder	= null;
	protected MediaPlayer mediaPlayer		= null;
	protected MediaController mediaController	= null;
	
	/**
	 * Stays 0 until onVideoSizeChanged reports a non-zero size.
	 */
	protected int videoWidth 		= 0;
	protected int videoHeight		= 0;
	
	protected int surfaceWidth		= 0;
	protected int surfaceHeight		= 0;
	
	protected int currentbufferPercentage	= 0;
	/**
	 * The last position passed to seekTo, in milliseconds, kept even while no player exists.
	 */
	protected int seekWhenPrepared			= 0;
	
	protected boolean isRTSP		= false;
	protected boolean isZoomed		= false;
	/**
	 * True from openVideo until onPrepared, including after a failed open.
	 */
	protected boolean isPreparing	= false;
	
	OnCompletionListener onCompletionListener	= null;
	OnPreparedListener onPreparedListener		= null;
	OnErrorListener onErrorListener				= null;
	

	
	private void init()
	{
		videoWidth = 0;
		videoHeight = 0;
		
		getHolder().addCallback(shCallback);
		// Push buffers were required for video output on older Android releases; newer releases
		// ignore this setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus lets onKeyDown receive media keys.
		requestFocus();
	}
	
	
	protected SurfaceHolder.Callback shCallback	= new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// With the holder gone, openVideo does nothing until a new surface arrives; the player
			// itself is not released here.
			surfaceHolder = null;
            if (mediaController != null)
            	mediaController.hide();
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			surfaceHolder = holder;
			
			// Posted so the player opens after the surface callback returns.
			new Handler().post(new Runnable() {
				
				@Override
				public void run()
				{
					openVideo();
				}
			});
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
			surfaceWidth = w;
			surfaceHeight = h;
		}
	};
	

	
	/**
	 * The field is nulled at once, so listener callbacks stop acting on the old player, while the
	 * possibly blocking release runs on an AsyncTask thread.
	 */
	private void release()
	{
		if (mediaPlayer != null)
		{
			try
			{
				mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				// A player that is still preparing or has failed cannot stop; it is released all
				// the same.
			}
			new MediaReleaser().execute(mediaPlayer);
			mediaPlayer				= null;
		}
	}
	



	public void setVideoPath(String path)
	{
		setVideoURI(Uri.parse(path));
	}

	
	public void setVideoURI(Uri uri)
	{
		try
		{
			this.uri = uri;
            String scheme = uri.getScheme().toLowerCase();
            String lastPath = uri.getLastPathSegment();
            // Takes the last three characters, the whole segment when it is shorter, or none
            // without a path. A URI without a scheme throws into the catch below, so openVideo is
            // skipped while uri is still replaced.
            String extension = lastPath == null ? "" : lastPath.substring(Math.max(0, lastPath.length() - 3), lastPath.length());
            isRTSP = (scheme.contains("rtsp") && extension.compareToIgnoreCase("sdp") == 0);
            currentbufferPercentage = 0;
            isZoomed = false;
            // Without a surface this returns early; surfaceCreated opens the video later.
            openVideo();
            requestLayout();
            invalidate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void stopPlayback()
	{
		release();
	}
	
	
	public void setMediaController(MediaController controller)
	{
		if (mediaController != null)
			mediaController.hide();
		
		mediaController = controller;
	}

	
	private void attachMediaController()
	{
		if (mediaPlayer != null && mediaController != null)
		{
			mediaController.setMediaPlayer(this);
			// The controller is anchored to the parent when it is a View, otherwise to this view.
			View anchorView = this.getParent() instanceof View ?
					(View)this.getParent() : this;
			mediaController.setAnchorView(anchorView);
			mediaController.setEnabled(true);
		}
	}
	
	
	private void openVideo()
	{
		if (uri == null || surfaceHolder == null) return;
		
		// Any earlier player is released first, so at most one player is held.
		stopPlayback();
		
		isPreparing = true;
		
		// Ask the music service to pause its playback.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		getContext().sendBroadcast(intent);
		
		
		try
		{	
			YTNMediaListener listener = new YTNMediaListener();
			
			// Listeners are set before prepareAsync, which returns immediately; onPrepared or
			// onError follows later.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(listener);
			mediaPlayer.setOnVideoSizeChangedListener(listener);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setOnErrorListener(listener);
			mediaPlayer.setOnBufferingUpdateListener(listener);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						
			mediaPlayer.setDataSource(getContext(), uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The outer listener gets the half-built player, MEDIA_ERROR_UNKNOWN and extra 0.
			// isPreparing stays true, so isPlaying keeps reporting false.
			if (onErrorListener != null)
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	

	/**
	 * For RTSP streams all three can-methods report false, so MediaController disables its pause
	 * and seek buttons.
	 */
	@Override
	public boolean canPause()
	{
		return !isRTSP;
	}
	
	@Override
	public boolean canSeekBackward()
	{
		return !isRTSP;
	}
	
	@Override
	public boolean canSeekForward()
	{
		return !isRTSP;
	}
	
	@Override
	public int getAudioSessionId()
	{
		// Returns 0 without querying the player.
		return 0;
	}
	
	@Override
	public int getBufferPercentage()
	{
		return currentbufferPercentage;
	}
	
	@Override
	public int getCurrentPosition()
	{
		if (mediaPlayer == null) return 0;
		
		return mediaPlayer.getCurrentPosition();
	}
	
	@Override
	public int getDuration()
	{
		if (mediaPlayer == null) return 0;
		
		return mediaPlayer.getDuration();
	}
	
	@Override
	public boolean isPlaying()
	{
		// While preparing, false is returned without asking the player.
		return (mediaPlayer != null && !isPreparing) ? mediaPlayer.isPlaying() : false;
	}
	
	@Override
	public void pause()
	{
		if (mediaPlayer == null) return;
		
		mediaPlayer.pause();
	}
	
	@Override
	public void seekTo(int msec)
	{
		// Stored first so that the next onPrepared seeks here even when no player exists yet.
		seekWhenPrepared = msec;
		
		if (mediaPlayer == null) return;
		
		mediaPlayer.seekTo(msec);
	}
	
	@Override
	public void start()
	{
		if (mediaPlayer == null) return;
		
		mediaPlayer.start();
	}
	
	
	
	
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		onCompletionListener = listener;
	}
	
	
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		onPreparedListener = listener;
	}
	
	
	public void setOnErrorListener(OnErrorListener listener)
	{
		onErrorListener = listener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, volume, menu and call keys skip all handling below and go straight to super.
		boolean isNotMediaKey = (keyCode != KeyEvent.KEYCODE_BACK
							&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
							&& keyCode	!= KeyEvent.KEYCODE_VOLUME_DOWN
	                        && keyCode != KeyEvent.KEYCODE_MENU 
	                        && keyCode != KeyEvent.KEYCODE_CALL 
	                        && keyCode != KeyEvent.KEYCODE_ENDCALL);
		
		// Keys are handled only once a prepared player and a controller both exist.
		if (mediaPlayer != null && !isPreparing && isNotMediaKey && mediaController != null)
		{
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
			{
				if (isPlaying())
				{
					pause();
					mediaController.show();
				}
				else
				{
					start();
					mediaController.hide();
				}
				
				// Play/pause is consumed here; stop and other keys still reach super. MEDIA_STOP
				// while paused falls to the toggle branch.
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
					&& isPlaying())
			{
				pause();
				mediaController.show();
			}
			else
			{
				toggleMediaControlsVisiblity();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		toggleMediaControlsVisiblity();
		
		// Returning false leaves the event unconsumed, so the rest of the gesture is not delivered
		// and the controls toggle once per touch.
		return false;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		toggleMediaControlsVisiblity();
		
		return false;
	}
	
	private void toggleMediaControlsVisiblity()
	{
		if (mediaPlayer == null || mediaController == null) return;
		
		if (mediaController.isShowing())
		{
			mediaController.hide();
		}
		else
		{
			mediaController.show();
		}
	}
	
	
	
	
	/**
	 * Releases the first player passed on a background thread; null is ignored.
	 */
	private class MediaReleaser extends AsyncTask<MediaPlayer, Void, Void>
	{
		@Override
		protected Void doInBackground(MediaPlayer... params)
		{
			MediaPlayer player = params[0];
			if (player != null)
				player.release();
			
			return null;
		}
	}
	
	
	
	
	public boolean isZoomed()
	{
		return isZoomed;
	}
	
	public boolean isRTSP()
	{
		return isRTSP;
	}
	
	
	/**
	 * After 200 ms, hides the controller and refits the view at the current zoom, then shows the
	 * controller again 400 ms later if a player and controller still exist.
	 */
	public void rotateVideo(float degrees)
	{		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				try {
					if (mediaPlayer != null && mediaController != null)
					{
						mediaController.hide();
						adjustVideoSize(isZoomed);
					}
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run()
						{
							if (mediaPlayer != null && mediaController != null)
							{
								mediaController.show();
							}
						}
					}, 400);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 200);
	}
	
	/**
	 * Stores the zoom flag at once, but measures and resizes on a posted message, reading the
	 * parent's measured size at that time. Zoomed fills the parent; otherwise one side shrinks to
	 * keep the video's aspect. For example, a 1280x720 video in a 1080x1920 parent: 1280*1920 >
	 * 720*1080, so the height becomes 720*1080/1280 = 607. A 0x0 video makes both products 0 and
	 * fills the parent. A parent that is not a View throws into the catch.
	 */
	public void adjustVideoSize(final boolean isZoomed)
	{
		this.isZoomed = isZoomed;
		
		new Handler().post(new Runnable() {
			
			@Override
			public void run()
			{
				try {
					View parent = (View)getParent();

		            int containerWidth = parent.getMeasuredWidth();
		            int containerHeight = parent.getMeasuredHeight();
		
		            ViewGroup.LayoutParams params = getLayoutParams();
		
		            if (!YTNVideoView.this.isZoomed)
		            {    
			            if (videoWidth * containerHeight > videoHeight * containerWidth)
			                containerHeight = videoHeight * containerWidth / videoWidth;
			            else if (videoWidth * containerHeight < videoHeight * containerWidth)
			                containerWidth = videoWidth * containerHeight / videoHeight;
		            }
		            
		            params.width = containerWidth;
		            params.height = containerHeight;
		            
		            setLayoutParams(params);
		            // Hands the buffer size back to the layout, replacing the fixed size set in
		            // onVideoSizeChanged.
		            getHolder().setSizeFromLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
}
