/*
 * Shows a full-screen landscape overlay that steps through the images listed under an assets
 * folder, about two seconds each, then removes the overlay and hands control to the subclass.
 * onCreate lists the folder, shows the first image and posts a delayed message. Each message
 * lowers count and either shows the next image and posts again, or removes the overlay and calls
 * onSplashStop. The overlay is added to the window manager rather than set as content, so
 * onDestroy must clear pending messages and detach it.
 */
package com.lanbevex.mu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseSplashActivity extends Activity
{
	
	/**
	 * Images still to be shown; set to the asset count in onCreate and lowered once per handler
	 * message.
	 */
	private int count = 0;
	String assetDir = "sdk_splash";
	/**
	 * Starts empty so that a failed listing leaves length 0 and the splash ends at once.
	 */
	private String[] assetPaths =new String[0];
	private Handler mHandler;
	private ViewGroup mOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Changing the requested orientation can recreate the activity, which is why onDestroy
		// clears the overlay and messages.
		if (this.getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		RelativeLayout group = new RelativeLayout(this);
		mOverlay = group;
		group.setBackgroundColor(getBackgroundColor());
		ImageView iv  = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置居中
		group.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		try
		{
			assetPaths = getAssets().list(assetDir);
		}catch(Exception e)
		{
			Log.e("lylx","load assets splash error："+e);
		}
		Log.d("lylx","assetsPaths size "+assetPaths.length);
		for(int i=0;i<assetPaths.length;i++)
		count++;
		if(assetPaths.length>0)
			try (InputStream in = getAssets().open(assetDir+"/"+assetPaths[0]))
			{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				iv.setImageBitmap(bitmap);
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		else
		{
			Log.e("lylx","assets/sdk_splash下没找到闪屏文件 ");
		}
		final WindowManager wm = this.getWindowManager();
		ViewGroup.LayoutParams params = createWMParames();
		// The layout is added straight to the window manager rather than set as content. It must
		// be removed before onSplashStop, or in onDestroy, so it does not outlive this activity.
		wm.addView(group, params);
		// 每2秒切换下一张闪屏图片，全部播放完后移除
		mHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				--count;
				if(count>0)

				{
					// Traced with 3 assets: count starts at 3, and the first message makes it 2,
					// giving index 1. The next makes it 1, giving index 2, and the third reaches 0
					// and removes the overlay, so each image shows for about 2 seconds.
					int finalCount = assetPaths.length - count;
					try (InputStream in = getAssets().open(assetDir+"/"+assetPaths[finalCount]))
					{
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						iv.setImageBitmap(bitmap);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					// The message code is count, but the handler ignores msg.what and reads the
					// field.
					sendEmptyMessageDelayed(count, 2000);
				}
				else
				{
					wm.removeView(group);
					Log.w("lylx","闪屏播放完成！");
					onSplashStop();
				}
			}
		};
		// With no images, the overlay is removed and onSplashStop runs within onCreate itself.
		if(count>0)
			mHandler.sendEmptyMessageDelayed(count, 2000);
		else
		{
			wm.removeView(group);
			onSplashStop();
		}
	}

	/**
	 * Translucent, non-focusable, full-screen window at the top-left; non-focusable lets key input
	 * such as Back reach the activity beneath.
	 */
	private ViewGroup.LayoutParams createWMParames() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.x = 0;
		return params;
	}

	/**
	 * A splash destroyed before it ends (Back, or recreated for the orientation it asks for)
	 * takes its overlay and pending image switch with it.
	 */
	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		// The overlay may already be gone, removed by the handler or the no-image path; removing
		// it twice would throw.
		if (mOverlay.isAttachedToWindow())
			getWindowManager().removeViewImmediate(mOverlay);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Colour behind the image, shown where no bitmap was loaded.
	 */
	public abstract int getBackgroundColor();

	/**
	 * Called on the main looper once the overlay has been removed.
	 */
	public abstract void onSplashStop();

}
