package com.galridex.puyoponyoQuest.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.galridex.puyoponyoQuest.ads.LoggingSystem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Icon view whose visibility is switched on the UI thread of the given activity.
 */
@SuppressLint("ViewConstructor")
public class WebViewIcon extends WebView {
	public boolean isShowing;
	
	private Context context;
    private Activity mainActivity;

    public WebViewIcon(Context context, Activity ma) {
        super(context);
        // Starts true so the first hide() actually posts a change.
        isShowing = true;
        this.context = context;
        this.mainActivity = ma;
    }
	
	public void setWebViewIcon() {
		try {
			// The app name is URL-encoded as UTF-8 before it goes into the query string.
			loadUrl("http://ads.example/ad/android/house_top/?pn=" + URLEncoder.encode(LoggingSystem.getAppName(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		hide();
	}
	
	public void show() {
		if (!isShowing) {
			// Views may only be changed on the UI thread. isShowing flips only when the runnable
			// runs, so repeated calls before then each post a change.
			mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	WebViewIcon.this.setVisibility(VISIBLE);
	            	isShowing = true;
	            }
	        }); 
		}
	}
	
	public void hide() {
		if (isShowing) {
			mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	WebViewIcon.this.setVisibility(INVISIBLE);
	            	isShowing = false;
	            }
	        }); 
		}
	}
}
