/*
 * Lists the matches of one knockout round from a cursor handed in through swapCursor. The inner
 * adapter turns the round size into a row count: a lone match for round 1, otherwise groups of
 * three rows, each a header followed by two match rows. Until the cursor holds exactly the
 * expected number of matches, rows show placeholder texts and stay disabled. Header numbers start
 * from an index worked out from the round and its roundIndex. Clicking an enabled match row
 * reports its match_id to the OnMatchSelectedListener type shared with the calendar list view.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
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

public class PWLRoundsListView extends PWLListView implements AdapterView.OnItemClickListener {
	
	private static final String TAG = PWLRoundsListView.class.getCanonicalName();

	
	
	private String mCompetition;
	
    private RoundsAdapter mAdapter;

    /**
     * Null means clicks are ignored.
     */
    private PWLCalendarListView.OnMatchSelectedListener mOnMatchSelected;
	
	
	public PWLRoundsListView(Context context) {
		super(context);
		setupCalendar(context);		
	}
	public PWLRoundsListView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        setupCalendar(context);
	}

	public PWLRoundsListView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        setupCalendar(context);
	}
	
		
	/**
	 * Swap current cursor with a new filled one
	 * 
	 * @param roundIndex
	 * @param round
	 * @param cursor
	 */
	public void swapCursor(int roundIndex, int round, Cursor cursor) {
		// Column indexes are read again and the list is redrawn on every call.
		mAdapter.swapCursor(roundIndex, round, cursor);								
	}
	
	private void setupCalendar(Context context) {
		// round starts at 0, so the adapter has no rows until swapCursor is called.
		mAdapter = new RoundsAdapter(getContext());
        setListAdapter(mAdapter);
        
        getListView().setOnItemClickListener(this);
	}
	
	/**
	 * Set an OnMatchSelectedListener
	 * 
	 * @param listener
	 */
    public void setOnMatchSelectedListener(PWLCalendarListView.OnMatchSelectedListener listener) {
    	mOnMatchSelected = listener;   	
    }
    
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			
		if(mOnMatchSelected != null) {
			// Header and placeholder rows are disabled through isEnabled, so the list only
			// delivers clicks on match rows of a fully loaded cursor.
			Cursor cursor = (Cursor) mAdapter.getItem(pos);
			String matchId = cursor.getString(cursor.getColumnIndex("match_id"));  				
			mOnMatchSelected.onMatchSelected(matchId);
		}
		
	}
	
	public void setCompetition(String competition) {
		mCompetition = competition;				
	}
	
	private class RoundsAdapter extends BaseAdapter {
		
		
		private final Context mContext;
		
			
		private final LayoutInflater mInflater;

		/**
		 * Whether data from the cursor have been set
		 */
		private boolean isDataSet;
		
		/**
		 * Indexes for matchs
		 */
		private int iId;
		/**
		 * Column indexes set by updateIndex; they hold meaningful values only while isDataSet is
		 * true.
		 */
		private int iDay;
		private int iHour;
		private int iLocalName;
		private int iVisitorName;
	    private int iLocalGoals;
	    private int iVisitorGoals;
	    private int iStatus;
	    
	    /**
	     * Whether to show section headers to divide playoffs items
	     */
		private boolean isSectionHeader = true;		
		
		/**
		 * If section headers (playoffs) are displayed then this indicates the index of the first qualifying round
		 */
		private int qualifyingIndex;
		
	
		/**
		 * Cursor with adapter content
		 */
		private Cursor mCursor;
		
		/**
		 * Number of header groups to show, each with two matches; 1 means a single match and no
		 * headers.
		 */
		private int round = 0;
		

    	public RoundsAdapter(Context context) {
    		qualifyingIndex = 1;
    		isDataSet = false;
    		mContext = context;
	        mInflater = LayoutInflater.from(context);
	    }
    	
    	/**
    	 * Item types
    	 */
    	private static final int TYPE_ITEM = 0;
   	    private static final int TYPE_SEPARATOR = 1;
   	    /**
   	     * Two view types while headers are on; getViewTypeCount drops to one when they are off.
   	     */
   	    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	    @Override
		public int getItemViewType(int position) {	    	
	    	// Positions 0, 3, 6 and so on are headers; with headers off every row is a match.
	    	return isSectionHeader && position % 3 == 0 ? TYPE_SEPARATOR : TYPE_ITEM;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return isSectionHeader ? TYPE_MAX_COUNT : TYPE_MAX_COUNT - 1;
	    }
		
		
		public void swapCursor(int roundIndex, int round, Cursor cursor) {
			Log.d(TAG, "swapCursor round : " + round);
			// The field keeps the value passed in, and the parameter is then reused below as a
			// working value for the header numbering.
			this.round = round;
			
			//no playoffs in first round
			if (round == 1) {
				isSectionHeader = false;
			} 			
			//show a header on every new stage: eights, quarters, semis, final
			else {
				isSectionHeader = true;
				//calculate starting point for qualifying round
				qualifyingIndex = 1;
				// Each earlier stage adds its own size, which doubles from stage to stage. For
				// round 4 and roundIndex 2: round becomes 8, the loop adds 8 and then 16, so
				// qualifyingIndex is 25 and the four headers read 25, 26, 27 and 28.
				round = round * 2;
	    		for (int i = 0; i < roundIndex; i++) {
	    			qualifyingIndex += round;
	    			round = round * 2;	    			
	    		}	    				    		
			}
			
			// Cleared before updateIndex, which sets it again only when the cursor count matches.
			// updateIndex reads the round field, so it has to run after that field is set above.
			isDataSet = false;
			updateIndex(cursor);
			
			// The new cursor is kept even when its count does not match, so getItem can still
			// position it.
			mCursor = cursor;	
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {			
			//0 when hidden, 1 for a single match, else 'round' * 3 rows including headers
			
			return !isVisible ? 0 : round == 1? 1 : round * 3;
		}

		@Override
		public Cursor getItem(int position) {			
			if(mCursor == null || mCursor.isClosed()) {
				return null;
			}			
			// Maps a list position to a cursor row by skipping headers: position 1 gives row 0, 2
			// gives 1, 4 gives 2 and 5 gives 3. The one shared cursor object comes back positioned
			// on that row, so a caller has to read it before the next getItem call.
			mCursor.moveToPosition(isSectionHeader ? position - (position / 3) - 1 : position);
			return mCursor;
 		}

		@Override
		public long getItemId(int position) {			
			//TODO: Check this, do we really need available Ids?
			return -1;
		}		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
			
		    View v = null;

		    int type = getItemViewType(position);
		    		    
	    	// A recycled view always has the same type as the position, because getItemViewType
	    	// keeps headers apart from match rows.
	    	if (convertView == null) {
	    		
	    		if (type == TYPE_ITEM) {
	    			v = newItemView(parent);
	    		} else {
	    			TextView headerView = new TextView(getContext());
	    			headerView.setTextAppearance(mContext, R.style.Pwl_TextView_Bold);
	    			headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    			headerView.setPadding(10, 10, 10, 10);
	    			v = headerView;
	    		}
		    } else {
		        v = convertView;
		    }
	    			    		    		    	 
			if (type == TYPE_ITEM) {
	    		bindItemView(v, position);	    		
	    	} else { 	    		
	    		// For header position 3 with qualifyingIndex 25, the label ends in 26.
	    		StringBuilder sb = new StringBuilder()
	    		.append(mContext.getString(R.string.calendar_qualifying))
	    		.append(" ")
	    		.append((position / 3) + qualifyingIndex);	    			    		
	    		TextView tv = (TextView) v;
	    		tv.setText(sb.toString());
	    	}
			
			return v;
		}
		
		private void bindItemView(View v, int position) {			
			
			ViewCache viewCache = (ViewCache)v.getTag();
    		
    		if (viewCache == null) {
    			Log.e(TAG, "bindItemView viewCache == null");
    			return;
    		} 
    		
    		// Without a complete cursor every match row shows placeholders instead of reading
    		// columns.
    		if (isDataSet) {
    			
    			Cursor cursor = getItem(position);	    			
    			String day = cursor.getString(iDay);    		
        		String hour = cursor.getString(iHour);
        		
        		try {
        			Date date = PWLDateUtils.parseDayMonthYear(day);
    				viewCache.day.setText(PWLDateUtils.getDayOfWeek(date).toUpperCase());
    				// The hour loses its last three characters, so a value like 20:45:00 shows as
    				// 20:45.
    				viewCache.month.setText(new StringBuilder()
    				.append(PWLDateUtils.getDayAndMonth(date).toUpperCase())
    				.append("\n")
    				.append(hour.substring(0, hour.length() - 3))
    				.toString()); 
        		} catch (ParseException e) {
        			// When the day cannot be parsed the two date texts are not updated; teams,
        			// score and status below are still bound.
        			Log.e(TAG,"bindView Error when trying to parse Matchs.MATCH_DAY");
        		}  
        		
        		
        		String localShortname = cursor.getString(iLocalName);
        		String visitorShortname = cursor.getString(iVisitorName);	    			
        		viewCache.localTeam.setText(localShortname);   			
        		viewCache.visitorTeam.setText(visitorShortname);
        		viewCache.goals.setText(new StringBuilder()
        			.append(cursor.getString(iLocalGoals))
        			.append(":")
        			.append(cursor.getString(iVisitorGoals))
        			.toString());
        		        		
        		// Status 7 shows the end label. Statuses 1 to 6 show the live label on the
        		// live-now background, and any other value shows it on the disabled background.
        		int status = cursor.getInt(iStatus);
        		boolean isLive = status > 0 && status < 7;
        		boolean hasFinished = status == 7;	
        		if (hasFinished) {
        			viewCache.live.setText(getResources().getString(R.string.calendar_end));	    				
    				viewCache.live.setBackgroundResource(R.drawable.button_calendar_live_bg);
        		} else {
        			viewCache.live.setText(getResources().getString(R.string.calendar_live));	    				
    				viewCache.live.setBackgroundResource(
    						isLive ? R.drawable.button_calendar_live_now_bg
    						: R.drawable.button_calendar_live_disabled_bg
    						);
        		}
    			
    			
    			// Flags are looked up by the same short names shown as text, within mCompetition.
    			viewCache.localFlag.setTeamFlag(localShortname, mCompetition);
    			viewCache.visitorFlag.setTeamFlag(visitorShortname, mCompetition);
    			
    		} else { 
    			//On blank data show a message
    			
    			viewCache.day.setText(R.string.calendar_day); 
    			
				viewCache.month.setText(new StringBuilder()
				.append(mContext.getString(R.string.calendar_date))
				.append("\n")
				.append(mContext.getString(R.string.calendar_hour))
				.toString());
								
        		viewCache.localTeam.setText(R.string.calendar_loc);   			
        		viewCache.visitorTeam.setText(R.string.calendar_vis);            		
        		viewCache.goals.setText("-:-");                		        			        		
        		viewCache.live.setText(getResources().getString(R.string.calendar_live));	    				
				viewCache.live.setBackgroundResource(R.drawable.button_calendar_live_disabled_bg);
    			
    			// Clearing the flags keeps a recycled row from showing an earlier team's image.
    			viewCache.localFlag.setImageDrawable(null);
    			viewCache.visitorFlag.setImageDrawable(null);    			
    			
    		}
		}
		
		private View newItemView(ViewGroup parent) {
			
			// The parent supplies layout params, but the view is not attached because the list
			// attaches it itself.
			View v = mInflater.inflate(R.layout.list_item_calendar, parent, false);
			
			TextView day =  (TextView) v.findViewById(R.id.calendar_day);
			TextView month = (TextView) v.findViewById(R.id.calendar_day_month);
			TextView localTeam = (TextView) v.findViewById(R.id.calendar_team_local);
			TextView visitorTeam =(TextView) v.findViewById(R.id.calendar_team_visitor);
			TextView goals = (TextView) v.findViewById(R.id.calendar_goals);
			TextView live = (TextView) v.findViewById(R.id.calendar_live);
			PWLTeamFlagView localFlag = (PWLTeamFlagView) v.findViewById(R.id.calendar_flag_local);
			PWLTeamFlagView visitorFlag = (PWLTeamFlagView) v.findViewById(R.id.calendar_flag_visitor);
			
			ViewCache viewCache = new ViewCache(day, month, localTeam, visitorTeam, goals, live, localFlag, visitorFlag);
			       			
			// The tag carries the cached children to bindItemView, which skips binding when the
			// tag is missing.
			v.setTag(viewCache);
			return v;
		}
		
		class ViewCache {
			TextView day;
			TextView month;
			TextView localTeam;
			TextView visitorTeam;				
		    TextView goals;
		    TextView live;	
		    PWLTeamFlagView localFlag;
			PWLTeamFlagView visitorFlag;
			
			ViewCache(TextView day,
					TextView month,
					TextView localTeam,
					TextView visitorTeam,
					TextView goals,
			    	TextView live,
			    	PWLTeamFlagView localFlag,
					PWLTeamFlagView visitorFlag) {
				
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
		
		@Override 
		public boolean areAllItemsEnabled() { 
			// Returning false makes the list ask isEnabled for each row.
			return false; 
			
		} 
		
		@Override 
		public boolean isEnabled(int position) { 
			// Headers, rows of an incomplete cursor and matches with status 0 cannot be clicked,
			// so onItemClick only sees loaded matches with a nonzero status.
			if (!isDataSet || getItemViewType(position) == TYPE_SEPARATOR) {
                return false; 
			}
			Cursor cursor = getItem(position);
			if (cursor != null) {
				if (cursor.getInt(iStatus) == 0) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}	
		
		/**
		 * Helper to obtain indexes for mandatory columns
		 * 
		 * @param c The cursor to get indexes
		 */
		private void updateIndex(Cursor c) {			
			if (c != null) {				
				int count = c.getCount();
				//Update column indexes if data is filled
				if ((round == 1 && count == 1) || (round != 1 && count == ( round * 2))) {
					isDataSet = true;					
					iId = c.getColumnIndex("_id");
					iDay = c.getColumnIndex("match_day");
					iHour = c.getColumnIndex("match_hour");
					iLocalName = c.getColumnIndex("local_shortname");
					iVisitorName = c.getColumnIndex("visitor_shortname");
					iLocalGoals = c.getColumnIndex("goals_local");
					iVisitorGoals = c.getColumnIndex("goals_visitor");
					iStatus = c.getColumnIndex("match_status");					
				}
			}					
		}
		
	}

}
