// Stand-in for the SmartAdServer SDK's SASRotatingImageLoader (not served): an empty loading indicator.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class SASRotatingImageLoader extends RelativeLayout {

	public SASRotatingImageLoader(Context context) {
		super(context);
	}
}
