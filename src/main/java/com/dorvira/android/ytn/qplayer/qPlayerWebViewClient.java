/*
 * Routes WebView navigations by URL scheme and records whether the current page has finished
 * loading. URLs with the configurable app scheme go to the listener, "intent" URLs launch an
 * activity, "smsaction:" URLs open the SMS composer, and any other URL is loaded back into the
 * same view. setActivity must be called before intent or SMS links arrive, because both start
 * activities through m_activity.
 */
package com.dorvira.android.ytn.qplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 *  WebViewClient을 상속받아 기본적인 WebViewClient 기능에 
 *  
 *  특정 스키마를 인식할 경우 구현된 interface로 값을 전달할 수 있도록 한다.(app스키마만 처리하는 OnAppsLoadingListener)
 * 
 */

public class qPlayerWebViewClient extends WebViewClient{
	
	private Activity m_activity;

	/**
	 * Set to false by onPageStarted and to true at the end of onPageFinished.
	 */
	private boolean m_bLoadFinish;
	
	public boolean getLoadFinish(){
		
		return m_bLoadFinish;
	}
	
	public void setActivity(Activity activity){
		m_activity = activity;
	}
	
	// 기본스키마
	private String APP_SCHEME = "apps";
	
	/**
	 * Compared by exact equals with the parsed scheme, so the case must match.
	 */
	public void setAppScheme(String strApp){
		APP_SCHEME = strApp;
	}
	
	private OnUrlLoadingListener m_onAppsLoadingListener;
	
	public interface OnUrlLoadingListener {
		public void OnPageFinished(WebView view);
		public void OnUrlLoading(WebView view, String url);
	}
	
	public qPlayerWebViewClient() {
		m_onAppsLoadingListener = null;
	}
	
	public void setOnAppsLoadingListener(OnUrlLoadingListener listener){
		m_onAppsLoadingListener = listener;		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);
		
		m_bLoadFinish = false;
	}
	
	@Override
	public void onPageFinished(WebView view, String url){
		super.onPageFinished(view, url);
		
		if(m_onAppsLoadingListener != null)
			m_onAppsLoadingListener.OnPageFinished(view);		
		
		// Set after the listener has run, so inside OnPageFinished getLoadFinish() still returns
		// false.
		m_bLoadFinish = true;
	}

	/**
	 * 스키마 별 행동 
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try{
			// A URL with no scheme makes getScheme() return null. The equals call then throws, and
			// the outer catch consumes the navigation.
			Uri uri = Uri.parse(url);			

			// 0. App 스키마
			if(uri.getScheme().equals(APP_SCHEME)){
				if(m_onAppsLoadingListener != null){
					m_onAppsLoadingListener.OnUrlLoading(view, url);
				}
				return true;
			} 
			// 1. intent:// 스키마 
			else if(uri.getScheme().equals("intent")){
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// The browsable category and the cleared component and selector mean the
					// launch goes only to activities that accept browsable intents, not to a
					// component named in the URL.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						intent.setSelector(null);
					m_activity.startActivity(intent);
				} catch (Exception e) {
					
				}
				return true;
			}
			// 2. SMS app 스키마  
			else if (url.startsWith("smsaction:")) {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					String strBody = "";
		            try {
						// "--" becomes a line break before decoding. For example,
						// "smsaction:hi--there" gives the body "hi\nthere".
						strBody = URLDecoder.decode(uri.getEncodedSchemeSpecificPart().replaceAll("--", "\n"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		            sendIntent.putExtra("sms_body", strBody); 
		            sendIntent.setType("vnd.android-dir/mms-sms");
		            m_activity.startActivity(sendIntent);
		            return true;
			}	
			// 3. 기본 스키마
	        view.loadUrl(url);
	        // Returning true means the WebView never loads a URL on its own; every load goes
	        // through view.loadUrl above.
	        return true;
		} catch (Exception e) {
			return true;
		}
	}
}
