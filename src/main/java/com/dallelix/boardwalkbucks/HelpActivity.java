package com.dallelix.boardwalkbucks;

import android.os.Bundle;
import android.view.View;

import com.renbetec.boardwalkbucks.R;

/**
 * Help screen; seeing it once marks the first launch as done.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The flag is set as soon as the screen is created, so leaving by Back also counts; Done
		// only closes it.
		mApp.setNotFirstLaunch();

		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
