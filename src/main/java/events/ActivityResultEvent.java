/*
 * Holds one activity result's request code, result code and returned intent, stored exactly as
 * passed to the constructor.
 */
package events;

import android.content.Intent;

public class ActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
