/*
 * A SurfaceView that sizes itself by width: height is nine sixteenths of the width, rounded up,
 * plus a fixed extra set at construction.
 */
package com.dorvira.android.ytn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

//16:9 비율로 크기를 변화시키는 SurfaceView를 구현
public class DynamicSurfaceView_16_9 extends SurfaceView {
	
	private int addHeight = 0;
	
	public DynamicSurfaceView_16_9(Context context) {
		super(context);
	}
	public DynamicSurfaceView_16_9(Context context, int addHeight) {
		super(context);
		this.addHeight = addHeight;
	}
	public DynamicSurfaceView_16_9(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width spec is read. For example, width 720 gives 720 / 16 * 9 = 405 exactly,
		// and with addHeight 40 the measured height is 445.
		int height = (int) Math.ceil((float) width / 16 * 9);
		setMeasuredDimension(width, height+addHeight);
	}

}
