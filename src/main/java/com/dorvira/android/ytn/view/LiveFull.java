/*
 * Full-screen activity that plays the stream URL passed in the "live_url" extra in a VideoView. It
 * shows a progress bar until the player is prepared, then starts playback and hides the bar. At
 * that point it also hides three child views of the attached LiveController's layout.
 */
package com.dorvira.android.ytn.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dorvira.android.ytn.R;
import com.dorvira.android.ytn.videoplayer.LiveController;

public class LiveFull extends Activity {
	
	private VideoView full_area;
	private ProgressBar loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_full);
		
		full_area = (VideoView) findViewById(R.id.full_area);
		loading = (ProgressBar) findViewById(R.id.full_area_loading);
		
		Intent intent = getIntent();
		// A missing extra yields null, which is handed straight to setVideoPath.
		String live_url = intent.getStringExtra("live_url");
		
		loading.setVisibility(View.VISIBLE);
		
		full_area.setVideoPath(live_url);
		
		// The controller is final so the prepared callback below can reach into its view tree.
		final LiveController mediaController = new LiveController(this, true);
		full_area.setMediaController(mediaController);
		
		full_area.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				//생방송일때는 start()로 시작
				full_area.start();
				loading.setVisibility(View.GONE);
				
				//컨트롤러 레이아웃의 자식 뷰를 가져옴
				LinearLayout mediacontroller = (LinearLayout) mediaController .getChildAt(0);
				LinearLayout mccChild1 = (LinearLayout) mediacontroller .getChildAt(0);
				
				//필요없는 컨트롤을 INVISIBLE로 숨김
				View hidebar = mccChild1.getChildAt(1);
				View hidetime = mccChild1.getChildAt(2);
				View hideend = mccChild1.getChildAt(3);
				
				// INVISIBLE keeps the three views' space in the layout, so child 0 stays where it
				// was rather than shifting as it would with GONE.
				hidebar.setVisibility(View.INVISIBLE);
				hidetime.setVisibility(View.INVISIBLE);
				hideend.setVisibility(View.INVISIBLE);
			}
		});
	}

}
