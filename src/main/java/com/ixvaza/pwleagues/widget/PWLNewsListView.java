/*
 * Lists news items from a Cursor in the list that PWLListView hosts, each row showing a title and
 * an optional image loaded through the Universal Image Loader singleton. swapCursor hands cursors
 * to the inner CursorAdapter, whose newView inflates a row and tags it with a holder and whose
 * bindView fills it from the new_title and new_image columns. Clicking a row passes its position
 * and the cursor moved to that row to the registered listener. The adapter reports no rows while
 * the parent's isVisible flag is false.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvaza.spainleague.R;

public class PWLNewsListView extends PWLListView implements AdapterView.OnItemClickListener {

    private static final String TAG = PWLNewsListView.class.getCanonicalName();
    /**
     * The library's process-wide loader instance, shared by all rows for image loads.
     */
    private   ImageLoader imageLoader = ImageLoader.getInstance() ;    
    private OnNewsSelectedListener mOnNewsSelected;

    public void setOnNewsSelected(OnNewsSelectedListener onNewsSelected) {
        mOnNewsSelected = onNewsSelected;
    }

    private NewsCursorAdapter mAdapter;

    public PWLNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PWLNewsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    protected void setup() {
        // Starts with no cursor; the true flag asks CursorAdapter to refresh when the cursor's
        // content changes.
        mAdapter = new NewsCursorAdapter(getContext(), null, true);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnNewsSelected!=null){
            // CursorAdapter.getItem moves its cursor to the position and returns it, so the
            // listener gets the shared cursor and should read it before the list moves it again.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            mOnNewsSelected.onNewsSelected(position, cursor);
         
        }
    }

    public void swapCursor(Cursor cursor) {
        // The support CursorAdapter does not close the cursor it replaces, so closing the old one
        // is left to the caller.
        mAdapter.swapCursor(cursor);
    }

    class NewsCursorAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public NewsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
            // resetViewBeforeLoading clears a recycled image view before the new load so an old
            // row's picture does not linger; cacheInMemory keeps loaded images in memory for reuse
            // while scrolling.
            options = new DisplayImageOptions.Builder()
                                            .resetViewBeforeLoading()
                                            .cacheInMemory()
                                            .build();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d(TAG, "bindView");
            
            ViewHolder holder = (ViewHolder)view.getTag();
            
            // The cursor position equals the row index, which drives the alternating background
            // below.
            int position = cursor.getPosition();
            
            if (holder == null) {
                Log.e(TAG, "bindView holder == null");
                return;
            }

                String new_image = cursor.getString(cursor.getColumnIndex("new_image"));
                
                // An empty or null image URL hides the image view instead of loading anything.
                if (TextUtils.isEmpty(new_image)) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(new_image,holder.image,options);
                }
                
                // Set on every bind because rows are recycled: rows 0, 2, 4 get the even
                // background and 1, 3, 5 the odd.
                view.setBackgroundResource(position % 2 == 0 ? R.drawable.listitem_news_even_bg : R.drawable.listitem_news_odd_bg);
                holder.text.setText(cursor.getString(cursor.getColumnIndex("new_title")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = inflater.inflate(R.layout.list_item_news, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.news_text);
            holder.image = (ImageView) view.findViewById(R.id.news_image);
            view.setTag(holder);

            return view;
        }

        @Override
        public int getCount() {
            // Zero while hidden; otherwise the base count, which CursorAdapter gives as 0 when
            // there is no cursor.
            return !isVisible ? 0 : super.getCount();
        }

        /**
         * Tagged on each row in newView so bindView reaches its views without findViewById.
         */
        private class ViewHolder {
            public TextView text;
            public ImageView image;
        }
    }

    public interface OnNewsSelectedListener {
        public void onNewsSelected(int position, Cursor cursor);
    }

}
