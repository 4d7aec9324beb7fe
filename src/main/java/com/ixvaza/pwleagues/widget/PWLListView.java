/*
 * Hosts a ListView in a FrameLayout with a centered loading text as the list's empty view.
 * Subclasses install their adapter through setListAdapter and read the protected isVisible flag in
 * getCount, so the list shows no rows until setIsVisible(true). Toggling that flag makes the
 * adapter refresh so the count is re-read.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

public class PWLListView extends FrameLayout {
    
    private ListView mList;
    private String mEmptyText;
    private TextView mEmptyTexView;
    /**
     * Starts false, so subclass adapters report zero rows until setIsVisible(true) is called.
     */
    protected boolean isVisible = false;    
    
    
    public PWLListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createList(context);
    }

    public PWLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createList(context);
    }

    public PWLListView(Context context) {
        super(context);
        createList(context);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("PWLListView", "onAttachedToWindow");
    }

    
    /**
     * Called once from each constructor; calling it again would add a second list and text view.
     */
    public void createList(Context context) {
        mEmptyTexView = new TextView(context);
        mList = new ListView(context);
        mEmptyText = context.getString(R.string.loading);
        // Hidden at first; once an adapter is set, the empty view set below lets AdapterView swap
        // between list and text as the adapter turns empty or not.
        mList.setVisibility(View.GONE);
        
        mEmptyTexView.setText(mEmptyText);
        mList.setEmptyView(mEmptyTexView);
        
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        

        // The text is added first, so the list, added after it, is drawn above it in the frame.
        addView(mEmptyTexView, textParams);
        addView(mList,listParams);
    }
    
    public ListView getListView() {
        return mList;
    }
    
    public void setListAdapter(BaseAdapter adapter) {
        mList.setAdapter(adapter);
    }
    
    /**
     * Becoming visible or hidden forces a refresh so the adapters re-evaluate getCount, which is 0
     * while hidden.
     */
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        
        Adapter adapter = mList.getAdapter();
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter)adapter).notifyDataSetChanged();
        }
    }

}
