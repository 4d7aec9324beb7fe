package com.ixvaza.pwleagues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabsAdapterTest {

	public static class PageFragment extends Fragment {
	}

	@Test
	public void tabsGetOwnPositionAndFollowThePagerOnceEnabled() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		TabHost tabHost = new TabHost(activity, null);
		LinearLayout root = new LinearLayout(activity);
		TabWidget tabs = new TabWidget(activity);
		tabs.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(activity);
		content.setId(android.R.id.tabcontent);
		ViewPager pager = new ViewPager(activity);
		pager.setId(1);
		root.addView(tabs);
		root.addView(content);
		root.addView(pager);
		tabHost.addView(root);
		activity.setContentView(tabHost);
		tabHost.setup();

		ViewPagerTabsAdapter adapter = new ViewPagerTabsAdapter(activity, tabHost, pager);
		final List<String> selections = new ArrayList<String>();
		adapter.setOnPageSelectedListener(new ViewPagerTabsAdapter.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position, int lastPosition) {
				selections.add(position + "<" + lastPosition);
			}
		});
		Bundle args = new Bundle();
		args.putString("competition_extra", "23");
		for (String tag : new String[] { "a", "b", "c" }) {
			adapter.addTab(tabHost.newTabSpec(tag).setIndicator(tag), PageFragment.class, args);
		}

		assertEquals(1, adapter.getItem(1).getArguments().getInt("fragment_position"));
		assertEquals("23", adapter.getItem(2).getArguments().getString("competition_extra"));
		assertFalse(args.containsKey("fragment_position"));

		pager.setCurrentItem(2);
		assertEquals(2, tabHost.getCurrentTab());

		// tab changes move the pager only after enableTabListener
		tabHost.setCurrentTab(1);
		assertEquals(2, pager.getCurrentItem());
		adapter.enableTabListener();
		tabHost.setCurrentTab(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("[2<0, 0<2]", selections.toString());
	}
}
