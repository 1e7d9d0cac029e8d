/*
 * Shows a web page in a WebView and reports back to the caller through an activity result. The
 * caller's Intent supplies the page URL and a type, and the type decides which callback address is
 * added as the redirect target. When the page navigates to that callback, the WebViewClient packs
 * a result Intent and finishes. The back button and the back key finish with a cancel result
 * instead. Layout and view ids are looked up by resource name at run time.
 */
package com.alrovan.webview.zuoshou;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class InsuranceActivity extends Activity {
	
	private WebView webview = null;
	private static String CALLBACK = "portal.example/insurance/callback";
	private static String CALLBACK_PAY = "portal.example/insurance/payCallback";
	
	public void init() {
		webview = findViewById(getById("zs_webview", "id"));
		Button btnBack = findViewById(getById("zsbtnBack", "id"));
		// getById returns 0 when no view id of that name exists, which makes findViewById yield
		// null, so the button is optional.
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
		String type = intent.getStringExtra("type");
		String purl = intent.getStringExtra("url");
		
		// Any type other than "insurance", null included, gets the pay callback. The extra URL is
		// expected to already hold a query string, since the redirect parameter is joined with
		// '&'.
		if("insurance".equals(type)) {
			loadUrl(purl + "&redirect_uri=http://" + CALLBACK);
		} else {
			loadUrl(purl + "&redirect_uri=http://" + CALLBACK_PAY);
		}
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isCallbackUrl(url, CALLBACK)) {
					Intent intent = new Intent();
					intent.putExtra("type", "insurance");
					intent.putExtra("accessCode", "0");
					intent.putExtra("result", "1");
					InsuranceActivity.this.setResult(RESULT_OK, intent);
					InsuranceActivity.this.finish();
	                return true;  
				} else if(isCallbackUrl(url, CALLBACK_PAY)) {
					Intent intent = new Intent();
					String[] array = url.split(CALLBACK_PAY);
					intent.putExtra("type", "insurancePay");
					intent.putExtra("accessCode", "0");
					if(array.length > 1) {
						intent.putExtra("result", array[1]);
					} else {
						intent.putExtra("result", url);
					}
					InsuranceActivity.this.setResult(RESULT_OK, intent);
					InsuranceActivity.this.finish();
	                return true;
				} else {
					return false;
				}
			}
		});
	}
	
	/**
	 * Matches only http and https URLs whose lower-cased host followed by the path starts with
	 * callback. Query and fragment are left out, so a callback named only in the query does not
	 * match.
	 */
	private static boolean isCallbackUrl(String url, String callback) {
		if(url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if(host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		String path = uri.getPath();
		String target = host.toLowerCase() + (path == null ? "" : path);
		return target.startsWith(callback);
	}
	
	public void backPage() {
		Intent intent = new Intent();
		intent.putExtra("type", "insuranceCancel");
		intent.putExtra("accessCode", "0");
		intent.putExtra("result", "cancel");
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		init();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The back key never walks the WebView history; it always ends the activity with the
		// cancel result.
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
			// All cookies are cleared before every load, and any failure here is ignored so the
			// page still loads.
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
