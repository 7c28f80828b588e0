/*
 * Shows the privacy-consent page in a WebView with agree and disagree buttons. Agreeing records
 * consent through RPreferences.setAgreeLegal and opens IntroActivity; disagreeing only closes the
 * screen. JavaScript alerts and confirms from the page are shown through WebJsDialog, which
 * receives the JsResult that answers them.
 */
package com.dorvira.android.ytn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dorvira.android.ytn.common.RPreferences;

public class LegalActivity extends Activity{
	private Button agreeButton;
	private Button disagreeButton;
	private WebView webview;
	private WebJsDialog webJsDialog;
	private RPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal);
		
		webJsDialog = new WebJsDialog(this);
		
		// init must run before any click, because the agree handler writes through preferences;
		// initLayout must come before initListener, which attaches to the buttons it looks up.
		init();
		initLayout();
		initListener();
		setWebview("https://www.newsportal.example/smart/Privacy_agree_new.html");
	}
	
	
	private void init() {
		preferences = new RPreferences(this);
	}
	
	private void initLayout(){
		webview = (WebView) findViewById(R.id.wv_persional_info_agree_content);
		agreeButton = (Button) findViewById(R.id.btn_persional_info_agree_agree);
		disagreeButton = (Button) findViewById(R.id.btn_persional_info_agree_disagree);
	}
	
	private void initListener(){
		agreeButton.setOnClickListener(buttonListener);
		disagreeButton.setOnClickListener(buttonListener);
	}
	private void setWebview(String urlPath) {
		webview.clearCache(true);
		webview.loadUrl(urlPath);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		// Returning true tells the WebView the dialog is handled here, so WebJsDialog must
		// complete the JsResult or the page's script keeps waiting.
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
				webJsDialog.showWebAlert(url, message, result);
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
				webJsDialog.showWebConfirm(url, message, result);
				return true;
			}
		});
	}
	/**
	 * One listener serves both buttons and dispatches on the view id; other ids are ignored.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_persional_info_agree_agree :
				preferences.setAgreeLegal();
				Intent intent = new Intent(LegalActivity.this, IntroActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_persional_info_agree_disagree :
				finish();
				break;
				
			default :
				break;
			}
		}
	};
}
