package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.ta.easy.activity.Loader;
import org.ta.easy.stubs.TaxiServer;

/**
 * The start command (see README): starts the taxi server stand-in and the app as Android would, the application Main and
 * then the launcher Loader, follows the screens it opens, prints each one's texts and draws it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		TaxiServer.start();
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent intent = new Intent(Screens.app(), Loader.class);
		for (int i = 1; intent != null && i <= 10; i++) {
			Activity screen = Screens.open(intent);
			Intent next = Screens.next(10000);
			String name = screen.getClass().getSimpleName();
			System.out.println("=== " + i + ". " + name + "\n" + Screens.texts(screen));
			Screens.png(screen, new File("target/screens/" + i + "-" + name + ".png"));
			intent = next;
		}
	}
}
