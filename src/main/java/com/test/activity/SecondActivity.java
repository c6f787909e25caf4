/*
 * Shows the main2 layout; it is opened from TestActivity's secondscreen button.
 */
package com.test.activity;

import android.app.Activity;
import android.os.Bundle;

public class SecondActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
	}
}
