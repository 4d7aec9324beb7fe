package com.ixvaza.pwleagues;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;

import android.widget.Filter;

/**
 * On a device Filter.filter hands the filter an immutable String copy of the typed text (the app's
 * filters cast it to String); Robolectric's shadow passes the Editable itself. Set for every test
 * in robolectric.properties, so that all test classes share one configuration.
 */
@Implements(Filter.class)
public class DeviceFilter extends ShadowFilter {
	@Implementation
	@Override
	protected void filter(CharSequence constraint, Filter.FilterListener listener) {
		// A null constraint stays null. Any other text is copied, so later typing cannot change
		// what the filter sees.
		super.filter(constraint == null ? null : constraint.toString(), listener);
	}
}
