/*
 * Shows one push message from the "MESSAGE_KEY" extra: title, text with tappable links, an
 * optional image and a close button. With no message it closes at once.
 */
package org.ta.easy.activity.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Message;
import org.ta.easy.utils.SpannableUrl;

public class PushMessage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        Message message = getIntent().getParcelableExtra("MESSAGE_KEY");
        if (message == null) {
            finish();
            // Returning here keeps the code below from reading the null message.
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(message.getTitle());
        new SpannableUrl(new SpannableUrl.OnLinkClickListener() {
            @Override
            public void onClick(URLSpan selectedURL) {
                // Each tapped link opens in whatever app handles ACTION_VIEW for its URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedURL.getURL())));
            }
        }).setTextUrlLink(findViewById(R.id.message), message.getMessage() != null ? message.getMessage() : "");

        ImageView image = findViewById(R.id.image);
        // Glide loads the image only when a non-empty URL is given; otherwise the image view takes
        // no space.
        if (message.getImage() != null && !message.getImage().isEmpty()) {
            Glide.with(this).load(message.getImage()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
