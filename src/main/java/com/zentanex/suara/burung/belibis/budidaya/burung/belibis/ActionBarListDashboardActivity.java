/*
 * Abstract dashboard activity base; concrete subclasses must implement AdapterView item-click
 * handling.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {

}
