/*
 * Full-screen image viewer. onCreate reads the "imgURLList", "imgTitle" and "imgIndex" extras,
 * splits the URL list into an array and feeds it to AwesomePagerAdapter on a
 * NonSwipeableViewPager. The pager opens at the chosen index. Each page inflates a TouchImageView
 * and fills it from a background download whose result is set on the main thread. A page counter
 * label is updated on every page selection, and the close button finishes the activity.
 */
package com.dorvira.android.ytn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvira.android.ytn.R;
import com.dorvira.android.ytn.adapter.NonSwipeableViewPager;

import java.io.InputStream;
import java.net.URL;

public class PinchZoomActivity extends Activity {
	
	TextView imgtitle, img_page;
	String imgURLList, imgTitle;
	String[] imgURLArr;
	int imgIndex, img_len;
	RelativeLayout v;
	/**
	 * Static, so the pager is reachable from other classes without an instance; it is reassigned
	 * each time this activity is created.
	 */
	public static NonSwipeableViewPager awesomePager;
	private AwesomePagerAdapter awesomeAdapter;
	
	ImageView img_cancel_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pinch_zoom_main);
		
		imgtitle = (TextView) findViewById(R.id.imgtitle);
		img_page = (TextView) findViewById(R.id.img_page);
		img_cancel_btn = (ImageView) findViewById(R.id.img_cancel_btn);
		
		Intent intent = getIntent();
		imgURLList = intent.getStringExtra("imgURLList");
		imgTitle = intent.getStringExtra("imgTitle");
		imgIndex = intent.getIntExtra("imgIndex", 0);
		
		// The regex escapes both pipes, so the separator is the literal "||": "a||b||c" yields
		// three URLs. A missing extra makes this throw, and an empty string yields a single empty
		// entry.
		imgURLArr = imgURLList.split("\\|\\|");
	
		imgtitle.setText(imgTitle);
		img_len = imgURLArr.length;
		// imgIndex+1 is added as numbers before the string concatenation, so index 0 of 3 shows
		// "1/3".
		img_page.setText(imgIndex+1 + "/" + img_len);	//처음 이미지의 페이지 표시

		//이미지가 하나일때는 페이지 표시 없애기
		if(img_len == 1){
			img_page.setVisibility(View.GONE);
		}

		//awesome pager
		awesomeAdapter = new AwesomePagerAdapter(getLayoutInflater(), imgURLArr, imgTitle, img_len, imgIndex);  //custom adapter instant.
		awesomePager = (NonSwipeableViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		// imgIndex is not checked against img_len; the pager handles an index outside the range.
		awesomePager.setCurrentItem(imgIndex); //선택된 page 지정 
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				//이전 이미지의 페이지가 아닌, 이동 뒤 이미지의 페이지가 표시됨
				img_page.setText(index+1 + "/" + img_len);		
			}	
		});
		 
		img_cancel_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				finish();
			}

		});
    }
	
    // Custom Adapter Class
 	public class AwesomePagerAdapter extends PagerAdapter {

 		/**
 		 * Overwritten by every instantiateItem call, so it holds only the most recently created
 		 * page.
 		 */
 		View view = null; 
 	    String[] imgURLArr;
 	    String imgTitle;
 	    int len, imgIndex;
 	    LayoutInflater inflater;
 	    TouchImageView zoomimg;
 	    
 		public AwesomePagerAdapter(LayoutInflater layInf) {
 			inflater = layInf;
 		}
 		
 		public AwesomePagerAdapter(LayoutInflater layInf, String[] urls, String title, int count, int index) {
 			inflater = layInf;
 			imgURLArr = urls;  // ex [img1url, img2url, img3url]
 			imgTitle = title;
 			len = count;
 			imgIndex = index;
 		}

 		public int getCount() {
 			return len;
 		}
 
 		@Override
 	    public Object instantiateItem(View container, final int position) {
 			// Inflated without a parent; the page is attached to the pager further down.
 			view = inflater.inflate(R.layout.pinch_zoom_custom, null);
 			zoomimg = (TouchImageView) view.findViewById(R.id.touch_image);
 			// The thread keeps this page's view: zoomimg moves on to the next page created.
 			final TouchImageView pageImage = zoomimg;
 			
 			// 이미지 다운로드 작업을 별도 스레드에서 시작
 			Thread thread = new Thread( new Runnable(){
				public void run() {
					DownloadImageTask loadImageTask = new DownloadImageTask(pageImage);
					// position selects the URL, so page n shows imgURLArr[n].
					loadImageTask.execute(imgURLArr[position]);
				}
  			});
 			
 			thread.start();
 			
 			((ViewPager) container).addView(view);
 	        return view;
 	    }

 	    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	 	    ImageView bmImage;
	
	 	    public DownloadImageTask(ImageView bmImage) {
	 	        this.bmImage = bmImage;
	 	    }
	
	 	    /**
	 	     * Returns null if opening or decoding fails; the stack trace is printed and
	 	     * onPostExecute then sets a null bitmap.
	 	     */
	 	    protected Bitmap doInBackground(String... urls) {
	 	        String urlDisplay = urls[0];
	 	        Bitmap icon = null;
	
	 	        // If decodeStream throws, the stream is not closed by this block.
	 	        try {
					InputStream in = new URL(urlDisplay).openStream();
	 	            icon = BitmapFactory.decodeStream(in);
	 	            in.close();
	 	        } catch (Exception e) {
	 	            e.printStackTrace();
	 	        }
	 	        return icon;
	 	    }
	
	 	    protected void onPostExecute(Bitmap result) {
	 	        bmImage.setImageBitmap(result);
	 	    }
 	    }
 	    
 	    @Override
 	    public void destroyItem(View pager, int position, Object view) {
 	    	View v = (View) view;
 	    	((ViewPager) pager).removeView(v);
 	    	TouchImageView.isFitted = true;
 	    }
 
 	    @Override
 	    public boolean isViewFromObject(View v, Object obj) {
 	        // Compares by reference, since instantiateItem returns the same view it added.
 	        return v == obj;
 	    }	    
 	    
 	}
}
