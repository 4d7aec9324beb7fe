/*
 * Lists teams by name with a flag image beside each, bound from a Cursor through a
 * SimpleCursorAdapter. team_name fills the text view, while team_shortname is routed through
 * setViewValue, which loads the flag from assets for the competition set by setCompetition. A tap
 * reads team_id from the tapped row and passes it to the registered listener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.ixvaza.spainleague.R;

public class PWLTeamListView extends PWLListView implements SimpleCursorAdapter.ViewBinder,
        AdapterView.OnItemClickListener {
    private static final String TAG = PWLTeamListView.class.getCanonicalName();
    private SimpleCursorAdapter mAdapter;
    private OnTeamSelectedListener mOnTeamSelected;
    private String mCompetition;

    public PWLTeamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PWLTeamListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public static interface OnTeamSelectedListener {
        public void onTeamSelected(String teamId);
    }

    public void setOnTeamSelected(OnTeamSelectedListener onTeamSelected) {
        this.mOnTeamSelected = onTeamSelected;
    }

    /**
     * The adapter starts with no cursor, so the list stays empty until swapCursor supplies one.
     */
    protected void setup() {
        String[] from = new String[] {
                "team_name",
                "team_shortname"
        };

        mAdapter = new SimpleCursorAdapter(this.getContext(),
                R.layout.list_item_text_with_flag,
                null,
                from,
                new int[] {
                        R.id.text,
                        R.id.flag
                });

        mAdapter.setViewBinder(this);

        this.setListAdapter(mAdapter);

        getListView().setOnItemClickListener(this);
    }

    /**
     * Handles only the flag view, using the column value as the flag name. Returning false for any
     * other view lets the adapter bind it as text itself. Call setCompetition first: with a null
     * competition the asset path begins with "null", so the flag fails to load and is logged.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = false;
        if (view instanceof PWLTeamFlagView) {
            String flag = cursor.getString(columnIndex);
            ((PWLTeamFlagView) view).setTeamFlag(flag, mCompetition);
            handled = true;
        }
        return handled;
    }

    /**
     * changeCursor closes the cursor it replaces, so callers must not reuse the old one.
     */
    public void swapCursor(Cursor cursor) {
        mAdapter.changeCursor(cursor);
    }

    /**
     * Taps are ignored until a listener is set. getItem returns the adapter's cursor moved to the
     * tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnTeamSelected != null) {
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            String teamId = cursor.getString(cursor.getColumnIndex("team_id"));
            mOnTeamSelected.onTeamSelected(teamId);
        }
    }

    /**
     * Calling this method will tell the flag provider from what competition you
     * want the flag images.
     */
    public void setCompetition(String competitionId) {
        mCompetition = competitionId;
    }
}
