/*
 * Lists three languages, each named in its own language. A tap stores the choice, applies it and
 * restarts the screens. The code goes under "lang_app" in the "prefs" file so later screens read
 * it, and changeLocale applies it to the application context at once. The "activity" extra decides
 * whether the restart lands on MapAddressPickUp or on Loader.
 */
package org.ta.easy.activity.lng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.Loader;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;

public class LangActivity extends BaseActivity {
    /**
     * The order matches the list rows, so a row position picks its code here.
     */
    private static final String[] LANGUAGES = {"en", "ru", "uk"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang);

        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            Locale locale = new Locale(LANGUAGES[i]);
            // Passing the locale to itself names each language in that language, so "ru" is shown
            // in Russian whatever the device language.
            names[i] = locale.getDisplayLanguage(locale);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BaseActivity.setContentView applies it on every screen
                getSharedPreferences("prefs", MODE_PRIVATE).edit().putString("lang_app", LANGUAGES[position]).apply();
                changeLocale(getApplicationContext(), LANGUAGES[position]);
                // back to the screen that opened this one
                Intent intent = new Intent(LangActivity.this,
                        "MapAddressPickUp".equals(getIntent().getStringExtra("activity")) ? MapAddressPickUp.class : Loader.class);
                // CLEAR_TASK with NEW_TASK drops every screen of the task, so none keeps running
                // in the old language.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
