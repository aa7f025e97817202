/*
 * A WebView that loads a page whose query carries the URL-encoded app name, and whose visibility
 * is switched from any thread. The isShowing flag is changed immediately. The actual setVisibility
 * call is posted to the activity's UI thread.
 */
package com.galridex.puyoponyoQuest.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.galridex.puyoponyoQuest.ads.LoggingSystem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("ViewConstructor")
public class WebViewIcon extends WebView {
	public boolean isShowing;
	
	private Context context;
    private Activity mainActivity;

    public WebViewIcon(Context context, Activity ma) {
        super(context);
        // Starts true so that the hide() at the end of setWebViewIcon passes its check and really
        // posts INVISIBLE.
        isShowing = true;
        this.context = context;
        this.mainActivity = ma;
    }
	
	public void setWebViewIcon() {
		try {
			loadUrl("http://ads.example/ad/android/house_top/?pn=" + URLEncoder.encode(LoggingSystem.getAppName(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The view stays hidden after loading until show() is called.
		hide();
	}
	
	public void show() {
		if (!isShowing) {
			// Views may only be changed on the UI thread. isShowing flips at the call, so a hide
			// that follows before the runnable runs still posts its change.
			isShowing = true;
			mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	WebViewIcon.this.setVisibility(VISIBLE);
	            }
	        }); 
		}
	}
	
	public void hide() {
		if (isShowing) {
			isShowing = false;
			mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	WebViewIcon.this.setVisibility(INVISIBLE);
	            }
	        }); 
		}
	}
}
