/*
 * Base class for the tab fragments hosted by a BaseTabFragmentActivity. On attach, each fragment
 * registers with the activity at the position stored in its arguments, and it reads its
 * competition and subleague flag from the same arguments. The activity builds the menu through
 * doCreateOptionsMenu, which caches the refresh and progress items so that setIsLoading can show
 * one and hide the other. A refresh tap runs the subclass's onRefresh, and service results come
 * back through post. onCustomResume and onCustomPause keep an isVisible flag that subclasses pass
 * to their list views.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.BaseTabFragmentActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.spainleague.R;

public abstract class BaseFragment extends SherlockFragment {
    
    /**
     * Uses the runtime class, so log lines from a subclass carry the subclass's name.
     */
    protected final String TAG = getClass().getCanonicalName();
    
    /**
     * Returns true when the load could not be started (no network). doRefresh then clears the
     * loading flag and calls showError.
     */
    protected abstract boolean onRefresh();
    /**
     * In the subclasses here, the bundle's "status" int selects the action: 0 means loading
     * started, 1 means the data is ready, and 2 means a network error.
     */
    public abstract void post(Type type, Bundle bundle);
    
    /**
     * Both items stay null until doPrepareOptionsMenu runs, and they are always assigned together,
     * so toggleLoading only checks this one.
     */
    private MenuItem refreshMenuItem;
    private MenuItem loadingMenuItem;

    protected boolean isLoading = false;
    /**
     * This flag is set only by onCustomResume and onCustomPause, not by the framework. Subclasses
     * read it when they build their views.
     */
    protected boolean isVisible = false;
    
    /**
     * Override to give the fragment an analytics page name
     */
    public String getAnalyticsUrl(){
        return null;
    }
    
    /**
     * Returns null when the host is not a BaseTabFragmentActivity, and also when detached:
     * getActivity() is then null and fails the instanceof check.
     */
    protected ActivityHelper getActivityHelper() {
        if (getActivity() instanceof BaseTabFragmentActivity) {
            return ((BaseTabFragmentActivity) getActivity()).getActivityHelper();
        } else {
            return null;
        }
    }
    
    public BaseFragment() {
        super();
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The host must be a BaseTabFragmentActivity, or the cast throws. Registration uses
     * getFragmentPosition, so the arguments must be set before attach.
     */
    @Override
    public void onAttach(Activity activity) {
        //register this fragment at its position
        ((BaseTabFragmentActivity) activity).addFragment(getFragmentPosition(), this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * onCreateOptionsMenu above only calls super, so the menu items are cached only when the
     * activity calls this method.
     */
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_default, menu);
        doPrepareOptionsMenu(menu);
    }
    
    public void doPrepareOptionsMenu(Menu menu){
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        loadingMenuItem = menu.findItem(R.id.menu_progress);
        
        // Applies the current isLoading to the freshly found items, so a load that started before
        // the menu existed still shows the progress item.
        toggleLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_refresh) {
            doRefresh();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    private void doRefresh() {
        // Runs only when onRefresh reports that the load could not be started. With false, any
        // loading state onRefresh set stays as it is.
        if (onRefresh()) {
            setIsLoading(false);
            showError();
        }
    }
    
    public void onCustomResume(){
        isVisible = true;
    }
    
    public void onCustomPause(){
        isVisible = false;
    }
    
    protected void reloadBanner(){
        Activity activity = getActivity();
        if (activity instanceof BaseTabFragmentActivity) {
            ((BaseTabFragmentActivity) activity).reloadBanner();
        }
    }
    
    protected void showError(){
        Activity activity = getActivity();
        if (activity instanceof BaseTabFragmentActivity) {
            ((BaseTabFragmentActivity) activity).showError();
        }
    }
    
    public final ServiceQueue getServiceQueue(){
        return ((BaseTabFragmentActivity) getActivity()).getServiceQueue();
    }
    
    public void setIsLoading(boolean isLoading){
        this.isLoading = isLoading;
        
        toggleLoading();
    }
    
    /**
     * For example, setIsLoading(true) hides the refresh item and shows the progress item; before
     * the menu exists, only the flag changes.
     */
    private void toggleLoading() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(!isLoading);
            loadingMenuItem.setVisible(isLoading);
        }
    }
    
    /**
     * The getters here read keys that the fragment's creator must put in the arguments. A missing
     * int position reads as 0.
     */
    public String getCompetition(){
        return getArguments().getString("competition_extra");
    }
    
    public int getFragmentPosition(){
        return getArguments().getInt("fragment_position");
    }
    
    public boolean isSubleagueFragment(){
        // Defaults to false when the key is absent, so only fragments flagged as subleagues get
        // competition-suffixed analytics names.
        return getArguments().getBoolean("is_subleague", false);
    }
    
    protected void onTrackUIEvent(String action, String label, String competition, boolean isSubleague){
        // For example, action "match_selection" with competition "cup" is sent as
        // "match_selection_cup" when isSubleague is true, and as "match_selection" otherwise. The
        // value is always 0.
        GoogleAnalyticsHelper.trackUIEvent(getActivity(), (isSubleague ? action + "_" + competition : action), label, 0L);
    }
    
}
