/*
 * Walks through the app's start as a user would. Opening MainActivity starts SplashActivity, and
 * the main looper is advanced three seconds so the splash can finish. Then the home screen's
 * texts, banner page count, ad rows and any open dialog are printed. Last, it tries to draw the
 * decor view into a 480x800 bitmap and save it as a PNG, printing a notice instead of failing when
 * drawing is not possible.
 */
package com.quavavel.shanpai;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start: runs the app as a user starts it, on the stand-in server, and prints the home
 * screen. Run with: mvn -q test -Dtest=StartApp (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SplashActivity splash = AppDriver.next(main, SplashActivity.class);
		System.out.println("== SplashActivity opened");
		// Three seconds of looper time let the splash screen's timer run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The wait's result is only printed below, so a splash that stays open does not stop the
		// run.
		AppDriver.waitFor(splash::isFinishing);
		System.out.println("== SplashActivity finished: " + splash.isFinishing());
		AppDriver.settle();
		View root = main.getWindow().getDecorView();
		System.out.println("== Home screen (MainActivity) shows:");
		System.out.print(AppDriver.texts(root));
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager);
		if (banner != null && banner.getAdapter() != null)
			System.out.println("== Banner pager: " + banner.getAdapter().getCount() + " pages");
		if (main.adList != null)
			for (java.util.Map<String, Object> row : main.adList)
				System.out.println("   " + row.get("title") + "  (" + row.get("image") + " -> " + row.get("url") + ")");
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog on top:");
			System.out.print(AppDriver.texts(dialog.getWindow().getDecorView()));
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// Measuring and laying out at exactly 480x800 gives every view a size before the decor
			// view is drawn.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== Screen written to target/start.png");
		} catch (Throwable e) {
			System.out.println("== No picture: Robolectric's graphics can't draw here (" + e + ")");
		}
	}
}
