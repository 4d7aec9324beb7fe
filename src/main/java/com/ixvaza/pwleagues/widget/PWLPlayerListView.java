/*
 * Shows a searchable list of players read from a content provider query. A cursor adapter maps
 * each row's player name to a text view and its team value to a flag view, and the view binder
 * draws the flag using the current competition. Filtering goes through the adapter's filter, which
 * calls runQuery to fetch a new cursor for the players URI; a null or empty constraint returns all
 * players. Clicking a row reports that row's player_id to the registered listener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.ixvaza.pwleagues.data.PWLProvider;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.spainleague.R;

public class PWLPlayerListView extends PWLListView implements  
	SimpleCursorAdapter.ViewBinder,
	FilterQueryProvider,
	AdapterView.OnItemClickListener {		
        
    private String mCompetition;
    
    private SimpleCursorAdapter mAdapter;    
    private PWLUriHelper mUriHelper;
    private PlayerSelectedListener mOnPlayerSelectedListener;
	

    public PWLPlayerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setup();
	}

	public PWLPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setup();
	}
	
	protected void setup() {		
		
		// Only the URI helper is taken from this provider instance; queries themselves go through
		// the content resolver.
		PWLProvider provider = new PWLProvider();
		
		mUriHelper = provider.getPWLUriHelper();
		
        String[] from = new String[] {
                "player_name",
                "player_team" };
        
        // The adapter starts with no cursor, and the filter call at the end of setup supplies the
        // first one. Each column in from is bound to the view id at the same index.
        mAdapter = new SimpleCursorAdapter(getContext(), 
                R.layout.list_item_text_with_flag,
                null,
                from,                
                new int[] { R.id.text, R.id.flag });
        
        mAdapter.setViewBinder(this);
        setListAdapter(mAdapter);
        
        getListView().setOnItemClickListener(this);
                
        mAdapter.setFilterQueryProvider(this);
        // Filtering with null loads the whole list, since runQuery treats null as no constraint.
        mAdapter.getFilter().filter(null);
	}

	
	@Override
	public Cursor runQuery(CharSequence constraint) {
        final ContentResolver cr = getContext().getContentResolver();
        Cursor c;
        if (constraint != null && !"".equalsIgnoreCase((String)constraint)) {                        
            // For constraint "ab" the pattern is "%ab%". It is passed three times so that each
            // LIKE placeholder matches a substring of the player name, team name or team column.
            String pattern = "%" + constraint + "%";
            String selection = new StringBuilder()
            .append("player_name")
            .append(" LIKE ? OR ")
            .append("team_name")
            .append(" LIKE ? OR ")
            .append("player_team")
            .append(" LIKE ?")
            .toString();
            
            c = cr.query(mUriHelper.buildPlayersUri(), null, selection,
                    new String[] { pattern, pattern, pattern }, null);
        } else {
            c = cr.query(mUriHelper.buildPlayersUri(), null, null, null, null);
        }
        return c;
	}
    

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {		
		boolean setViewValue = false;
		
		// Only flag views are bound here. Returning false for other views leaves the adapter to
		// set the text itself.
		if (view instanceof PWLTeamFlagView) {
			String flag = cursor.getString(columnIndex);
			PWLTeamFlagView tView = (PWLTeamFlagView) view;
			// The flag uses mCompetition as it stands when the row is bound, so rows bound before
			// setCompetition use the earlier value.
			tView.setTeamFlag(flag,mCompetition);
			setViewValue = true;			
		} 
		
		return setViewValue;
	}
	
	public void setOnPlayerSelectedListener(  PlayerSelectedListener onPlayerSelectedListener) {
		mOnPlayerSelectedListener = onPlayerSelectedListener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		
		if(mOnPlayerSelectedListener != null) {
			// getItem returns the adapter's cursor moved to pos, so the id is read from the
			// clicked row.
			Cursor cursor = (Cursor) mAdapter.getItem(pos);
			String playerId = cursor.getString(cursor.getColumnIndex("player_id"));
			mOnPlayerSelectedListener.onPlayerSelected(playerId);
		}
		
	}
	
	
	public void filter(CharSequence constraint) {
		mAdapter.getFilter().filter(constraint);		
	}
	
	public void reloadData() {
		// Re-runs the unfiltered query, replacing any filter that was applied.
		mAdapter.getFilter().filter(null);
	}
	
	public void setCompetition(String competition) {
		mCompetition = competition;				
	}	
	
	
	public interface PlayerSelectedListener {
		public void onPlayerSelected(String playerId);
	}
}
