/*
 * Activity that shows the about page in a WebView, loaded from bundled assets in the folder for
 * the current language code. The language is applied on create and again on resume. Back finishes
 * the activity with no transition animation.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppUtils;

public class About extends Activity {

	public void onBackPressed()
	{
		finish();
		overridePendingTransition(0, 0);			
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLanguage(getBaseContext());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		WebView webView= (WebView) findViewById(R.id.webView1);
        
        // Sets a fully transparent background so the layout behind shows through.
        webView.setBackgroundColor(0x00000000);
        
        WebSettings webSettings = webView.getSettings();   
                
        webSettings.setDefaultTextEncodingName("utf-8");
              
        //disable zoom
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
                
        webView.loadUrl("file:///android_asset/help/"+AppUtils.getLanguageCode(this)+"/about.htm");
                       
         webView.setHorizontalScrollBarEnabled(false);
	}
	
	protected void onResume()
	{
		super.onResume();
		// Applies the language again on resume, so a language chosen elsewhere meanwhile is set on
		// this context too.
		AppUtils.applyLanguage(getBaseContext());
	}
}
