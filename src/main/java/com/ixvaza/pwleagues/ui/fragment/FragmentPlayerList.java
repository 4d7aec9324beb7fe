/*
 * Shows a searchable player list for the current competition. Each text change filters the list
 * with the full current query. The search button, IME search or done, and the Enter key only hide
 * the keyboard. Player data is requested in onRefresh, and post() reloads the list when the
 * service reports success, since this fragment has no loader. Selecting a player logs an analytics
 * event and navigates to that player.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLPlayerListView;
import com.ixvaza.spainleague.R;

public class FragmentPlayerList extends BaseFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, PWLPlayerListView.PlayerSelectedListener {

    private PWLPlayerListView mPlayerListView;
    private EditText mEditText;

    public FragmentPlayerList() {
        super();
    }

    @Override
    public String getAnalyticsUrl() {
        return "Players";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_player_list, container, false);

        mPlayerListView = (PWLPlayerListView) v.findViewById(R.id.playersList);
        mPlayerListView.setOnPlayerSelectedListener(this);
        // The competition is handed to the list view when the view is created, before any
        // filtering or reload.
        mPlayerListView.setCompetition(getCompetition());
        mEditText = (EditText) v.findViewById(R.id.players_search_text);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);

        View searchBtn = v.findViewById(R.id.players_search_btn);
        searchBtn.setOnClickListener(this);

        return v;
    }

    private void hiddeKeyboard(View v) {
        // Hides the soft keyboard for the window of the given view; getActivity() must be
        // non-null, so this only works while attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The search button does not filter, because onTextChanged has already applied the current
        // text.
        hiddeKeyboard(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // && binds tighter than ||, so the event checks apply only to the Enter alternative, and
        // event may be null for IME actions; only the key-down of Enter counts.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hiddeKeyboard(v);
            // Returning true tells the EditText the action was consumed.
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPlayerSelected(String playerId) {
        onTrackUIEvent("player_selection", playerId, getCompetition(), isSubleagueFragment());
        getActivityHelper().goPlayer(playerId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Receives the whole current text, not just the changed span, so each call filters from
        // scratch.
        mPlayerListView.filter(s);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        return PWLLoaderHelper.loadPlayers(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        // 0 shows loading; 1 clears it and reloads the list from stored data; 2 logs the service
        // message; a missing status (-1) is ignored.
        int status = bundle.getInt("status", -1);
        switch (status) {
            case 0:
                setIsLoading(true);
                break;
            case 1:
                setIsLoading(false);
                mPlayerListView.reloadData();
                break;
            case 2:
                setIsLoading(false);
                Log.e(TAG, "post, Error loading Tops. Error message: " + bundle.getString("message"));
                break;
        }
    }
}
