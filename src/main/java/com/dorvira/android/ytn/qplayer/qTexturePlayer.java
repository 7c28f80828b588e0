/*
 * Renders a MediaPlayer's video into a TextureView. When the view's SurfaceTexture becomes
 * available, it is wrapped in a Surface and given to the player, then passed to an optional
 * callback so other code can use the same Surface. The view registers itself as its own texture
 * listener in the three-argument constructor, which the other constructors chain to.
 */
package com.dorvira.android.ytn.qplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView that hands its surface to a MediaPlayer once the texture exists. The player, from
 * setPlayer or the constructor, must be given before the texture becomes available, because the
 * player is used unchecked there.
 */
public class qTexturePlayer extends TextureView implements TextureView.SurfaceTextureListener
{
	private MediaPlayer m_player = null;
	private Surface m_surface;
	public OnSurfaceCallback m_onSetSurface;
	
	public interface OnSurfaceCallback
	{
		public void OnSetSurface( Surface surface );
	}
	
	/**
	 * Stores only the callback; the Surface itself is created later, in onSurfaceTextureAvailable,
	 * and the callback runs after the player already has it.
	 */
	public void setSurface( OnSurfaceCallback _onSetSurface )
	{
		m_onSetSurface = _onSetSurface;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		// A new Surface is made on each availability event and overwrites the one held before.
		m_surface = new Surface( surface );
		m_player.setSurface( m_surface );
		
		if( m_onSetSurface != null )
		{
			m_onSetSurface.OnSetSurface(m_surface);
		}
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Returning false tells TextureView not to release the SurfaceTexture itself when it is
		// destroyed.
		return false;
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		
	}

	public void setPlayer( MediaPlayer player )
	{
		m_player = player;
	}
	
	public qTexturePlayer(Context context, MediaPlayer player)
	{
		this( context, null, 0 );
		m_player = player;
	}

	public qTexturePlayer(Context context, AttributeSet attrs, MediaPlayer player)
	{
		this( context, attrs, 0  );
		m_player = player;
	}

	public qTexturePlayer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setSurfaceTextureListener( this );
	}
	
	
	
}
