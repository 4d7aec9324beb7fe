/*
 * Builds a TabSpec whose indicator is a TextView showing the label resource text, styled through
 * the pwlTabViewStyle theme attribute of the tab host's context.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

/**
 * Helper Class to manage repetitive actions in Tabs
 */
public class TabsHelper {

	public static TabHost.TabSpec createTabSpec(TabHost tabHost, String tabId, int labelResId) {
		final Context context = tabHost.getContext();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId);
		
		CharSequence label = context.getText(labelResId);
		TextView v = new TextView(context, null, R.attr.pwlTabViewStyle);
		v.setText(label);
		tabSpec.setIndicator(v);
		
		return tabSpec;
	}

}
