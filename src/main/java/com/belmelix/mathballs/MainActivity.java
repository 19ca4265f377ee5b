/*
 * Hosts the libGDX game in a full-screen Android activity and serves the game's requests for
 * interstitial ads and score sharing through IActivityRequestHandler. The game view and an
 * optional bottom banner are stacked in one RelativeLayout. showAd and share only post messages to
 * a handler, and the handler does the real work on the main thread, where views may be touched and
 * activities started. The interstitial is built in onCreate and built again after each close, and
 * the close listener then calls back into the game. onStart and onStop open and close an analytics
 * session around the activity's visible time.
 */
package com.belmelix.mathballs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends AndroidApplication implements IActivityRequestHandler {
	private MathBalls game;
	View gameView;
	/**
	 * Message code that shows an interstitial; share() sends the score as the argument of its own
	 * message code.
	 */
	private final int SHOW_ADS=1;
	private final int HIDE_ADS=0;
	private final int SHARE=2;
	InterstitialAd interstitial;
	/**
	 * When true, no banner or interstitial is created; getAd then returns null, which the null
	 * check before setAdListener allows for.
	 */
	private boolean paid=false;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, so the window setup runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		game = new MathBalls(this);
		// The game's GL view goes into the layout first, so the banner added after it is drawn on
		// top.
		gameView = initializeForView(game);
        AdView adView=getAd();
		RelativeLayout cont= new RelativeLayout(this);
		cont.addView(gameView);
        // WRAP_CONTENT with the bottom and horizontal-centre rules pins the banner to the bottom
        // centre, over the game view.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if(!paid) cont.addView(adView,adParams);
		setContentView(cont);
		if(adView!=null) adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The black background is posted to the UI thread because it changes a view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setBackgroundColor(Color.BLACK);
                    }
                });
            }
        });
        if(!paid) loadFullAd();
	}
    /**
     * Returns a banner whose ad request has already started, or null when paid is set.
     */
    public AdView getAd(){
        AdView adView=null;
        if(!paid){
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adView.loadAd(adRequest);
        }
        return adView;

    }
    /**
     * Builds a new interstitial each time because one instance is shown only once; the close
     * listener reloads so the next showAd() has a loaded ad, and tells the game the ad closed.
     */
    public void loadFullAd(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice("YOUR_SECOND_TEST_DEVICE_ID").build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadFullAd();
                game.sayClosed();
            }
        });

    }
	@Override
	public void showAd(boolean show) {
		// Only the message code is sent, and the handler has no action for HIDE_ADS.
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);

	}

	@Override
	public void share(long score) {
		// The score, cast from long to int, is the message's argument; its code opens the share
		// chooser.
		handler.sendMessage(handler.obtainMessage(SHARE, (int)score, 0));

	}

	/**
	 * This is created while the activity is constructed, and with no Looper argument it binds to
	 * the main thread's looper, so every message runs there.
	 */
	protected Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ADS:
	                // A request made before the interstitial has finished loading is dropped, not
	                // queued.
	                if (interstitial.isLoaded()) {
	                    interstitial.show();
	                }
				break;
			case HIDE_ADS:
				break;
			// Any code other than SHOW_ADS or HIDE_ADS, in practice SHARE, builds a plain-text
			// share intent.
			default:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
                String shareB,shareT, title;

                Log.v("MESSAGE",Locale.getDefault().toString());
                // Locale.toString gives language_COUNTRY, so only ru_RU (in any case) gets the
                // Russian text; ru_UA or a bare ru falls through to English.
                if(Locale.getDefault().toString().equalsIgnoreCase("ru_ru")){
                    shareB = "Я только что набрал "+msg.arg1+" очков в игре Math Balls! Попробуй побить мой рекорд: https://play.google.com/store/apps/details?id=com.belmelix.mathballs";
                    shareT = "Мой рекорд в игре Math Balls:";
                    title = "Поделиться через:";
                }
                else{
                    shareB = "I have just scored "+msg.arg1+" points in the game Math Balls! Try to beat my record: https://play.google.com/store/apps/details?id=com.belmelix.mathballs";
                    shareT = "My record in Math Balls:";
                    title ="Share via:";
                }
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,shareT);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareB);
				// The chooser makes the user pick the target app on every share.
				startActivity(Intent.createChooser(sharingIntent, title));
				break;
			}
		}
	};
    @Override
    protected void onStart()
    {
        super.onStart();
        // Each onStart opens an analytics session, and the matching onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
