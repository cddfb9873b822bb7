/*
 * Abstract base list activity; concrete subclasses must implement AdapterView item-click handling.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends AndromoActivity implements AdapterView.OnItemClickListener {

}
