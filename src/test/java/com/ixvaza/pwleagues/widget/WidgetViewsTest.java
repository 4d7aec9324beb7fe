package com.ixvaza.pwleagues.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.spainleague.R;

/**
 * The app's own views on their own: the matchday selector, the line-up, the stats bar and the tops
 * list, as the screens fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void selectorStopsStepsOnACancelledTouchAndEmptiesWithNoItems() {
		PWLSelectorView selector = new PWLSelectorView(activity, null);
		activity.setContentView(selector);
		selector.setItems(10, null, 4, PWLSelectorView.TYPE_MATCHDAY);
		idle();

		View next = selector.findViewById(R.id.pwl_selector_next);
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
		assertEquals(5, selector.getSelectedPosition());
		// a parent takes the gesture over
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(5, selector.getSelectedPosition());

		selector.setItems(0, null, -1, PWLSelectorView.TYPE_MATCHDAY);
		assertEquals(0, selector.mGallery.getCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void lineUpTextIsScaledOnceAndTheFieldRedrawsAfterReattaching() {
		List<MatchPlayerStats> local = new ArrayList<MatchPlayerStats>();
		List<MatchPlayerStats> visitor = new ArrayList<MatchPlayerStats>();
		for (int i = 1; i <= 11; i++) {
			MatchPlayerStats player = new MatchPlayerStats();
			player.name = "Player " + i;
			player.formationPosition = i;
			local.add(player);
			visitor.add(player);
		}
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		PWLLineUpView lineUp = new PWLLineUpView(activity);
		lineUp.setCompetition("23");
		root.addView(lineUp);
		idle();
		lineUp.setLocal(local, "442", "SOU");
		lineUp.setVisitor(visitor, "442", "WES");

		ViewGroup field = (ViewGroup) lineUp.getChildAt(0);
		// 7 sp at density 2
		assertEquals(14f, ((TextView) ((ViewGroup) field.getChildAt(0)).getChildAt(1)).getTextSize(), 0.01f);

		root.removeView(lineUp);
		root.addView(lineUp);
		lineUp.setLocal(local, "442", "SOU");
		assertEquals(22, field.getChildCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void statsBarTextSizeFromTheLayoutIsScaledOnce() {
		PWLStatsBarView bar = new PWLStatsBarView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.statsTextSize, "10sp").build());
		assertEquals(20f, ((TextView) bar.getChildAt(0)).getTextSize(), 0.01f);
	}

	@Test
	public void topsListShowsOnlyTheConceptsThatHaveRows() {
		PWLTopsListView tops = new PWLTopsListView(activity, null);
		activity.setContentView(tops);
		MatrixCursor cursor = new MatrixCursor(new String[] { "tops_name", "tops_quantity", "tops_id", "tops_concept" });
		cursor.addRow(new Object[] { "Ramos", "4", "5061", "asistencias" });
		cursor.addRow(new Object[] { "Costa", "3", "5052", "asistencias" });
		tops.updateListWidthCursor(cursor);
		idle();

		assertEquals(1, tops.getExpandableListAdapter().getGroupCount());
		assertEquals(activity.getString(R.string.tops_assists), ((TextView) tops.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Ramos", ((TextView) tops.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
	}
}
