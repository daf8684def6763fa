package com.zf;

/** Registered for native code under ZView.widgetAccessorKey; holds the intent interpreter. */
public class ZWidgetAccessor {
	private IntentInterpreter intentInterpreter;

	public void setIntentInterpreter(IntentInterpreter intentInterpreter) {
		this.intentInterpreter = intentInterpreter;
	}
}
