package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.Main;
import org.ta.easy.R;
import org.ta.easy.Screens;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
	@Test
	public void theApplicationStartsAndTheLauncherShowsBrandAndVersion() {
		Loader loader = Robolectric.buildActivity(Loader.class).setup().get();

		assertTrue(Screens.app() instanceof Main);
		assertEquals("WaySmart", ((TextView) loader.findViewById(R.id.brand_name)).getText().toString());
		assertEquals("ver 2.53.1120", ((TextView) loader.findViewById(R.id.build)).getText().toString());
	}
}
