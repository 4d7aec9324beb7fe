/*
 * Shows a league table as a list whose rows are bound from a Cursor of team standings, with each
 * row's position badge colored by its rank. The owner feeds data through swapCursor, which hands
 * the cursor to the inner adapter. The adapter looks up column indices once per cursor and reuses
 * them for every row it binds. A tap on a row reads that row's team_id from the same cursor and
 * passes it to the registered OnTeamSelectedListener, if one is set.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

public class PWLStandingsListView extends PWLListView implements AdapterView.OnItemClickListener {
    private static final String TAG = PWLStandingsListView.class.getCanonicalName();
    private RankingAdapter mRankingAdapter;
    /**
     * Null until setOnTeamSelected is called, and taps are ignored while it is null.
     */
    private OnTeamSelectedListener mOnTeamSelected;

    public PWLStandingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PWLStandingsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Receives the team_id column value of the tapped row as a string.
     */
    public static interface OnTeamSelectedListener{
        void onTeamSelected(String teamId);
    }
    
    public void setOnTeamSelected(OnTeamSelectedListener onTeamSelected) {
        this.mOnTeamSelected = onTeamSelected;
    }
    
    /**
     * Runs from both constructors. The adapter built here stays for the life of the view, and only
     * its cursor changes through swapCursor.
     */
    protected void setup() {
        // Rows are separated by an 8-pixel transparent gap instead of a drawn line.
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(8);

        mRankingAdapter = new RankingAdapter(this.getContext());
        this.setListAdapter(mRankingAdapter);

        getListView().setOnItemClickListener(this);
    }

    /**
     * Does not close the cursor it replaces, so the caller keeps ownership of both.
     */
    public void swapCursor(Cursor cursor) {
        mRankingAdapter.swapCursor(cursor);
    }

    class RankingAdapter extends BaseAdapter {
        private Cursor mCursor;
        private LayoutInflater inflater;
        private Context mContext;
        private Drawable blueBackground;
        private Drawable greenBackground;
        private Drawable grayBackground;
        private Drawable redBackground;
        /**
         * Column positions for the current cursor, looked up once in swapCursor so that getView
         * does not search column names for every row; getColumnIndex yields -1 for a missing
         * column.
         */
        private int iTeam, iPoints, iP, iW, iD, iL, iGs, iGa, iGd;

        RankingAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            greenBackground = context.getResources().getDrawable(R.drawable.standings_position_green_bg);
            blueBackground = context.getResources().getDrawable(R.drawable.standings_position_blue_bg);
            grayBackground = context.getResources().getDrawable(R.drawable.standings_position_gray_bg);
            redBackground = context.getResources().getDrawable(R.drawable.standings_position_red_bg);
        }

        public int getCount() {
            // Reports no rows while isVisible is false or no cursor is set, so getView is never
            // asked to bind from a null cursor.
            return isVisible ? (mCursor != null ? mCursor.getCount() : 0) : 0;
        }

        /**
         * Returns the shared cursor itself, moved to the row, so a caller must read its values
         * before anything else moves it. Returns null when no cursor is set.
         */
        public Object getItem(int position) {
            Object returned = null;
            if (mCursor != null) {
                mCursor.moveToPosition(position);
                returned = mCursor;
            }
            return returned;
        }

        /**
         * Reads the row's _id column, or gives 0 when no cursor is set.
         */
        public long getItemId(int position) {
            long id = 0;
            if (mCursor != null) {
                mCursor.moveToPosition(position);
                id = mCursor.getLong(mCursor.getColumnIndex("_id"));
            }
            return id;
        }

        public void swapCursor(Cursor cursor) {
            mCursor = cursor;
            // With a null cursor the old indices stay behind, which does no harm because getCount
            // then reports zero rows.
            if (cursor != null) {
                iTeam = cursor.getColumnIndex("team_shortname");
                iPoints = cursor.getColumnIndex("team_points");
                iP = cursor.getColumnIndex("team_p");
                iW = cursor.getColumnIndex("team_w");
                iD = cursor.getColumnIndex("team_d");
                iL = cursor.getColumnIndex("team_l");
                iGs = cursor.getColumnIndex("team_gs");
                iGa = cursor.getColumnIndex("team_ga");
                iGd = cursor.getColumnIndex("team_gd");
            }
            // Makes the list rebuild its rows from the new cursor and count.
            this.notifyDataSetChanged();
        }

        public View getView(int pos, View convertView, ViewGroup group) {
            Holder holder;
            // A new row inflates the layout once and stores its text views in a Holder tag.
            // Recycled rows reuse that Holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new Holder();

                convertView = inflater.inflate(R.layout.list_item_standings, group, false);
                holder.team = (TextView) convertView.findViewById(R.id.standings_team);
                holder.pts = (TextView) convertView.findViewById(R.id.standings_pts);
                holder.position = (TextView) convertView.findViewById(R.id.standings_position);
                holder.p = (TextView) convertView.findViewById(R.id.standings_p);
                holder.w = (TextView) convertView.findViewById(R.id.standings_w);
                holder.d = (TextView) convertView.findViewById(R.id.standings_d);
                holder.l = (TextView) convertView.findViewById(R.id.standings_l);
                holder.gs = (TextView) convertView.findViewById(R.id.standings_gs);
                holder.ga = (TextView) convertView.findViewById(R.id.standings_ga);
                holder.gd = (TextView) convertView.findViewById(R.id.standings_gd);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Cursor cursor = (Cursor) getItem(pos);
            holder.team.setText(cursor.getString(iTeam));
            holder.pts.setText(cursor.getString(iPoints));
            holder.p.setText(cursor.getString(iP));
            holder.w.setText(cursor.getString(iW));
            holder.d.setText(cursor.getString(iD));
            holder.l.setText(cursor.getString(iL));
            holder.gs.setText(cursor.getString(iGs));
            holder.ga.setText(cursor.getString(iGa));
            holder.gd.setText(cursor.getString(iGd));
            // The shown position is the 1-based row number, so the cursor must already be sorted
            // in table order; row 0 shows 1.
            holder.position.setText(String.valueOf(pos + 1));
            holder.position.setBackgroundDrawable(getBackgroundDrawable(pos));

            return convertView;
        }

        /**
         * Maps the 0-based row to a badge color: rows 0 to 3 are green, 4 and 5 blue, 6 to 16
         * gray, and 17 and above red. For example, row 5 (shown as position 6) is blue, and row 17
         * (shown as 18) is red.
         */
        private Drawable getBackgroundDrawable(int pos) {
            return pos < 4 ? greenBackground : (pos < 6 ? blueBackground : (pos < 17 ? grayBackground : redBackground));
        }

        /**
         * Holds a row's text views so that rebinding a recycled row needs no view lookups.
         */
        class Holder {
            TextView  team,
                      pts,
                      p,
                      w,
                      d,
                      l,
                      gs,
                      ga,
                      gd,
                      position;
        }
    }
    /**
     * Notifies only when a listener is set. The team is read from the tapped row's team_id column,
     * not from the adapter's _id-based row id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if(mOnTeamSelected != null){
            Cursor cursor = (Cursor) mRankingAdapter.getItem(pos);
            String team = cursor.getString(cursor.getColumnIndex("team_id"));
            mOnTeamSelected.onTeamSelected(team);
        }
    }
}
