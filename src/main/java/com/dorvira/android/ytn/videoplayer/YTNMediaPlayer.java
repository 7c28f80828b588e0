/*
 * Wraps a YTNVideoView with a loading indicator, a logo and an aodBackground image, and installs a
 * YTNMediaController on the video. Video and controller events go first to an internal listener,
 * which updates these views or the video size, then forwards each event to the optional
 * YTNMediaListener set by the caller. play shows the loading indicator and starts a URI.
 * onPrepared hides it, and shows aodBackground only in voice-only mode.
 */
package com.dorvira.android.ytn.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvira.android.ytn.R;

public class YTNMediaPlayer extends LinearLayout 
{
	/**
	 * Lets one object receive completion, preparation, error and controller command events.
	 */
	public interface YTNMediaListener 
		extends MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnErrorListener, YTNMediaController.MediaCommandListener 
	{
	}
	
	private YTNVideoView video = null;
	private LinearLayout loading = null;
	private ImageView logo = null;
	private ImageView aodBackground = null;
	
	private boolean voiceOnly = false;
	
	private YTNMediaListener listener = null;

	public YTNMediaPlayer(Context context) 
	{
		super(context);
		init();
	}
	
	public YTNMediaPlayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		try 
		{
			// Any failure below is swallowed, leaving the later fields null.
			inflate(this.getContext(), R.layout.ytn_media_player, this);
			
			video = (YTNVideoView) this.findViewById(R.id.media_player_videoview);
			video.setOnCompletionListener(mediaListener);
			video.setOnErrorListener(mediaListener);
			video.setOnPreparedListener(mediaListener);
			
			YTNMediaController controller = new YTNMediaController(getContext());
			controller.setCommandListener(mediaListener);
			video.setMediaController(controller);
			loading = (LinearLayout) this.findViewById(R.id.media_player_loading);
			logo = (ImageView) this.findViewById(R.id.media_player_logo);
			aodBackground = (ImageView) this.findViewById(R.id.media_player_aod_backgound);
			aodBackground.setVisibility(View.GONE);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void play(Uri uri)
	{
		play( uri, 0 );
	}
	
	public void play( String uri )
	{
		play( Uri.parse(uri), 0 );
	}
	
	public void play( String uri, int offset )
	{
		play( Uri.parse(uri), offset );
	}
	
	/**
	 * The String and offset-less overloads all end here, with an offset of 0 by default.
	 */
	public void play( Uri uri, int offset )
	{
		// The indicator stays visible until onPrepared hides it.
		loading.setVisibility(View.VISIBLE);		
		video.seekTo(offset);
		video.setVideoURI(uri);
	}
	
	public void stop()
	{
		aodBackground.setVisibility(View.GONE);
		video.stopPlayback();
	}
	
	public int getCurrentPosition()
	{
		return video.getCurrentPosition();
	}

	public boolean isPlaying() 
	{
		return video.isPlaying();
	}
	
	public boolean isRTSP()
	{
		return video.isRTSP();
	}
	
	public void rotateVideo( float degree )
	{
		video.rotateVideo(degree);
	}
	
	private YTNMediaListener mediaListener = new YTNMediaListener() 
	{
		
		@Override
		public void OnCommand(int what, Bundle param) 
		{
			if( what == 100 )
			{
				// Code 100 comes only from the controller's resize button, which always supplies
				// the is_zoomed Bundle. Other codes, such as 101, are only forwarded.
				boolean isZoomed = param.getBoolean("is_zoomed");
				video.adjustVideoSize(isZoomed);
			}
			
			if( listener != null )
			{
				listener.OnCommand(what, param);
			}
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			// Stopping also hides aodBackground. With no listener set, false is returned to the
			// player.
			stop();
			
			if( listener != null )
			{
				return listener.onError(mp, what, extra);
			}
			
			return false;
		}
		
		@Override
		public void onPrepared(MediaPlayer mp) 
		{
			// INVISIBLE keeps the indicator's space in the layout, unlike GONE.
			loading.setVisibility(View.INVISIBLE);
			
			// voiceOnly is read here, so setVoiceOnly must be called before preparation to affect
			// this playback.
			if( voiceOnly )
			{
				aodBackground.setVisibility(View.VISIBLE);
			}
			else
			{
				aodBackground.setVisibility(View.GONE);
			}
			
			if( listener != null )
			{
				listener.onPrepared(mp);
			}
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			if( listener != null )
			{
				listener.onCompletion(mp);
			}
		}
	};
	
	public void setMediaListener( YTNMediaListener _listener )
	{
		listener = _listener;
	}
	
	public void setVoiceOnly( boolean aodOnly )
	{
		voiceOnly = aodOnly;
	}
	
	public void setLogoVisible( boolean visible )
	{
		// logo is null if init failed before finding it.
		if( logo != null )
		{
			logo.setVisibility( visible == true ? View.VISIBLE : View.GONE );
		}
	}
}
