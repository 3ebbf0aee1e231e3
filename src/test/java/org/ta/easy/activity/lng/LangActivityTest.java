package org.ta.easy.activity.lng;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.Loader;

@RunWith(RobolectricTestRunner.class)
public class LangActivityTest {
	@Test
	public void theLanguagePickedIsStoredForEveryScreenAndTheAppGoesBackToLoader() throws Exception {
		// as Loader opens it on the first run
		LangActivity screen = (LangActivity) Screens.open(new Intent(Screens.app(), LangActivity.class).putExtra("activity", "Loader"));
		ListView list = screen.findViewById(R.id.list);
		assertEquals("українська", list.getAdapter().getItem(2));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

		assertEquals("uk", Screens.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lang_app", ""));
		Intent next = Screens.next(1000);
		assertEquals(Loader.class.getName(), next.getComponent().getClassName());
		assertEquals("uk", Screens.open(next).getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
