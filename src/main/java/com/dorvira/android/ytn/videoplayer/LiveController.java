/*
 * Media controller for live playback that adds a resize button to the standard controller and acts
 * on one of two activities. In small mode, built with a LiveYoutube context, the button asks that
 * activity to resize the live view. In large mode, built with a LiveFull context, the button
 * finishes that activity. The button is inflated and attached each time setAnchorView runs, after
 * one inner layout of the base controller is hidden.
 */
package com.dorvira.android.ytn.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;

import com.dorvira.android.ytn.LiveYoutube;
import com.dorvira.android.ytn.R;
import com.dorvira.android.ytn.view.LiveFull;

/**
 * TOP Media Controller를 생성한다.
 * 
 * */
@SuppressLint("InflateParams")
public class LiveController extends MediaController implements View.OnClickListener {
	
	private ImageButton resize = null;
    
    private PopupWindow topController = null;
    
	private boolean isLarge = false;
	private LiveYoutube liveYoutube;
    private LiveFull liveFull;
    
    private View view;
    
    /**
     * The context must be a LiveYoutube activity, or the cast throws ClassCastException.
     */
    public LiveController(Context context)
    {
    	super(context);
        liveYoutube = (LiveYoutube)context;
        isLarge = false;
    }
    
    /**
     * The context must be a LiveFull activity, and liveYoutube stays null here. setAnchorView and
     * onResizeMedia pick which activity to use by isLarge alone.
     */
    public LiveController(Context context, boolean isLarge)
    {
    	super(context);
        
        liveFull = (LiveFull)context;
        
        this.isLarge = isLarge;
    }
    
    @Override
    public void setAnchorView(View view) 
    {
    	super.setAnchorView(view);
    	
        if(isLarge)
        {
        	// The casts assume that the controller's first child and that child's second child are
        	// both LinearLayouts.
        	LinearLayout linear = (LinearLayout) getChildAt(0);
        	LinearLayout frame = (LinearLayout) linear.getChildAt(1);
        	frame.setVisibility(View.GONE);
        }
        else
        {
        	LinearLayout linear = (LinearLayout) getChildAt(0);
        	LinearLayout frame = (LinearLayout) linear.getChildAt(1);
        	frame.setVisibility(View.GONE);
        }

		LayoutInflater inflater;

		if(isLarge)
		{
			inflater = (LayoutInflater)liveFull.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		else
		{
			inflater = (LayoutInflater)liveYoutube.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Inflated without a parent, then added to this controller, right-aligned and vertically
		// centred by the params below.
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.live_controller, null);
		resize = (ImageButton) layout.findViewById(R.id.top_media_controller_resize);
		resize.setOnClickListener(this);

		if(isLarge)
		{
			// Only large mode switches the icon; small mode keeps the one set in the layout.
			changeResizeIcon();
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		addView(layout, layoutParams);
    }
    
    private void changeResizeIcon()
    {
        try
        {
            resize.setImageResource(R.drawable.fit_video_selector); 
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            switch( v.getId() )
            {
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
		if(!isLarge)
		{
			try
			{
				liveYoutube.resizeLive();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			liveFull.finish();
		}
    }

}
