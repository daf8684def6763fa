/*
 * Stand-in for the offerwall SDK's offerwall screen: a plain screen that names its placement and
 * user, reports opened when it is created and closed when it finishes (back, or finish()).
 */
package io.privonor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferwallActivity extends Activity {
    static final String PLACEMENT = "placement";
    static final String USER_ID = "userId";

    private String placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra(PLACEMENT);
        TextView text = new TextView(this);
        text.setText("Offerwall " + placement + " for " + getIntent().getStringExtra(USER_ID));
        setContentView(text);
        if (savedInstanceState == null && Privonor.listener != null) {
            Privonor.listener.onOfferwallOpened(placement);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && Privonor.listener != null) {
            Privonor.listener.onOfferwallClosed(placement);
        }
    }
}
