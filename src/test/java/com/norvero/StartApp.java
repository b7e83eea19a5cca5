/*
 * Starts the in-memory backend on the port given by the backend.port property (8080 by default)
 * and launches the app's launcher activity. After the splash it shows whichever activity the
 * splash started. It then pumps the main looper for about two seconds so network replies arrive.
 * Finally it renders the decor view into the PNG, prints every visible non-empty text depth first,
 * and stops the server.
 */
package com.norvero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the replacement server on 127.0.0.1:8080, then the app as the host starts it from its
 * manifest (App, the LAUNCHER activity); after the splash, the screen a user sees is saved as
 * target/start.png and its texts are printed. Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer(Integer.getInteger("backend.port", 8080));
		server.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norvero");
		Activity activity = show(launch);
		// 600 ms of looper time lets the splash's delayed start fire.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when the splash started nothing; the splash itself is then the screen that gets
		// captured.
		if (next != null) {
			activity = show(next);
		}
		// Twenty rounds of a real 100 ms sleep, each followed by running queued main-thread work,
		// so replies from the server's threads are posted and handled.
		for (int i = 0; i < 20; i++) { // 网络回调
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
		printTexts(root);
		server.stop();
	}

	private static Activity show(Intent intent) throws ClassNotFoundException {
		// The component class must be an Activity; asSubclass throws ClassCastException otherwise.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so none of its children is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
