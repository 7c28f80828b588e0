package com.dorvira.android.ytn.qplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
* qSurfacePlayer 클래스. 플레이어 surface 화면크기 설정, 
* SurfaceHolder.Callback 상속받음 
* 
*/
public class qSurfacePlayer extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * setPlayer must run before the surface is created, because surfaceCreated attaches the
	 * display only to the player held at that moment.
	 */
	private MediaPlayer m_player = null;
	
	/**
	 * qSurfacePlayer 생성자
	 * @param context
	 * @param attrs - 어트리뷰트 셋 
	 * @param defStyle - 디폴트 스타일 
	 */
	public qSurfacePlayer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);		
	}
	
	/**
	 * qSurfacePlayer 생성자
	 * @param context
	 */
	public qSurfacePlayer(Context context)
	{
		this(context, null, 0);
	}
	
	/**
	 * qSurfacePlayer 생성자
	 * @param context
	 * @param attrs - 어트리뷰트 셋 
	 */
	public qSurfacePlayer(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * surface 생성 시 플레이어의 디스플레이로 설정
	 * @param holder - surface setDisplay
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		try{			
			// The holder is passed on every creation, so a re-created surface is attached again.
			m_player.setDisplay(holder);
		}catch (Exception e) {	
		}		
	}
	
	/**
	 * 플레이어 설정
	 * @param player - 플레이어 
	 */
	public void setPlayer(MediaPlayer player)
	{
		m_player = player;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
