/*
 * Shows the tops list for the current competition. A CursorLoader queries the tops content URI,
 * filtered by competition, and each finished cursor is handed to the PWLTopsListView. onRefresh
 * asks PWLLoaderHelper to fetch fresh tops through the service queue, and post reacts to status
 * bundles by switching the loading indicator. Tapping a player tracks the event and opens that
 * player.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLTopsListView;
import com.ixvaza.spainleague.R;

/**
 * Fragment used to display the tops list of the current competition
 * 
 *
 */
public class FragmentTops extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, PWLTopsListView.PlayerSelectedListener{

	private PWLTopsListView mTops;

	@Override
	public String getAnalyticsUrl() {
		return "Tops";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.fragment_tops, container, false);
		mTops = ((PWLTopsListView)v.findViewById(R.id.tops_info));
		mTops.setOnPlayerSelectedListener(this);
		return v;
	}

	@Override
	protected boolean onRefresh() {
		// The loading flag is set before the request starts; onLoadFinished or an error status in
		// post clears it.
		setIsLoading(true);
		return PWLLoaderHelper.loadTops(getActivity(), getServiceQueue(), getCompetition());
	}

	@Override
	public void post(Type type, Bundle bundle) {
		// A bundle without "status" reads as -1 and matches no case. Status 0 turns loading on,
		// and status 2 turns it off and logs the message. Any other value changes nothing here, so
		// loading stays on until a cursor arrives.
		int status = bundle.getInt("status", -1);
		switch (status) {
		case 0:
			setIsLoading(true);
			break;
		case 2:
			setIsLoading(false);
			Log.e(TAG, "post, Error loading Tops. Error message: "+bundle.getString("message"));
			break;
		}
	}
	
	// LifeCycle ---------------------------
	
	@Override
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses loader id 0 with no args. initLoader reuses an existing loader after a
		// configuration change and delivers its last cursor again, without querying anew.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		PWLUriHelper mUriHelper= new PWLUriHelper();
		// Rows are ordered by _id ascending first, so tops_quantity descending only orders rows
		// that share an _id.
		return new CursorLoader(getActivity(), mUriHelper.buildTopsUri(), null, "competition=?", new String[] {getCompetition()}, "_id ASC ,tops_quantity DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor goes straight to the view, and loading ends whenever any cursor arrives,
		// including a reload after new data is stored.
		mTops.updateListWidthCursor(data);
		setIsLoading(false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {		
	}

	//PlayerSelectedListener
	@Override
	public void onPlayerSelected(String playerId) {
		//Track event
		onTrackUIEvent("tops_selection", playerId, getCompetition(), isSubleagueFragment());
		// Start Player intent
		getActivityHelper().goPlayer(playerId);	
	}
}
