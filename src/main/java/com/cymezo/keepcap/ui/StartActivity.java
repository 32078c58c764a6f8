/*
 * Launch screen: shows a ViewFlow pager of three splash images with a circle indicator and
 * registers the app with WeChat. When started with mode 0, the stored version string is compared
 * with 2.3.0: if it differs, including the empty default on first run, it is stored and the pager
 * stays; if it matches, the pager is hidden, a single splash image shows and DelayedStartTask is
 * posted after one second.
 */
package com.cymezo.keepcap.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.app.MyApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class StartActivity extends BaseActivity {
	
	private IWXAPI wxApi;
	private Handler handler;
	SharedPreferences prefs;
	/**
	 * Read from the "mode" extra in onCreate; any value other than 0 skips the version check and
	 * keeps the pager.
	 */
	int mode = 0;
	private int[] splashImages = {R.drawable.splash_one, R.drawable.splash_two, R.drawable.splash_three};
	
	private void registerWxApi() {
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	private void checkVersion() {
		
		if(mode == 0) {
			
			prefs = MyApplication.settingsPrefs;
			if(!prefs.getString("version", "").equals("2.3.0")) {
				
				// commit() writes synchronously, so the next launch with mode 0 sees the match and
				// goes to the splash.
				prefs.edit().putString("version", "2.3.0").commit();
			} else {
				
				showSplash();
			}
		}
	}
	
	final void showSplash() {
		
		getViewFlow().setVisibility(View.GONE);
		getFlowIndicator().setVisibility(View.GONE);
		getSplashImage().setVisibility(View.VISIBLE);
		// handler must be created in onCreate before checkVersion, since this posts on it.
		handler.postDelayed(new DelayedStartTask(this), 1000L);
	}
	
	public ViewFlow getViewFlow() {
		
		return (ViewFlow) this.findViewById(R.id.viewflow);
	}
	
	public CircleFlowIndicator getFlowIndicator() {
		
		return (CircleFlowIndicator) this.findViewById(R.id.viewflowindic);
	}
	
	public ImageView getSplashImage() {
		return (ImageView) this.findViewById(R.id.splash_image);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.main);
		mode = getIntent().getIntExtra("mode", 0);
		getViewFlow().setAdapter(new SplashPagerAdapter(this, this, splashImages));
		getViewFlow().setFlowIndicator(getFlowIndicator());
		handler = new Handler();
		registerWxApi();
		checkVersion();
	}
}
