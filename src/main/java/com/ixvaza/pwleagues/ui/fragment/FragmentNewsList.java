/*
 * Shows a list of news rows from a content-provider cursor and a detail panel for one item, and
 * switches between them with a ViewFlipper. A CursorLoader queries the news URI and passes each
 * result to the list view. onRefresh asks PWLLoaderHelper to fetch news through the service queue,
 * and post() receives status bundles that toggle the loading indicator. Selecting a row moves the
 * cursor to that row and fills the detail views. The back button, or the activity's back press
 * while isNewItemVisible is set, returns to the list. The fragment is registered as the activity's
 * back listener only while it is visible to the user.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.widget.PWLNewsListView;
import com.ixvaza.spainleague.R;

public class FragmentNewsList extends BaseFragment implements BaseMenuActivity.OnBackPressedListener, PWLNewsListView.OnNewsSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for the single news loader; it only has to be distinct among the ids used with
     * this fragment's LoaderManager.
     */
    private static final int NEWS_LOADER = 75;

    /**
     * Child indexes passed to ViewFlipper.setDisplayedChild, so they must match the order of the
     * flipper's children in the layout.
     */
    private static final int PANEL_ALL_NEWS = 0;
    private static final int PANEL_ONE_NEW = 1;

    private PWLNewsListView mNewsView;
    private ViewFlipper flipper;
    private TextView titleTextView;
    private TextView textTextView;
    private TextView dateTextView;
    private ImageView newsImage;
    private Button fullNewsButton;
    private Button backButton;
    /**
     * True while the detail panel is shown; onBackPressed reads it to decide whether to consume
     * the press.
     */
    private boolean isNewItemVisible = false;
    /**
     * Link of the item last shown by showNews and opened by the full-news button; it stays null
     * until an item has been shown.
     */
    private String currentNewLink;
    private ImageLoader imageLoader = null;

    public FragmentNewsList() {
        super();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public String getAnalyticsUrl() {
        return "News";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news_list, container, false);
        mNewsView = (PWLNewsListView) v.findViewById(R.id.newsListView);
        mNewsView.setOnNewsSelected(this);
        // Seeds the list with the inherited visibility flag; onCustomResume and onCustomPause
        // update it later.
        mNewsView.setIsVisible(isVisible);

        flipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper01);

        titleTextView = (TextView) v.findViewById(R.id.news_title);
        dateTextView = (TextView) v.findViewById(R.id.news_date);
        textTextView = (TextView) v.findViewById(R.id.news_text);
        newsImage = (ImageView) v.findViewById(R.id.news_image);

        fullNewsButton = (Button) v.findViewById(R.id.news_full_new);
        backButton = (Button) v.findViewById(R.id.btn_back);

        fullNewsButton.setOnClickListener(onViewClickListener);
        backButton.setOnClickListener(onViewClickListener);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager reuses an existing loader with this id, for example after a configuration
        // change, instead of starting a new query.
        getLoaderManager().initLoader(NEWS_LOADER, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can arrive while the fragment is detached and getActivity() is null;
        // the cast requires the host to be a BaseMenuActivity.
        final Activity activity = getActivity();
        if (activity != null) {
            // The listener is cleared when the fragment is hidden, so a page the user cannot see
            // does not receive back presses.
            if (isVisibleToUser) {
                ((BaseMenuActivity) activity).setOnBackPressedListener(this);
            } else {
                ((BaseMenuActivity) activity).setOnBackPressedListener(null);
            }
        }
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        return PWLLoaderHelper.loadNews(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        // A missing status reads as -1 and matches neither case; status 1 is also ignored, because
        // onLoadFinished clears the indicator when the cursor arrives.
        int status = bundle.getInt("status", -1);
        switch (status) {
            case 0:
                setIsLoading(true);
                break;
            case 2:
                setIsLoading(false);
                Log.d(TAG, "Error loading news. Todo improve message");
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // No projection, selection or sort order, so every column and row of the news URI is
        // returned in the provider's default order.
        PWLUriHelper mUriHelper = new PWLUriHelper();
        return new CursorLoader(getActivity(),
                mUriHelper.buildNewsUri(),
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        setIsLoading(false);

        mNewsView.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        // Drops the cursor on reset so the list no longer holds the one the loader is releasing.
        mNewsView.swapCursor(null);
    }

    @Override
    public void onNewsSelected(int position, Cursor cursor) {

        // The analytics label is empty because no item id is passed here.
        onTrackUIEvent("news_selection", "", getCompetition(), isSubleagueFragment());

        showNews(position, cursor);
    }

    private void showNews(int position, Cursor cursor) {

        // The detail panel is shown before binding; if the cursor is null or cannot reach the
        // position, the views and currentNewLink keep their earlier values.
        isNewItemVisible = true;
        showPanel(PANEL_ONE_NEW);

        // moveToPosition returns false for a position outside 0 to count-1.
        if (cursor != null && cursor.moveToPosition(position)) {

            // A new options object is built on each selection: the image is kept in the library's
            // memory cache and stretched to the exact view size.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            // Columns are looked up by name on every call, so the list cursor must contain
            // new_title, news_text, new_date, new_image and news_url.
            titleTextView.setText(cursor.getString(cursor.getColumnIndex("new_title")));
            textTextView.setText(cursor.getString(cursor.getColumnIndex("news_text")));
            dateTextView.setText(cursor.getString(cursor.getColumnIndex("new_date")));

            imageLoader.displayImage(cursor.getString(cursor.getColumnIndex("new_image")), newsImage, options);

            currentNewLink = cursor.getString(cursor.getColumnIndex("news_url"));
        }
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                isNewItemVisible = false;
                showPanel(PANEL_ALL_NEWS);

            } else if (id == R.id.news_full_new) {
                // ACTION_VIEW on the stored link lets whichever installed app handles that URI
                // open the full article.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentNewLink));
                startActivity(browserIntent);
            }
        }
    };

    private void showPanel(int panelIndex) {
        flipper.setDisplayedChild(panelIndex);
    }

    @Override
    public boolean onBackPressed() {

        // Returns true only when it closed the detail panel; false leaves the press to the caller.
        boolean handled = false;
        if (isNewItemVisible) {
            isNewItemVisible = false;
            showPanel(PANEL_ALL_NEWS);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCustomResume() {
        super.onCustomResume();

        // mNewsView is null until onCreateView has run, so resume and pause can be called before
        // the view exists.
        if (mNewsView != null) {
            mNewsView.setIsVisible(true);
        }

    }

    @Override
    public void onCustomPause() {
        super.onCustomPause();

        if (mNewsView != null) {
            mNewsView.setIsVisible(false);
        }
    }
}
