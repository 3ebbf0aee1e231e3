/*
 * Checks the language picker from its two entries: from the map's drawer, with an "activity"
 * extra, it returns to that screen; on first start, opened by Loader, it returns to Loader. Either
 * way the pick is stored under "lang_app" in the "prefs" preferences, and screens opened
 * afterwards render in that language. The activities change the JVM default locale, so the test
 * class restores the locale it captured before any test ran.
 */
package org.ta.easy.activity.lng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.Loader;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.menu.Messages;

@RunWith(RobolectricTestRunner.class)
public class LangActivityTest {
    /**
     * Read when JUnit creates the test instance, before any activity runs, so it holds the locale
     * the runner started with.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before); // BaseActivity sets the JVM's default locale
    }

    @Test
    public void theLanguageChosenFromTheDrawerComesBackOnTheScreens() throws Exception {
        Activity lang = Screens.open(new Intent(Screens.app(), LangActivity.class).putExtra("activity", "MapAddressPickUp"));
        ListView list = lang.findViewById(R.id.list);
        assertEquals("русский", list.getItemAtPosition(1));
        // Item 1 is the Russian entry asserted just above; the shadow click goes through the
        // list's item listener as a tap would.
        shadowOf(list).performItemClick(1);

        Intent back = Screens.next(2000);
        assertEquals(MapAddressPickUp.class.getName(), back.getComponent().getClassName());
        assertEquals("ru", Screens.app().getSharedPreferences("prefs", 0).getString("lang_app", ""));
        Activity messages = Screens.open(new Intent(Screens.app(), Messages.class));
        // Messages is opened after the choice, so its title and empty text show the stored
        // language is applied to screens started later.
        assertEquals("Сообщения", messages.getTitle().toString());
        assertEquals("Сообщений нет", ((android.widget.TextView) messages.findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void theLanguagePickedIsStoredForEveryScreenAndTheAppGoesBackToLoader() throws Exception {
        Robolectric.buildActivity(Loader.class).setup(); // the first start opens it
        LangActivity screen = (LangActivity) Screens.open(Screens.next(2000));
        ListView list = screen.findViewById(R.id.list);
        assertEquals("українська", list.getAdapter().getItem(2));

        // The adapter's own row view is passed with position and id 2, so the handler receives the
        // Ukrainian entry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals("uk", Screens.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lang_app", ""));
        Intent next = Screens.next(1000);
        assertEquals(Loader.class.getName(), next.getComponent().getClassName());
        // The first locale of the new Loader's configuration shows the stored code is applied when
        // an activity starts.
        assertEquals("uk", Screens.open(next).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
