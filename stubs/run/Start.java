// The program's start: Robolectric is the Android host and this class plays the Unity engine and the player.
// It starts the SDK server stand-in, launches the launcher activity, grants the permissions it asks for, lets it
// open the game's activity, then reads lines from standard input until its end:
//   <method> [argument]      calls that method of the game's activity (UnityPlayer.currentActivity) or of its bases,
//                            whatever its access, and prints what a non-void one returns
//   click <view id name>     taps a view of the foreground screen (or a view showing that text): the nearest view
//                            that takes clicks, or the row of a list, takes the tap
//   type <view id name> <text>   types into a text field of the foreground screen
//   js <name>.<method> [argument]   the page on the screen calls its app bridge (JavaScript interface) <name>
//   back                     presses Back on the foreground screen
//   screen                   prints the foreground screen's texts (dialogs and floating windows first)
//   wait <seconds>           lets that much time pass on the host's clock
//   pick <file path>         answers the pending outside request as the gallery would, with a picture at that path
// After each line the main looper runs until quiet (background network tasks included). Every UnitySendMessage
// is printed by the UnityPlayer stand-in as "object.method: message"; the game's log lines print as "log: ..."
// (every tag's with -Drun.log=true). The host grants every permission asked for, runs started services, prints
// each notification posted and plays the system's download service. Maven's JVM has read its own network settings
// already, so main() runs the program in a JVM of its own with those settings and this standard input and output.
package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloadManager.class)
public class Start {
	public static void main(String[] args) throws Exception {
		if (System.getProperty("run.child") == null) {
			List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Drun.child=true"));
			for (String key : System.getProperties().stringPropertyNames())
				if (key.matches("(robolectric|jdk\\.net|javax\\.net\\.ssl|http|run|stubs)\\..*|maven\\.repo\\.local"))
					cmd.add("-D" + key + "=" + System.getProperty(key));
			StringJoiner path = new StringJoiner(File.pathSeparator);
			if (Start.class.getClassLoader() instanceof URLClassLoader)
				for (URL u : ((URLClassLoader) Start.class.getClassLoader()).getURLs())
					path.add(Paths.get(u.toURI()).toString());
			else
				path.add(System.getProperty("java.class.path"));
			cmd.addAll(List.of("-cp", path.toString(), Start.class.getName()));
			System.exit(new ProcessBuilder(cmd).inheritIO().start().waitFor());
		}
		org.junit.runner.Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen starter;
		final int requestCode;
		boolean covered;

		Screen(ActivityController<? extends Activity> controller, Screen starter, int requestCode) {
			this.controller = controller;
			this.starter = starter;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/** Log lines naming hosts other than the *.example ones are not echoed: addresses the code hides stay hidden. */
	private static final Pattern OUTSIDE = Pattern.compile("[\\w-]\\.(com|cn|net|org)\\b");
	private final List<Screen> stack = new ArrayList<>();
	private final Map<Object, Boolean> answered = new IdentityHashMap<>();
	private final Map<Notification, Boolean> posted = new IdentityHashMap<>();
	private final Map<Class<?>, Service> services = new HashMap<>();
	private int serviceStarts;
	/** The id the host's download manager gives the next request. */
	private long nextDownload;
	/** The screen waiting for an outside app's answer, and its request code. */
	private Screen asker;
	private int askCode;
	private Gallery gallery;
	private Application app;
	private int logsShown, toastsShown;

	@Test
	public void run() throws Exception {
		SdkServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Every run reads this same ANDROID_ID, where each device has its own.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("start: " + launcher.getComponent().getClassName());
		launch(launcher, null, -1);
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			try {
				command(line);
			} catch (Throwable t) {
				Throwable c = t instanceof InvocationTargetException ? t.getCause() : t;
				System.out.println("error: " + c);
			}
			settle();
		}
		System.out.println("end of input");
	}

	private void command(String line) throws Exception {
		String[] w = line.split(" ", 3);
		switch (w[0]) {
			case "click":
				click(find(w[1]), w[1]);
				return;
			case "pick":
				if (asker == null || !stack.contains(asker))
					throw new IllegalStateException("no outside request to answer");
				if (gallery == null)
					gallery = Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
				Screen s = asker;
				asker = null;
				shadowOf(s.activity()).callOnActivityResult(askCode, Activity.RESULT_OK, new Intent().setData(gallery.add(line.substring(5))));
				return;
			case "type":
				View t = find(w[1]);
				((TextView) t).setText(w.length > 2 ? w[2] : "");
				return;
			case "js":
				String[] f = w[1].split("\\.", 2);
				Object hook = null;
				for (View root : windows())
					if (hook == null && webView(root) != null)
						hook = shadowOf(webView(root)).getJavascriptInterface(f[0]);
				if (hook == null)
					throw new IllegalArgumentException("no page on the screen offers " + f[0]);
				Object back = w.length > 2 ? hook.getClass().getMethod(f[1], String.class).invoke(hook, w[2])
						: hook.getClass().getMethod(f[1]).invoke(hook);
				System.out.println("js answered: " + back);
				return;
			case "back":
				Activity top = top().activity();
				// Both key events go to the activity's window even when a dialog is over it,
				// whereas a device sends them to the focused window.
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				return;
			case "screen":
				screen();
				return;
			case "wait":
				long ms = (long) (Double.parseDouble(w[1]) * 1000);
				for (long done = 0; done < ms; done += 100) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
					step();
				}
				return;
			default:
				call(UnityPlayer.currentActivity, w[0], line.length() > w[0].length() ? line.substring(w[0].length() + 1) : null);
		}
	}

