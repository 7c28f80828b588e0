/*
 * A view whose measured height follows a 16:9 ratio of its width, plus an optional extra height.
 */
package com.dorvira.android.ytn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicImageView_16_9 extends ImageView {

	private int addHeight = 0;
	
	public DynamicImageView_16_9(Context context) {
		super(context);
	}
	public DynamicImageView_16_9(Context context, int addHeight) {
		super(context);
		this.addHeight = addHeight;
	}
	public DynamicImageView_16_9(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored and the height comes from width alone, rounded up: width 1080
		// gives 1080 / 16 * 9 = 607.5, so 608, before addHeight is added.
		int height = (int) Math.ceil((float) width / 16 * 9);
		setMeasuredDimension(width, height+addHeight);
	}

}
