/*
 * Runs the app's start in Robolectric: Flow.splash() gives an Intent, which must target
 * MainTabsActivity, and that activity is then built with the same Intent. After two simulated
 * seconds on the main looper, the test checks the decor view's texts and the tab icons that
 * tabIcons collects. It then draws the whole window to a PNG under target so it can be viewed by
 * eye.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbera.common.Activity.MainTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The start: the launcher activity runs its splash sequence on the shipped event and reaches the main tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startReachesMainTabsOfTheShippedEvent() throws Exception {
		Intent next = Flow.splash();
		assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());

		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class, next).setup().get();
		// Runs work posted to the main thread with delays of up to two seconds after setup; views
		// filled in by such work would otherwise not show yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = main.getWindow().getDecorView();
		List<String> shown = Flow.texts(root);
		System.out.println("Main screen shows: " + shown);
		assertTrue(shown.toString(), shown.containsAll(List.of("Home", "Sessions", "Speakers", "Exhibitors", "More")));
		Set<Integer> icons = new HashSet<>();   // each tab's icon shows, in a colour of its own
		tabIcons(root, icons);
		// A set keeps one entry per colour, so two icons with the same centre colour give fewer
		// than five.
		assertEquals(5, icons.size());

		// createBitmap needs a root that has been laid out with non-zero width and height.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void tabIcons(View v, Set<Integer> colours) {
		if (v.getId() == R.id.tabsIcon) {
			// A tabsIcon that is not an ImageView with a BitmapDrawable throws ClassCastException;
			// a centre pixel that is not fully opaque fails the test.
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable().getCurrent()).getBitmap();
			int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			assertEquals(255, Color.alpha(centre));
			colours.add(centre);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabIcons(((ViewGroup) v).getChildAt(i), colours);
	}
}
