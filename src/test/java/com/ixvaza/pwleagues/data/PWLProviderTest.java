/*
 * Checks the provider's teams table through a ContentResolver. A row is inserted on its own, then
 * one batch deletes competition "23" and inserts two new teams, and a query sorted by points
 * descending must return only those two, with the 30-point team first. As text, "9" sorts above
 * "30", so the order shows that points compare as numbers.
 */
package com.ixvaza.pwleagues.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixvaza.pwleagues.data.PWLContract.Teams;

@RunWith(RobolectricTestRunner.class)
public class PWLProviderTest {

	private final PWLUriHelper uris = new PWLUriHelper();

	/**
	 * Builds a complete team row for competition "23" with every stat column "0" and position "1".
	 * Only id, short name and points differ, so the sort order depends on points alone.
	 */
	private ContentValues team(String id, String shortName, String points) {
		ContentValues v = new ContentValues();
		v.put(Teams.COMPETITION, "23");
		v.put(Teams.TEAM_ID, id);
		v.put(Teams.TEAM_NAME, "Team " + shortName);
		v.put(Teams.TEAM_SHORTNAME, shortName);
		v.put(Teams.TEAM_POSITION, "1");
		v.put(Teams.TEAM_POINTS, points);
		for (String c : new String[] { Teams.TEAM_P, Teams.TEAM_W, Teams.TEAM_D, Teams.TEAM_L, Teams.TEAM_GS, Teams.TEAM_GA, Teams.TEAM_GD }) {
			v.put(c, "0");
		}
		return v;
	}

	@Test
	public void batchReplacesRowsAndPointsSortNumerically() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// If the batch's delete did not remove this "OLD" row, the count below would be 3.
		resolver.insert(uris.buildTeamsUri(), team("9", "OLD", "1"));

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Operations are applied in list order, so the delete clears competition "23" before the
		// two inserts add rows that it would otherwise also match.
		batch.add(ContentProviderOperation.newDelete(uris.buildTeamsUri()).withSelection(Teams.COMPETITION + "=?", new String[] { "23" }).build());
		batch.add(ContentProviderOperation.newInsert(uris.buildTeamsUri()).withValues(team("1", "AAA", "9")).build());
		batch.add(ContentProviderOperation.newInsert(uris.buildTeamsUri()).withValues(team("2", "BBB", "30")).build());
		resolver.applyBatch(uris.getAuthority(), batch);

		// Sorting "9" against "30" as strings in descending order would put AAA first, so BBB
		// comes first only under numeric comparison.
		Cursor c = resolver.query(uris.buildTeamsUri(), null, Teams.COMPETITION + "=?", new String[] { "23" }, Teams.TEAM_POINTS + " DESC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("BBB", c.getString(c.getColumnIndex(Teams.TEAM_SHORTNAME)));
		c.close();
	}
}
