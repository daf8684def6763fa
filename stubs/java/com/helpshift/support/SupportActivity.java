/*
 * Stand-in for the support-desk SDK's screens: a plain screen that shows the FAQ (with the options
 * it was given) or a conversation; a conversation screen starts a new conversation, reported to
 * the delegate.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.UUID;

public class SupportActivity extends Activity {
    static final String CONFIG = "config";
    static final String CONVERSATION = "conversation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean conversation = getIntent().getBooleanExtra(CONVERSATION, false);
        TextView text = new TextView(this);
        text.setText(conversation ? "Conversation of " + ab.userId + " (" + ab.language + ")"
                : "FAQ " + getIntent().getSerializableExtra(CONFIG));
        setContentView(text);
        if (conversation && savedInstanceState == null && ab.delegate != null) {
            ab.delegate.newConversationStarted(UUID.randomUUID().toString());
        }
    }
}
