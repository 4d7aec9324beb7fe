/*
 * A sliding menu list whose rows come from PWLConfiguration.MENU_CONFIGURATION. A tap only records
 * the position and closes the menu. When the SlidingMenu reports that it has closed, onClosed
 * navigates through the activity's ActivityHelper, so the screen changes after the menu is shut.
 * The host must be a BaseMenuActivity. setMenuSelection marks the active row, which the adapter
 * draws with a highlighted background.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.spainleague.R;
import com.slidingmenu.lib.SlidingMenu;

public class FragmentMenu extends SherlockListFragment implements AdapterView.OnItemClickListener, SlidingMenu.OnClosedListener {

    private static final String TAG = FragmentMenu.class.getCanonicalName();
   
    private MenuAdapter adapter;
    
    /**
     * -1 means no tap is pending. It is reset after every close, so closing the menu without
     * tapping navigates nowhere.
     */
    private int pendingMenuSelection = -1;
    /**
     * This is the row drawn as active; -1 highlights none.
     */
    private int menuSelection = -1;
    
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize the adapter
        adapter = new MenuAdapter(getActivity(), PWLConfiguration.MENU_CONFIGURATION);

        ListView menuList = getListView();
        menuList.setSelector(R.drawable.listitem_menu_selector_bg);
        // A transparent cache colour hint lets the custom backgrounds show while scrolling.
        menuList.setCacheColorHint(Color.TRANSPARENT);
        menuList.setDivider(new ColorDrawable(Color.parseColor("#88dddddd")));
        menuList.setDividerHeight(1);
        menuList.setOnItemClickListener(this);
        
        // The activity's sliding menu is set to call onClosed when it closes, which runs the
        // pending navigation.
        setListAdapter(adapter);
        
        ((BaseMenuActivity)getActivity()).getSlidingMenu().setOnClosedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position >= 0){
            pendingMenuSelection = position;
            //close the menu; navigation happens in onClosed
            toggle();
        }
    }
    
    private void toggle(){
        ((BaseMenuActivity)getActivity()).toggle();
    }
    
    public void setMenuSelection(int position){
        menuSelection = position;
        // Before onActivityCreated the adapter is null. The position is still kept, and it is used
        // once the adapter first draws.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    private ActivityHelper getActivityHelper(){
        return ((BaseMenuActivity)getActivity()).getActivityHelper();
    }
    
    @Override
    public void onClosed() {
        if (pendingMenuSelection >= 0) {
            // For example, tapping row 2 stores 2 and closes the menu; onClosed then calls goTo
            // with item 2 and position 2, and resets the pending value to -1.
            getActivityHelper().goTo(adapter.getItem(pendingMenuSelection), pendingMenuSelection);
        }
        pendingMenuSelection = -1;
    }
    
    public class MenuAdapter extends ArrayAdapter<PWLConfiguration.MenuDefinition> {

        public MenuAdapter(Context context, PWLConfiguration.MenuDefinition[] items) {
            // The resource ID is 0 because getView inflates its own row layout, so the base
            // adapter's view creation is never used.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu, null);
            }
            // set background
            if(position == menuSelection){
                convertView.setBackgroundResource(R.drawable.listitem_menu_active_bg);
            } else {
                // Resource 0 clears the active background left on a recycled view that once drew
                // the selected row.
                convertView.setBackgroundResource(0);
            }
            // set icon
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            // An icon of -1 means no icon. INVISIBLE keeps the icon's space, so titles stay
            // aligned across rows.
            if(getItem(position).icon != -1){
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(getItem(position).icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            
            // set name
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).name);
            return convertView;
        }

    }
   
    
}
