/*
 * Provides an activity that finishes inside its own onCreate, so launch opens it briefly and it
 * closes immediately.
 */
package com.galtadex.obbhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, DummyActivity.class));
	}
}
