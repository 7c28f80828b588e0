/*
 * A VideoView that takes whatever width its parent offers and derives a 16:9 height from it,
 * adding any extra height given to the constructor.
 */
package com.dorvira.android.ytn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

//16:9 비율로 크기를 변화시키는 VideoView를 구현
public class DynamicVideoView_16_9 extends VideoView {
	
	private boolean isZoomed = false;
	private int addHeight = 0;
	
	public DynamicVideoView_16_9(Context context) {
		super(context);
	}
	/**
	 * addHeight is only set by this constructor; the other two keep it at 0.
	 */
	public DynamicVideoView_16_9(Context context, int addHeight) {
		super(context);
		this.addHeight = addHeight;
	}
	public DynamicVideoView_16_9(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rounded up, so width 1000 gives 1000 / 16 * 9 = 562.5, measured as 563 plus addHeight.
		int height = (int) Math.ceil((float) width / 16 * 9);
		setMeasuredDimension(width, height+addHeight);
	}
	
}
