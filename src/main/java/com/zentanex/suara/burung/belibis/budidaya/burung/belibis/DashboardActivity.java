/*
 * An abstract activity base whose options menu, inflated from dashboard_menu, opens the About or
 * Settings screen.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Dashboard base: its options menu opens the About and Settings screens.
 */
public abstract class DashboardActivity extends AndromoActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_about:
				startActivity(new Intent(this, AndromoAboutActivity.class));
				return true;
			case R.id.menu_settings:
				startActivity(new Intent(this, AndromoPreferencesActivity.class));
				return true;
		}
		// The two handled ids return true; any other id goes to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
