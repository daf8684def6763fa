package com.zf;

import android.content.Intent;

/** Offered the activity's results in order; returning true consumes the result. */
public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
