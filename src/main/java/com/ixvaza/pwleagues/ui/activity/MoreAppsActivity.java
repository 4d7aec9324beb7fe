/*
 * Lists other apps as rows built from the parallel arrays MORE_APPS_NAMES, MORE_APPS_URLS and
 * MORE_APPS_ICONS in PWLConfiguration. Each row's download button carries its URL as a tag, and
 * onClick opens that URL with an ACTION_VIEW intent.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.spainleague.R;

public class MoreAppsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected String getAnalyticsUrl() {
		return "More Apps";
	}

	@Override
	protected boolean onRefresh() {
		// Nothing here is loaded remotely, so a refresh does nothing.
		return false;
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.MOREAPPS_ID;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapps);
		
		inflateOtherApps();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without calling super, so no superclass menu items are added here.
		return true;
	}

	private void inflateOtherApps() {
		LinearLayout linearOtherApps = (LinearLayout) findViewById(R.id.linear_other_apps);
		LayoutInflater inflater = getLayoutInflater();
		
		// The loop length comes from the names array; the URL and icon arrays are read at the same
		// index, so they must be at least as long.
		for (int i = 0; i < PWLConfiguration.MORE_APPS_NAMES.length; i++) {
			// The parent is passed only for layout parameters; the row is attached explicitly by
			// addView below.
			View v = inflater.inflate(R.layout.list_item_more_apps, linearOtherApps, false);
			
			Button btnDownload = (Button) v.findViewById(R.id.more_download);
			TextView textViewName = (TextView) v.findViewById(R.id.more_name);
			ImageView imageApp = (ImageView) v.findViewById(R.id.more_image);
			
			btnDownload.setOnClickListener(this);
			btnDownload.setTag(PWLConfiguration.MORE_APPS_URLS[i]);
			
			textViewName.setText(getString(PWLConfiguration.MORE_APPS_NAMES[i]));
			imageApp.setImageResource(PWLConfiguration.MORE_APPS_ICONS[i]);
			
			linearOtherApps.addView(v);
		}

		
	}

	@Override
	public void onClick(View v) {
		// The tag is expected to be the URL string set in inflateOtherApps.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse((String) v.getTag()));
		
		startActivity(intent);
	}

	
}
