/*
 * Extends the standard media controller with a popup bar at the top of the window that holds
 * close, skip and resize buttons and a music-volume slider. show, show(int) and hide keep the
 * popup in step with the base controller. Button presses become numeric commands to one
 * MediaCommandListener: 100 with an is_zoomed Bundle for resize, and 101 with no Bundle for close
 * or skip. The slider and the device volume keys are kept in sync through the AudioManager's music
 * stream.
 */
package com.dorvira.android.ytn.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dorvira.android.ytn.MainActivity;
import com.dorvira.android.ytn.R;

public class YTNMediaController 
	extends MediaController  
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * what is a command code and param is its data, which may be null.
     */
    public interface MediaCommandListener 
    {
        public void OnCommand( int what, Bundle param );
    }
    
    private PopupWindow topController = null;
    private Button close = null;
    private Button skip = null;
    
    /**
     * Read on every showTopController call; while it is true the top popup is not shown.
     */
    public boolean skipTimeOn = false;
    
    private ImageButton resize = null;
    private SeekBar volume = null;
    
    private AudioManager audioMgr = null;
    
    /**
     * Current resize state; it starts false and is flipped by each resize press.
     */
    private boolean isZoomed = false;
    
    private MediaCommandListener commandListener = null;
    
    public YTNMediaController(Context context) 
    {
        super(context);
        this.init();
    }
    
    public YTNMediaController(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
        this.init();
    }

    public YTNMediaController(Context context, boolean useFastForward)
    {
		super(context, useFastForward);
		this.init();
	}
    
    private void init()
    {
        
        try
        {
        	LayoutInflater lInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	View topView = lInflater.inflate(R.layout.ytn_top_media_controller, null);
        	
        	// Spans the full window width at content height, and is shown at the top-left of the
        	// root view in showTopController.
        	topController = new PopupWindow(topView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        	
        	close = (Button)topView.findViewById(R.id.top_media_controller_close);
        	skip = (Button)topView.findViewById(R.id.top_media_controller_skip);
        	
        	resize = (ImageButton)topView.findViewById(R.id.top_media_controller_resize);
        	volume = (SeekBar)topView.findViewById(R.id.top_media_controller_volume_seekbar);
        	
        	close.setOnClickListener(this);
        	skip.setOnClickListener(this);
        	resize.setOnClickListener(this);
        	volume.setOnSeekBarChangeListener(this);
        	
        	audioMgr = (AudioManager) this.getContext().getSystemService( Context.AUDIO_SERVICE );
        	int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	int curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        	
        	// The slider range becomes 0 to the music stream's maximum index and starts at its
        	// current index. The change listener is already attached, so if that index is not
        	// zero, setProgress triggers onProgressChanged, which writes the same value back.
        	volume.setMax(maxVolume);
        	volume.setProgress(curVolume);
        	
        	isZoomed = false;
        	changeResizeIcon();
        	
        	// Field initialisers have run by this point, so this copies false into
        	// MainActivity.gskipTimeOn on each construction.
        	MainActivity.gskipTimeOn = skipTimeOn; 
        }
        catch(Exception e)
        {
        	// A failure here leaves the later views null. The methods that use them catch the
        	// resulting exceptions.
        	e.printStackTrace();
        	Log.i("========init Error================", "" + e.getMessage());
        }

    }
    
    
    @Override
    public void hide()
    {
        try
        {
        	// If super.hide throws, the popup is not dismissed.
        	super.hide();
            topController.dismiss();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void show()
    {
        try
        {
            super.show();
            showTopController();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void show(int timeout)
    {
    	try
    	{
            super.show(timeout);
            showTopController();
    	}
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void showTopController()
    {
        try
        {
            if( this.getRootView() == null )
                return;
            
            if(skipTimeOn)
            {
            	return;
            }
            
            // Each show resets the buttons, so close is visible and skip is hidden but keeps its
            // space.
            close.setVisibility(View.VISIBLE);
            skip.setVisibility(View.INVISIBLE);
            
            topController.showAtLocation(this.getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0); 
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private THandler mHandler = null;
    
    class THandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch( msg.what )
            {
                // Message 0 re-shows the controller with the base class's default timeout.
                case 0:
                	YTNMediaController.this.show();
                    break;
            }
        }
    }
    
    private TSkipTimeTD mSkipTimeTD = null;
    private final class TSkipTimeTD extends Thread
    {
    	
		@Override
        public void run()
        {
        }
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            switch( v.getId() )
            {
                case R.id.top_media_controller_close:
                case R.id.top_media_controller_skip:
                    // Close and skip act the same way: playback is marked stopped in MainActivity
                    // before command 101 is sent.
                    MainActivity.isPlaying = false;
                    onCloseMedia();
                    break;
                case R.id.top_media_controller_resize:
                    onResizeMedia();
                    break;
                default:
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void onResizeMedia()
    {
        try
        {
            // Example: from false, a press sets isZoomed to true, shows fit_video_selector and
            // sends 100 with is_zoomed true. The icon changes even when no listener is set.
            isZoomed = !isZoomed;
            changeResizeIcon();
            
            if( commandListener != null )
            {
                Bundle param = new Bundle();
                param.putBoolean("is_zoomed", isZoomed);
                commandListener.OnCommand(100, param);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void onCloseMedia()
    {
        try
        {
            if( commandListener != null )
            {
                commandListener.OnCommand(101, null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void changeResizeIcon()
    {
        try
        {

            if(isZoomed)
                resize.setImageResource(R.drawable.fit_video_selector);
            else
                resize.setImageResource(R.drawable.fit_screen_selector);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setCommandListener(MediaCommandListener commandListener)
    {
        this.commandListener = commandListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        try
        {
            // Applied whether or not the user moved the slider; flag 0 asks for no system volume
            // UI or sound.
            audioMgr.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The volume keys change the stream outside the slider, so the slider is re-read from the
        // AudioManager on key release. The key event still goes on to the base class.
        if( keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            try
            {
                int curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                volume.setProgress(curVolume);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return super.onKeyUp(keyCode, event);
    }
}