	/** A tap goes to the nearest view that takes clicks, or chooses the row of a list, as a touch would. */
	private static void click(View v, String name) {
		for (View at = v; ; at = (View) at.getParent()) {
			if (at.isClickable()) {
				if (at.isEnabled())
					at.performClick();
				System.out.println((at.isEnabled() ? "clicked " : "not enabled: ") + name);
				return;
			}
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int row = list.getPositionForView(at);
				list.performItemClick(at, row, list.getItemIdAtPosition(row));
				System.out.println("clicked " + name);
				return;
			}
			if (!(at.getParent() instanceof View)) {
				System.out.println("not clickable: " + name);
				return;
			}
		}
	}

	/**
	 * Unity calls a method of the game's activity or its bases by name, whatever its access, with one string argument
	 * or none, and receives what it returns.
	 */
	private static void call(Activity game, String name, String arg) throws Exception {
		if (game == null)
			throw new IllegalStateException("no game activity");
		for (Class<?> c = game.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (!m.getName().equals(name) || p.length != (arg == null ? 0 : 1))
					continue;
				m.setAccessible(true);
				Object back;
				if (p.length == 1 && p[0] == int.class)
					back = m.invoke(game, Integer.parseInt(arg.trim()));
				else if (p.length == 0 || p[0] == String.class)
					back = m.invoke(game, p.length == 0 ? new Object[0] : new Object[]{arg});
				else
					continue;
				if (m.getReturnType() != void.class)
					System.out.println(name + " returned: " + String.valueOf(back).replaceAll("\r?\n", "\\\\n"));
				return;
			}
		throw new NoSuchMethodException(game.getClass().getName() + "." + name + (arg == null ? "()" : "(String)"));
	}

	private boolean ours(Intent i) {
		return i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName());
	}

	private Screen top() {
		if (stack.isEmpty())
			throw new IllegalStateException("no screen");
		return stack.get(stack.size() - 1);
	}

	private void launch(Intent intent, Screen starter, int requestCode) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Screen below = stack.isEmpty() ? null : top();
		if (below != null && !below.covered)
			below.controller.pause();
		stack.add(new Screen(Robolectric.buildActivity(c, intent).setup(), starter, requestCode));
		if (below != null && !below.covered) {
			below.controller.stop();
			below.covered = true;
		}
		System.out.println("screen: " + c.getName());
	}

	/** Runs what is due on the main looper, then opens started screens, answers permission requests, closes finished screens. */
	private boolean step() throws Exception {
		boolean worked = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i != null) {
			ShadowActivity.IntentForResult r = shadowOf(top().activity()).getNextStartedActivityForResult();
			if (ours(i))
				launch(i, top(), r != null ? r.requestCode : -1);
			else {
				System.out.println("outside the app: " + i);
				asker = r != null ? top() : null;
				askCode = r != null ? r.requestCode : -1;
			}
			return true;
		}
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(nextDownload);
		if (request != null) {
			download(nextDownload++, request);
			return true;
		}
		Intent svc = shadowOf(app).getNextStartedService();
		if (svc != null) {
			if (ours(svc)) {
				Class<?> c = Class.forName(svc.getComponent().getClassName());
				if (!services.containsKey(c)) {
					services.put(c, Robolectric.buildService(c.asSubclass(Service.class), svc).create().get());
					System.out.println("service: " + c.getName());
				}
				services.get(c).onStartCommand(svc, 0, ++serviceStarts);
			}
			return true;
		}
		for (Screen s : new ArrayList<>(stack)) {
			ShadowActivity.PermissionsRequest r = shadowOf(s.activity()).getLastRequestedPermission();
			if (r != null && answered.put(r, true) == null) {
				System.out.println("permissions asked: " + Arrays.toString(r.requestedPermissions) + " -> granted");
				// Every request is granted at once, without the dialog through which a user on a
				// device could deny it.
				shadowOf(app).grantPermissions(r.requestedPermissions);
				int[] granted = new int[r.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				s.activity().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
				return true;
			}
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			Screen s = stack.get(k);
			if (!s.activity().isFinishing())
				continue;
			boolean wasTop = k == stack.size() - 1;
			stack.remove(k);
			if (!s.covered)
				s.controller.pause().stop();
			s.controller.destroy();
			System.out.println("closed: " + s.activity().getClass().getName());
			if (s.starter != null && s.requestCode >= 0 && stack.contains(s.starter)) {
				ShadowActivity done = shadowOf(s.activity());
				shadowOf(s.starter.activity()).callOnActivityResult(s.requestCode, done.getResultCode(), done.getResultIntent());
			}
			if (wasTop && !stack.isEmpty() && top().covered) {
				top().controller.restart().resume();
				top().covered = false;
			}
			return true;
		}
		return worked;
	}

	/** The system's download service: fetches the request's URI, saves it at its destination, marks it done and says so. */
	private void download(long id, DownloadManager.Request request) throws Exception {
		ShadowDownloadManager.ShadowRequest r = shadowOf(request);
		File to = new File(r.getDestination().getPath());
		to.getParentFile().mkdirs();
		// The fetch runs on the calling thread and ends before step returns, whereas the system's
		// download service works in the background.
		try (InputStream in = new URL(r.getUri().toString()).openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		r.setTotalSize(to.length());
		r.setBytesSoFar(to.length());
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		System.out.println("downloaded: " + r.getUri() + " (" + to.length() + " bytes)");
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	/** Steps until nothing has happened for a while and no background task runs. */
	private void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long quiet = System.currentTimeMillis(), deadline = quiet + 60_000;
		while (System.currentTimeMillis() < deadline) {
			boolean busy = step() | pool.getActiveCount() > 0 | !pool.getQueue().isEmpty();
			printNews();
			if (busy)
				quiet = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quiet > 400)
				break;
			Thread.sleep(20);
		}
	}

	private void printNews() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem l = logs.get(logsShown);
			if (("lylx".equals(l.tag) || Boolean.getBoolean("run.log")) && !OUTSIDE.matcher(l.msg).find())
				System.out.println("log: " + ("lylx".equals(l.tag) ? "" : l.tag + ": ") + l.msg);
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications())
			if (posted.put(n, true) == null)
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (toastsShown < ShadowToast.shownToastCount()) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The windows of the foreground screen, topmost first: dialogs, popups and floating views, then the screen itself. */
	private List<View> windows() {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> out = new ArrayList<>();
		View screen = top().activity().getWindow().getDecorView();
		for (int k = roots.size() - 1; k >= 0; k--) {
			View r = roots.get(k);
			if (r.getVisibility() == View.VISIBLE)
				out.add(r);
			if (r == screen)
				break;
		}
		return out;
	}

	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(name, "id", "android");
		for (View root : windows()) {
			View v = id != 0 ? root.findViewById(id) : null;
			if (v == null)
				v = byText(root, name);
			if (v != null && v.isShown())
				return v;
		}
		throw new IllegalArgumentException("no view " + name + " on the screen");
	}

	private static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView f = webView(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	private static View byText(View v, String text) {
		if (v.isShown() && (v instanceof TextView && text.contentEquals(((TextView) v).getText())
				|| v.isClickable() && text.contentEquals(String.valueOf(v.getContentDescription()))))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private void screen() {
		System.out.println("screen: " + top().activity().getClass().getName());
		for (View root : windows()) {
			System.out.println("  window: " + root.getClass().getSimpleName());
			texts(root);
		}
	}

	private void texts(View v) {
		if (!v.isShown())
			return;
		String id = v.getId() > 0 ? "[" + name(v.getId()) + "] " : "";
		if (v instanceof WebView)
			System.out.println("    " + id + "web: " + shadowOf((WebView) v).getLastLoadedUrl());
		else if (v instanceof EditText)
			System.out.println("    " + id + "\"" + ((EditText) v).getText() + "\" (" + ((EditText) v).getHint() + ")");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("    " + id + ((TextView) v).getText());
		else if (v.isClickable() && !id.isEmpty() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0))
			System.out.println("    " + id + "(tap)");
		else if (v.isClickable() && v.getContentDescription() != null)
			System.out.println("    " + v.getContentDescription() + " (tap)");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}

	private String name(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return String.valueOf(id);
		}
	}
}
