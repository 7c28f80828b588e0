package com.dorvira.android.ytn.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.dorvira.android.ytn.view.TouchImageView;

/**
 * ViewPager that pages by swipe only while the picture is at its fitted size
 * (TouchImageView.isFitted), so a zoomed picture can be dragged without turning the page.
 */
public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return TouchImageView.isFitted && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return TouchImageView.isFitted && super.onTouchEvent(event);
	}
}
