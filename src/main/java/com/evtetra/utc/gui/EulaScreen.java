/*
 * Shows the license page from assets in the current language and records the user's choice in
 * SharedPrefs. When the license is already accepted, only the back button stays visible. Accept
 * stores true and calls initializeConnection from BaseActivity with currentPanel.defaultName.
 * Decline stores false and finishes.
 */
package com.evtetra.utc.gui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.SharedPrefs;

public class EulaScreen extends BaseActivity {
	private WebView webView;
	private Button acceptButton;
	private Button declineButton;
	private Button backButton;

	private final String baseUrl = "file:///android_asset/eula/";
	private final String pageSuffix = "/eula.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // initLayout must run before loadEulaPage, because bindViews is what assigns webView.
	    initLayout();
	    loadEulaPage();
	    if(isEulaAccepted())
	    	showBackButtonOnly();
	}
	
	private void setEulaAccepted(boolean accepted) {
		SharedPrefs.setEulaAccepted(this, accepted);
	}

	private void initLayout() {
	    // Applied before setContentView so the inflated buttons use the chosen language.
	    AppUtils.applyLanguage(getBaseContext());

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.eula_screen);
	    bindViews();
	    configureWebView();
	}
	
	private void bindViews() {
		webView = (WebView)findViewById(R.id.webView);
		acceptButton = (Button)findViewById(R.id.btnAccept);
		declineButton = (Button)findViewById(R.id.btnDecline);
		backButton = (Button)findViewById(R.id.btnBack);
	}
	
	private void configureWebView() {
	    WebSettings webSettings = webView.getSettings();
	    webView.setBackgroundColor(0xFFFFFFFF);
	    webView.setHorizontalScrollBarEnabled(false);
	    webSettings.setDefaultTextEncodingName("utf-8");
	    webSettings.setSupportZoom(false);
	    webSettings.setBuiltInZoomControls(false);
	}

	private void loadEulaPage() {
		webView.loadUrl(buildEulaUrl());
	}
	
	private String buildEulaUrl() {
		return baseUrl + AppUtils.getLanguageCode(this) + pageSuffix;
	}

	private boolean isEulaAccepted() {
		return SharedPrefs.isEulaAccepted(this);
	}
	
	private void showBackButtonOnly() {
		acceptButton.setVisibility(View.GONE);
    	declineButton.setVisibility(View.GONE);
    	backButton.setVisibility(View.VISIBLE);
	}

	public void onBtnAcceptClick(View v) {
		setEulaAccepted(true);
		// This activity is not finished here; initializeConnection from BaseActivity takes over.
		initializeConnection(AppState.currentPanel.defaultName);
	}
	
	public void onBtnBackClick(View v) {
		onBackPressed();
	}

	public void onBtnDeclineClick(View v) {
		setEulaAccepted(false);
		finish();
	}
}
