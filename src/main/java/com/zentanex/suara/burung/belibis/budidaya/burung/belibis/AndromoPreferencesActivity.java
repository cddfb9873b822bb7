/*
 * Settings screen: it inflates its layout and places an AndromoPreferencesFragment in
 * preferences_content.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.os.Bundle;

/**
 * Settings screen: hosts AndromoPreferencesFragment.
 */
public class AndromoPreferencesActivity extends AndromoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences_layout);

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.preferences_content, new AndromoPreferencesFragment())
					.commit();
		}
	}
}
