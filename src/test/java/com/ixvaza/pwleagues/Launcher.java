package com.ixvaza.pwleagues;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * The README's start, not a test (Surefire's includes leave its name out): plays the Android
 * launcher's part. Starts the manifest's launcher activity on the stub feed, runs the main looper,
 * follows each activity started, creates each service started, and prints each screen's visible
 * text and writes a PNG of it to target/start once the screen is at rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Launcher.AndroidTabHost.class, Launcher.AndroidTabSpec.class })
public class Launcher {

	/** Android's own TabHost, in place of Robolectric's, which lays the tab labels over the tab host. */
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowViewGroup {
	}

	// Paired with AndroidTabHost, so tab specs also run Android's own code.
	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	// One counter across all services, so each start command gets a new id, counting up from 1.
	private int startId;

	@Test
	public void start() throws Exception {
		StubServer server = TestApp.startFeed();
		new File("target/start").mkdirs();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Ends when a screen starts no activity. n numbers the screens from 1 for the printed
		// header and the PNG name.
		for (int n = 1; intent != null; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			String text = settle(activity);
			System.out.println("[screen " + n + "] " + activity.getClass().getSimpleName() + "\n  " + (text.isEmpty() ? "(no text)" : text.replace("\n", "\n  ")));
			png(activity.getWindow().getDecorView(), "target/start/" + n + "-" + activity.getClass().getSimpleName() + ".png");
			// Takes the intent off the list, which settle only peeked at.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		server.stop();
	}

	/**
	 * Runs the looper (and the clock with it) until the activity starts another, or its screen shows
	 * no progress and has kept still for 1.5 s; at most 20 s. Returns the screen's text.
	 */
	private String settle(Activity activity) throws Exception {
		startServices();
		String text = "";
		long still = System.currentTimeMillis(), end = still + 20000;
		while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			// Moves the looper's clock 10 ms so delayed posts run. The real sleep below lets
			// background threads deliver.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			startServices();
			String now = text(activity.getWindow().getDecorView(), false, new StringBuilder()).toString();
			// A progress bar counts as change, so a screen with a spinner waits until the 20 s
			// limit.
			if (!now.equals(text) || now.contains("(progress)")) {
				text = now;
				still = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - still > 1500) {
				break;
			}
			Thread.sleep(10);
		}
		// Read again, since the loop can also end on the time limit or on a started activity.
		return text(activity.getWindow().getDecorView(), false, new StringBuilder()).toString();
	}

	/** Creates the service of each intent the app started, as the system does, and hands it the intent. */
	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				// One instance per class, as the system keeps; later intents for that class go to
				// the same service.
				service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				services.put(name, service);
				System.out.println("[service] " + name);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The text of the views on screen: a line each, a line for each list row and each strip. */
	private static StringBuilder text(View v, boolean joined, StringBuilder sb) {
		// Views that are hidden or entirely off screen add nothing.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return sb;
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append(joined ? ' ' : '\n');
		} else if (v instanceof ProgressBar) {
			sb.append("(progress)").append(joined ? ' ' : '\n');
		} else if (v instanceof ViewGroup) {
			// Inside an AdapterView, every descendant's text goes on one line, separated by
			// spaces.
			boolean join = joined || v instanceof AdapterView;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), join, sb);
				// A list ends each row with a line break, even a row with no visible text.
				if (!joined && v instanceof AbsListView) {
					sb.append('\n');
				}
			}
			// Only an AdapterView that is not a list gets here unjoined, so its whole strip
			// becomes one line.
			if (join && !joined && !(v instanceof AbsListView)) {
				sb.append('\n');
			}
		}
		return sb;
	}

	private static void png(View root, String path) throws Exception {
		// The decor view must have been laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
