// Stand-in for Unity's UnityPlayer: the engine's view. The activity that creates it becomes currentActivity;
// UnitySendMessage prints one line "object.method: message" per message and keeps it for tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private boolean paused;

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	/**
	 * In this stub a message only becomes a line in messages and on standard output; Unity instead
	 * calls the named method on the named GameObject in the engine.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + "." + method + ": " + message;
		messages.add(line);
		System.out.println(line);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void quit() {
		pause();
		if (currentActivity == getContext())
			currentActivity = null;
	}

	public void configurationChanged(Configuration newConfig) {
		dispatchConfigurationChanged(newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		dispatchWindowFocusChanged(hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		if (paused)
			return false;
		return event instanceof KeyEvent ? dispatchKeyEvent((KeyEvent) event) : dispatchGenericMotionEvent((MotionEvent) event);
	}
}
