package com.zf;

import android.content.Intent;

/** Turns an intent that reached the activity into an action id for the game. */
public interface IntentInterpreter {
	int interpret(Intent intent);
}
