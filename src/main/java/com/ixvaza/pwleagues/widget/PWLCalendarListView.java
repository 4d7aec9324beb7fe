/*
 * Shows a match calendar from a Cursor in the list that PWLListView hosts. swapCursor hands the
 * cursor to the inner adapter, which re-reads column indexes, stores it and refreshes the rows.
 * Each row shows the date, kick-off time, both teams with flags for the current competition, the
 * score and a status badge. Tapping an enabled row reports that row's match_id to the registered
 * listener, and the adapter reports no rows while the parent's isVisible flag is false.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvaza.pwleagues.util.PWLDateUtils;
import com.ixvaza.spainleague.R;

import java.text.ParseException;
import java.util.Date;

public class PWLCalendarListView extends PWLListView implements AdapterView.OnItemClickListener {

    private CalendarAdapter mAdapter;
    /**
     * Read at bind time by every flag view; setting it does not refresh rows that are already
     * bound.
     */
    private String mCompetition;
    private OnMatchSelectedListener mOnMatchSelected;

    public PWLCalendarListView(Context context) {
        super(context);
        setupCalendar(context);
    }

    public PWLCalendarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCalendar(context);
    }

    public PWLCalendarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCalendar(context);
    }

    /**
     * The adapter never closes cursors, so the caller keeps ownership of both the replaced and the
     * new cursor.
     */
    public void swapCursor(Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    private void setupCalendar(Context context) {
        mAdapter = new CalendarAdapter(getContext());
        setListAdapter(mAdapter);
        // Row clicks arrive in onItemClick below.
        this.getListView().setOnItemClickListener(this);
    }

    public void setOnMatchSelectedListener(OnMatchSelectedListener listener) {
        mOnMatchSelected = listener;
    }

    public interface OnMatchSelectedListener {
        public void onMatchSelected(String match_id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // ListView delivers clicks only for rows isEnabled accepts, so status 0 rows never get
        // here; getItem moves the shared cursor to pos before match_id is read by name.
        if (mOnMatchSelected != null) {
            Cursor cursor = mAdapter.getItem(pos);
            String matchId = cursor.getString(cursor.getColumnIndex("match_id"));
            mOnMatchSelected.onMatchSelected(matchId);

        }
    }

    public void setCompetition(String competition) {
        mCompetition = competition;
    }

    private class CalendarAdapter extends BaseAdapter {

        public CalendarAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Indexes are refreshed before the cursor is stored so bindItemView reads columns that
         * match it; a null cursor keeps the old indexes and makes getCount return 0.
         */
        public void swapCursor(Cursor cursor) {
            updateIndex(cursor);
            mCursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero while hidden, with no cursor or with a closed cursor, so getView is never asked
            // to read an unusable cursor.
            return isVisible && mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
        }

        @Override
        public Cursor getItem(int position) {
            // Returns the one shared cursor moved to the row, so callers must read it before the
            // next getItem call moves it again; null when missing or closed.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.moveToPosition(position);
                return mCursor;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so the id passed to click listeners carries nothing;
            // match_id is read from the cursor instead.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows already carry their ViewCache tag, so only new rows inflate.
            if (convertView == null) {
                convertView = newItemView(parent);
            }

            bindItemView(convertView, getItem(position));
            return convertView;

        }

        private void bindItemView(View v, Cursor cursor) {

            ViewCache viewCache = (ViewCache) v.getTag();

            // A row without a cache tag is left unbound.
            if (viewCache == null)
                return;

            String day = cursor.getString(iDay);
            String hour = cursor.getString(iHour);

            try {
                Date dayDate = PWLDateUtils.parseDayMonthYear(day);
                viewCache.day.setText(PWLDateUtils.getDayOfWeek(dayDate).toUpperCase());
                // The last three characters of the hour are dropped, so a value such as "20:45:00"
                // shows as "20:45" under the day and month.
                viewCache.month.setText(new StringBuilder()
                        .append(PWLDateUtils.getDayAndMonth(dayDate).toUpperCase())
                        .append("\n")
                        .append(hour.substring(0, hour.length() - 3))
                        .toString());
                        
            } catch (ParseException e) {
                // On a parse failure the day and month texts keep whatever a recycled row last
                // showed.
                Log.e("PWLCalendarListView", "bindView Error when trying to parse Matchs.MATCH_DAY");
            }

            String local = cursor.getString(iLocalName);
            String visitor = cursor.getString(iVisitorName);

            viewCache.localTeam.setText(local);
            viewCache.visitorTeam.setText(visitor);

            // Score is built as local:visitor, so 2 and 1 show as "2:1".
            viewCache.goals.setText(new StringBuilder()
                    .append(cursor.getString(iLocalGoals))
                    .append(":").append(cursor.getString(iVisitorGoals))
                    .toString());

            int status = cursor.getInt(iStatus);
            // Status 7 shows the end label; 1 to 6 show the live label on the live-now background;
            // 0 or anything above 7 shows the live label on the disabled background.
            boolean enabled = status > 0 && status < 7;
            boolean isEnd = status == 7;

            if (isEnd) {
                viewCache.live.setText(getResources().getString(R.string.calendar_end));
                viewCache.live.setBackgroundResource(R.drawable.button_calendar_live_bg);

            } else {
                viewCache.live.setText(getResources().getString(R.string.calendar_live));
                viewCache.live.setBackgroundResource(enabled ? R.drawable.button_calendar_live_now_bg
                        : R.drawable.button_calendar_live_disabled_bg);
            }

            viewCache.localFlag.setTeamFlag(local, mCompetition);
            viewCache.visitorFlag.setTeamFlag(visitor, mCompetition);
        }

        private View newItemView(ViewGroup parent) {

            View calendarItem = mInflater.inflate(R.layout.list_item_calendar, parent, false);

            TextView day = (TextView) calendarItem.findViewById(R.id.calendar_day);
            TextView month = (TextView) calendarItem.findViewById(R.id.calendar_day_month);
            TextView local = (TextView) calendarItem.findViewById(R.id.calendar_team_local);
            TextView visitor = (TextView) calendarItem.findViewById(R.id.calendar_team_visitor);
            TextView goals = (TextView) calendarItem.findViewById(R.id.calendar_goals);
            TextView live = (TextView) calendarItem.findViewById(R.id.calendar_live);

            PWLTeamFlagView localFlag = (PWLTeamFlagView) calendarItem.findViewById(R.id.calendar_flag_local);
            PWLTeamFlagView visitorFlag = (PWLTeamFlagView) calendarItem.findViewById(R.id.calendar_flag_visitor);

            ViewCache viewCache = new ViewCache(day, month, local, visitor, goals, live, localFlag, visitorFlag);
            calendarItem.setTag(viewCache);

            return calendarItem;

        }

        @Override
        public boolean areAllItemsEnabled() {
            // Tells ListView that some rows may be disabled, so it asks isEnabled row by row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Cursor cursor = getItem(position);
            // Status 0 rows, and all rows when there is no usable cursor, cannot be clicked.
            return cursor != null && (cursor.getInt(iStatus) != 0);
        }

        /**
         * Column indexes are looked up once per cursor; getColumnIndex gives -1 for a column the
         * cursor lacks.
         */
        private void updateIndex(Cursor c) {

            if (c == null)
                return;

            iId = c.getColumnIndex("_id");
            iDay = c.getColumnIndex("match_day");
            iHour = c.getColumnIndex("match_hour");
            iLocalName = c.getColumnIndex("local_shortname");
            iVisitorName = c.getColumnIndex("visitor_shortname");
            iLocalGoals = c.getColumnIndex("goals_local");
            iVisitorGoals = c.getColumnIndex("goals_visitor");
            iStatus = c.getColumnIndex("match_status");

        }

        private int        iId;
        private int        iDay;
        private int        iHour;
        private int        iLocalName;
        private int        iVisitorName;
        private int        iLocalGoals;
        private int        iVisitorGoals;
        private int        iStatus;

        private Cursor     mCursor;
        private final Context   mContext;
        private final LayoutInflater mInflater;

        /**
         * Holds a row's child views so rebinding a recycled row skips findViewById.
         */
        class ViewCache {
            PWLTeamFlagView localFlag;
            PWLTeamFlagView visitorFlag;
            TextView day;
            TextView month;
            TextView localTeam;
            TextView visitorTeam;
            TextView goals;
            TextView live;

            ViewCache(TextView day, TextView month, TextView localTeam, TextView visitorTeam, TextView goals,
                    TextView live, PWLTeamFlagView localFlag, PWLTeamFlagView visitorFlag) {
                this.day = day;
                this.month = month;
                this.localTeam = localTeam;
                this.visitorTeam = visitorTeam;
                this.goals = goals;
                this.live = live;
                this.localFlag = localFlag;
                this.visitorFlag = visitorFlag;
            }
        }

    }

}
