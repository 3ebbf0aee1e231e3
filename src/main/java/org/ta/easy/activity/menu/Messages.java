/*
 * Reads the stored messages once in onCreate and lists each one's title above its text as plain
 * text. A tap opens PushMessage with the message at that position under "MESSAGE_KEY". The list is
 * not refreshed while the screen stays open.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.dialog.PushMessage;
import org.ta.easy.instances.Message;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.recycler.LinesAdapter;
import org.ta.easy.view.recycler.OnRecyclerViewClickListener;
import org.ta.easy.view.widget.StatefulRecyclerView;

// Menu screen opened from the drawer of MapAddressPickUp: the push messages kept in the database; one opens in PushMessage
public class Messages extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        setTitle(R.string.menu_messages);

        final List<Message> messages = new BaseHelper(getApplicationContext()).getMessages(-1);
        LinesAdapter adapter = new LinesAdapter();
        for (Message message : messages) {
            // Html.fromHtml turns the body into plain text; a null body becomes an empty string
            // first, so fromHtml always gets a string.
            adapter.add(message.getTitle(), Html.fromHtml(message.getMessage() == null ? "" : message.getMessage()).toString());
        }
        adapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Rows were added in the same order as the list, so the tapped position picks the
                // matching message.
                startActivity(new Intent(Messages.this, PushMessage.class).putExtra("MESSAGE_KEY", messages.get(position)));
            }
        });
        StatefulRecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // This view stands in when there are no messages.
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
