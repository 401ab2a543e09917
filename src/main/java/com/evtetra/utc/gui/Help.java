/*
 * Shows the bundled HTML help page for the app's current language in a transparent, non-zoomable
 * WebView without a title bar, and closes without a transition animation.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppUtils;

public class Help extends Activity {

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish() so the closing screen skips the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLanguage(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		WebView myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.setBackgroundColor(0x00000000);
		// A plain WebViewClient keeps links clicked in the help pages inside this WebView instead
		// of handing them to a browser.
		myWebView.setWebViewClient(new WebViewClient());
		WebSettings ws = myWebView.getSettings();
		ws.setDefaultTextEncodingName("utf-8");
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		myWebView.loadUrl("file:///android_asset/help/" + AppUtils.getLanguageCode(this) + "/home.htm");
		myWebView.setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.applyLanguage(getBaseContext());
	}
}
