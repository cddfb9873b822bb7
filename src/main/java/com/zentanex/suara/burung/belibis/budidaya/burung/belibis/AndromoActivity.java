package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: the layout's toolbar is the action bar and shows the screen's title,
 * and Home closes the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected Toolbar toolbar;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Set up toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.a(getTitle());
			// The first screen of the task has nothing to go up to.
			actionBar.a(!isTaskRoot());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Pressing Home button closes this activity
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers a receiver for the app's own broadcasts; from TIRAMISU on it is not exported.
	 */
	void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
}
