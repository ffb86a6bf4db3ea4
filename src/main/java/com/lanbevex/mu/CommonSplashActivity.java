/*
 * Splash on a black background that opens CommonBaseActivity and finishes itself when the images
 * end.
 */
package com.lanbevex.mu;

import android.content.Intent;

public class CommonSplashActivity extends BaseSplashActivity {

	@Override
	public void onSplashStop() {
		startActivity(new Intent(CommonSplashActivity.this,CommonBaseActivity.class));
		finish();
	}

	@Override
	public int getBackgroundColor() {
		return android.graphics.Color.BLACK;
	}

}
