/*
 * Shows a web page in a WebView and reports to the caller when it ends. With an "enc" extra it
 * opens the result page for that value; otherwise it opens the start page. The WebViewClient
 * records each navigated URL in nowUrl, keeps userEnc current from result-page URLs, and finishes
 * with returnCode "1" when the login page is reached. Back presses return to the start page first
 * and finish with returnCode "0" from there.
 */
package com.alrovan.webview.zuoshou;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZuoshouActivity extends Activity {
	
	private WebView webview = null;
	/**
	 * Last URL handed to shouldOverrideUrlLoading or set by init. It is null right after backPage
	 * reloads the start page.
	 */
	private String nowUrl;
	private String backUrl = "https://robot-lib-achieve.zuoshouyisheng.com/?app_id=YOUR_APP_ID";
	private String resultUrl = "https://jnet.zuoshouyisheng.com/shengjing?user_enc=";
	private String userEnc;
	
	public void init() {
		webview = findViewById(getById("zs_webview", "id"));
		Button btnBack = findViewById(getById("zsbtnBack", "id"));
		if(btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					backPage();
				}
			});
		}
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		
		Intent intent = getIntent();
		String enc = intent.getStringExtra("enc");
		String url = backUrl;
		if(enc != null && !"".equals(enc)) {
			url = resultUrl + enc;
			userEnc = enc;
		}
			
		nowUrl = url;
		loadUrl(url);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				nowUrl = url;
				// The activity finishes here, but false is still returned, so the WebView goes on
				// loading this URL.
				if(url.contains("auth.medportal.example/appLogin/index")) {
					Intent intent = new Intent();
					intent.putExtra("returnCode", "1");
					intent.putExtra("resultUrl", url);
					intent.putExtra("user_enc", userEnc);
					ZuoshouActivity.this.setResult(RESULT_OK, intent);
					ZuoshouActivity.this.finish();
				} else if(url.contains("jnet.zuoshouyisheng.com/shengjing")) {
					// Takes the user_enc value up to the next '&' or '#':
					// "...?a=1&user_enc=abc&b=2" gives "abc". The login result then reports the
					// latest value.
					Matcher enc = Pattern.compile("[?&]user_enc=([^&#]*)").matcher(url);
					if (enc.find()) {
						userEnc = enc.group(1);
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				return false;
			}
		});
	}
	
	public void backPage() {
		// loadUrl does not pass through shouldOverrideUrlLoading, so nowUrl stays null after this
		// reload and the next back press finishes with returnCode "0".
		if(nowUrl != null && !nowUrl.contains("robot-lib-achieve.zuoshouyisheng.com")) {
			nowUrl = null;
			loadUrl(backUrl);
		} else {
			Intent intent = new Intent();
			intent.putExtra("returnCode", "0");
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		init();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		backPage();
		return true;
    }
	
	private int getLayout() {
		return getById("zs_h5_layout", "layout");
	}

	public int getById(String id, String type) {
		String packName = this.getApplicationContext().getPackageName();
		Resources resources = this.getApplicationContext().getResources();
		return resources.getIdentifier(id, type, packName);
	}
	
	public void loadUrl(String url) {
		try {
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
		webview.loadUrl(url);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    webview.saveState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
