/*
 * WebView that passes every scroll position change to one optional listener, after the base class
 * has handled it; the listener gets the new and old horizontal and vertical offsets.
 */
package com.dorvira.android.ytn.qplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class qWebView extends WebView
{
	private OnScrollListener m_onScrollListener = null;
	public interface OnScrollListener
	{
		public void OnScrollChanged( int l, int t, int oldl, int oldt );
	}
	
	/**
	 * Replaces any earlier listener; null turns reporting off.
	 */
	public void setOnScrollListener( OnScrollListener l )
	{
		m_onScrollListener = l;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		if( m_onScrollListener != null )
		{
			m_onScrollListener.OnScrollChanged(l, t, oldl, oldt);
		}
	}
    
	public qWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
