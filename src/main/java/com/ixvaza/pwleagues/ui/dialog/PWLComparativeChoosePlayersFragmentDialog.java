/*
 * Lets the user pick two players to compare through two autocomplete fields, both backed by the
 * provider's players URI. The first field filters by text through this class's runQuery. The
 * second uses MyFilterProvider, which also limits results to the first player's position and
 * excludes the first player. onItemClick records each selection, and choosing a first player
 * clears the second. The OK button hands both choices to the listener, which must be set before OK
 * is tapped. It then dismisses the dialog, and onDestroyView releases both adapters' cursors.
 */
package com.ixvaza.pwleagues.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.ixvaza.pwleagues.data.PWLProvider;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;
import com.ixvaza.pwleagues.widget.PWLTeamFlagView;
import com.ixvaza.spainleague.R;

public class PWLComparativeChoosePlayersFragmentDialog extends DialogFragment implements SimpleCursorAdapter.ViewBinder, FilterQueryProvider, android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
	private SimpleCursorAdapter mAdapter1;
	private SimpleCursorAdapter mAdapter2;
	private AutoCompleteTextView mAutoCompleteTextView1;
	private AutoCompleteTextView mAutoCompleteTextView2;
	private PWLUriHelper mUriHelper;
	private String mPlayer1Id = null;
	private String mPlayer2Id = null;
	/**
	 * Boxed so that null means no first player has been picked yet; MyFilterProvider leaves out
	 * the position clause in that case.
	 */
	private Integer mPlayer1Pos = null;
	private String mPlayerName1;
	private String mPlayerName2;
	private String mTeamShort1;
	private String mTeamShort2;
	/**
	 * Read from the host activity in onCreateDialog and passed with every flag so PWLTeamFlagView
	 * can pick the competition's flags.
	 */
	private String mCompetition;
	private OnChoosePlayersListener mOnChoosePlayersListener = null;
	
	public static interface OnChoosePlayersListener {
		public void onPlayersChoosed(String playerId1, String playerId2, String teamShort1, String teamShort2, String playerName1, String playerName2, boolean player1Goalkeeper);
	}	
	
	public void setOnChoosePlayersListener(OnChoosePlayersListener onChoosePlayersListener) {
		this.mOnChoosePlayersListener = onChoosePlayersListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog dialog;
		Context context = getActivity();
		
		// Any other host gets a null dialog, and none of the fields or adapters are set up.
		if (context instanceof BaseMenuActivity) {
			mCompetition = ((BaseMenuActivity) context).getCompetition();

			CustomAlertBuilder builder = CustomAlertBuilder.createCompatibleInstance(context, R.style.Theme_PwLeagues_Alert);
				
			builder.setView(createCustomView(context))
				   .setTitle(R.string.comparative_title)
			       .setCancelable(true);

			dialog = builder.create();
		} else {
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapters' cursors, or those that filtering put in their place, go with the dialog.
		if (mAdapter1 != null) {
			mAdapter1.changeCursor(null);
			mAdapter2.changeCursor(null);
		}
	}

	private View createCustomView(Context context) {
		View v = View.inflate(context, R.layout.comparative_dialog, null);
		// Both filter providers build their query URI from this helper, so it must be set before
		// the user types in either field.
		mUriHelper = new PWLProvider().getPWLUriHelper();
		ContentResolver cr = context.getContentResolver();
		
		// Pairs by position: player_name goes to R.id.text, and player_team goes to R.id.flag,
		// where setViewValue turns it into a flag.
		int[] to = new int[] {R.id.text, R.id.flag };
		String[] from = new String[] {"player_name", "player_team" };		
		Cursor cursor;
		
		// The starting cursor holds every player with no selection; typing replaces it with a
		// filtered one.
		cursor = cr.query(mUriHelper.buildPlayersUri(), null,null, null, null);	    
	    mAdapter1 = new SimpleCursorAdapter(context, R.layout.list_item_text_with_flag, cursor, from, to);
	    mAdapter1.setViewBinder(this);
	    // This fragment's own runQuery filters the first field on text only.
	    mAdapter1.setFilterQueryProvider(this);
	    
	    mAutoCompleteTextView1 = (AutoCompleteTextView)v.findViewById(R.id.comparative_dialog_player1); 
	    mAutoCompleteTextView1.setAdapter(mAdapter1);
	    mAutoCompleteTextView1.setOnItemClickListener(this);
	    
	    // The second list is filtered by the first player's position
	    Cursor cursor2 = cr.query(mUriHelper.buildPlayersUri(), null,null, null, null);
	    mAdapter2 = new SimpleCursorAdapter(context, R.layout.list_item_text_with_flag, cursor2, from, to);
	    mAutoCompleteTextView2 = (AutoCompleteTextView)v.findViewById(R.id.comparative_dialog_player2); 
	    mAdapter2.setViewBinder(this);
	    // The second field gets its own provider because its query also depends on the first
	    // player's state.
	    mAdapter2.setFilterQueryProvider(new MyFilterProvider());
	    mAutoCompleteTextView2.setAdapter(mAdapter2);
	    mAutoCompleteTextView2.setOnItemClickListener(this);	    
	    
	    v.findViewById(R.id.comparite_dialog_ok).setOnClickListener(this);
	    
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter instance tells the two fields apart, since both use this one listener.
		if (parent.getAdapter() == mAdapter1) {
			Cursor cursor1 = (Cursor)mAdapter1.getItem(pos);
			// The listener receives player_knownname as the display name, while the field shows
			// player_name.
			mPlayer1Id = cursor1.getString(cursor1.getColumnIndex("player_id"));
			mPlayer1Pos = cursor1.getInt(cursor1.getColumnIndex("player_position"));
			mPlayerName1 = cursor1.getString(cursor1.getColumnIndex("player_knownname"));
			mTeamShort1 = cursor1.getString(cursor1.getColumnIndex("player_team"));
			
			// Detach the adapter so setting the text does not trigger filtering
			mAutoCompleteTextView1.setAdapter(null);
			mAutoCompleteTextView1.setText(cursor1.getString(cursor1.getColumnIndex("player_name")));
			mAutoCompleteTextView1.setAdapter(mAdapter1);
			
			// Clearing the second field and its player forces a new pick filtered by the new first
			// player's position.
			mAutoCompleteTextView2.setText("");
			mPlayer2Id = null;
			mPlayerName2 = null;
			mTeamShort2 = null;
			
		}
		// Unlike the first field, no position is stored here, because only the first player's
		// position feeds the goalkeeper flag.
		if ( parent.getAdapter() == mAdapter2) {
			Cursor cursor2 = (Cursor)mAdapter2.getItem(pos);
			mPlayer2Id = cursor2.getString(cursor2.getColumnIndex("player_id"));
			mPlayerName2 = cursor2.getString(cursor2.getColumnIndex("player_knownname"));
			mTeamShort2 = cursor2.getString(cursor2.getColumnIndex("player_team"));
			
			mAutoCompleteTextView2.setAdapter(null);			
			mAutoCompleteTextView2.setText(cursor2.getString(cursor2.getColumnIndex("player_name")));
			mAutoCompleteTextView2.setAdapter(mAdapter2);
		}

	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		Cursor ret;
		ContentResolver cr = getActivity().getContentResolver();		

		// Doubling single quotes keeps typed text inside the SQL literal: typing O'Neil gives
		// player_name LIKE '%O''Neil%' and the same for the two team columns.
		if ((constraint != null) && (!"".equalsIgnoreCase((String)constraint))) {
			String escaped = constraint.toString().replace("'", "''");
			ret = cr.query(mUriHelper.buildPlayersUri(), null, 
					"player_name LIKE '%" + escaped + "%' OR " 
					+ "team_name LIKE '%" + escaped + "%' OR " 
					+ "player_team LIKE '%" + escaped + "%'", 
					null, null);
		} else {
			// With empty input, the query uses the players URI from a new PWLProvider helper with
			// no selection, so every player is listed.
			ret = cr.query(new PWLProvider().getPWLUriHelper().buildPlayersUri(), null, null, null, null);
		}
		
		return ret;
	}


	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Returning false for any other view lets SimpleCursorAdapter bind the text column itself.
		boolean ret = false;
		
		if (view instanceof PWLTeamFlagView) {
			String flag = cursor.getString(columnIndex);
			((PWLTeamFlagView)view).setTeamFlag(flag, mCompetition);
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener or both players, OK only closes the dialog.
		if ((mOnChoosePlayersListener != null) && (mPlayer1Id != null) && (mPlayer2Id != null)) {
			// Position 0 is the goalkeeper
			boolean isPlayer1Goalkeeper = (mPlayer1Pos.intValue() == 0);
			mOnChoosePlayersListener.onPlayersChoosed(mPlayer1Id, mPlayer2Id, mTeamShort1, mTeamShort2, mPlayerName1, mPlayerName2, isPlayer1Goalkeeper);
		}
		this.dismiss();
		
	}
	
	/**
	 * Builds a WHERE clause of up to three parts joined by AND, and null when none apply, which
	 * returns all players. With position 2, player id 15 and input ma it yields player_position=2
	 * AND player_id NOT LIKE '15' AND (player_name LIKE '%ma%' OR team_name LIKE '%ma%' OR
	 * player_team LIKE '%ma%'). The parentheses stop the OR terms from escaping the earlier AND
	 * conditions.
	 */
	public class MyFilterProvider implements FilterQueryProvider {

		public Cursor runQuery(CharSequence constraint) {
			Cursor ret;
			String where = null;
			// Each AND join first checks whether a clause already exists, so the first part added
			// gets no leading AND.
			ContentResolver cr = getActivity().getContentResolver();
			
			if (mPlayer1Pos != null) {
				where = "player_position=" + mPlayer1Pos;
			}
			
			if (mPlayer1Id !=null) {
				if (where != null) {
					where += " AND ";
				} else {
					where = "";
				}
				where += "player_id NOT LIKE '" + mPlayer1Id + "'";

			}
			
			if ((constraint != null) && (!"".equalsIgnoreCase((String)constraint))) {
				String escaped = constraint.toString().replace("'", "''");
				if (where != null) {
					where += " AND ";
				} else {
					where = "";
				}
				where += "(player_name LIKE '%" + escaped + "%' OR " 
						+ "team_name LIKE '%" + escaped + "%' OR " 
						+ "player_team LIKE '%" + escaped + "%')";
			}
			ret = cr.query(mUriHelper.buildPlayersUri(), null, where, null, null);
			
			return ret;
		}
		
	}	

}
