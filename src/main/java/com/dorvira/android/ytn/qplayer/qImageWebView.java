package com.dorvira.android.ytn.qplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
* qImageWebView 클래스. 이미지의 웹뷰 클래스 
* 
*/
public class qImageWebView extends WebView {

	public qImageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 이 뷰가 터치 이벤트에서 터치 이벤트를 무시시킨다. 
	 * @param event 터치 이벤드를 전달받는다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false handles no touch, so this view never scrolls or follows links; the event
		// goes to the parent.
		return false;
	}	
}
