/*
 * Shows a feed of tweets loaded by TwitterAsyncTaskLoader and lets the user post a tweet from an
 * edit field. A ViewFlipper switches between the list panel and a detail panel for one tweet; the
 * Back button and the activity's back key both return to the list. mTwitterHandler carries the
 * scheduled reloads and the notification after a send. A reload is posted after each finished
 * load, or when a load cannot start. Sending runs on a background thread: it tweets directly with
 * the stored credentials, or starts PrepareRequestTokenActivity to authorize first.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader.TwitterResult;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.social.twitter.PrepareRequestTokenActivity;
import com.ixvaza.pwleagues.social.twitter.TwitterUtils;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.util.StyleableSpannableStringBuilder;
import com.ixvaza.spainleague.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows twitter list and sends new tweet
 *
 */
public class FragmentTwitterList extends BaseFragment implements 
	View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, BaseMenuActivity.OnBackPressedListener,
	LoaderManager.LoaderCallbacks<List<TwitterResult>>{
	
	/**
	 * 60.5 seconds (60000 ms plus 500 ms) between a finished or failed load and the next scheduled
	 * reload.
	 */
	private static final long TWITTER_REFRESH_DELAY = 60000 + 500;
	/**
	 * Child indexes passed to ViewFlipper.setDisplayedChild, so they must follow the order of the
	 * flipper's children in the layout.
	 */
	private static final int PANEL_ALL_TWEETS = 0;
	private static final int PANEL_ONE_TWEET = 1;
	private static final int TWITTER_LOADER = 78;

	private EditText mEditText;
	/**
	 * Written on the UI thread by prepareSendTweet and onEditorAction, then read by the sender
	 * thread that sendTweet starts right after.
	 */
	private String message;
	private Button backButton;
	/**
	 * Set in onActivityCreated. clearCredentials calls edit on it and sendTweet hands it to
	 * TwitterUtils, so both rely on that step having run.
	 */
	private SharedPreferences mPrefs;
	private ListView mTwitterListView;
	
	private ViewFlipper flipper;
	private TextView userTextView;
	private TextView userNameTextView;
	private TextView tweetTextView;
	private ImageView tweetImage;
	private TextView dateTextView;
	/**
	 * True only while the detail panel is shown; onBackPressed consumes a back press only in that
	 * state.
	 */
	private boolean isTweetItemVisible = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Replaced on every finished load; onItemClick reads tweets from the current instance.
	 */
	private ArrayAdapter<TwitterResult> mTwitterAdapter;
	
	@Override
	public String getAnalyticsUrl() {
		return "Twitter";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_twitter_list, container, false);
		mTwitterListView = ((ListView)v.findViewById(R.id.twitter_List));
		mTwitterListView.setOnItemClickListener(this);
		// ListView shows this view instead of the list while the adapter has no items.
		mTwitterListView.setEmptyView(v.findViewById(android.R.id.empty));
		
		// text edit
		mEditText = (EditText) v.findViewById(R.id.twitter_editText);
		// Lets the keyboard's action key or Enter send the tweet through onEditorAction.
		mEditText.setOnEditorActionListener(this);
		
		flipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper01);
		//tweet
		userTextView = (TextView) v.findViewById(R.id.twitter_user);
		userNameTextView = (TextView) v.findViewById(R.id.twitter_user_fullname);
		dateTextView = (TextView) v.findViewById(R.id.twitter_time);
		tweetTextView = (TextView) v.findViewById(R.id.twitter_text);
		tweetImage = (ImageView) v.findViewById(R.id.twitter_icon);
		backButton = (Button) v.findViewById(R.id.btn_back);
		
		// Listener for button "Back"
		backButton.setOnClickListener(this);
		
		// Listener for button
		View sendBtn = v.findViewById(R.id.twitter_send_btn);
		sendBtn.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.twitter_send_btn) {
			prepareSendTweet();
		}else if (id == R.id.btn_back){
			// Clearing the flag keeps the next back press from being consumed once the list is
			// already showing.
			isTweetItemVisible = false;
			showPanel(PANEL_ALL_TWEETS);
		}
	}
	
	private void hiddeKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	
	public void prepareSendTweet() {
		Log.d(TAG, "prepareSendTweet");
		hiddeKeyboard(mEditText);
		// Appends a space and the configured hashtag. For example, the text "Goal" is sent as
		// "Goal " followed by the hashtag.
		message = mEditText.getText().toString() + " "
				+ TwitterUtils.getTwitterHashTag(getActivity());
		sendTweet();
	}
	
	/**
	 * Posted on the main-thread handler after a successful send, so the toast, clearing the field
	 * and the reload run on the UI thread. Once the fragment has left its activity there is
	 * nothing to show.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			if (getActivity() == null) {
				return;
			}
			
			GoogleAnalyticsHelper.trackSocial(getActivity(), "twitter", "tweet");
			Toast.makeText(getActivity().getBaseContext(), "Tweet", Toast.LENGTH_LONG).show();
			mEditText.setText("");
			// Reloads with isInit false. updateList also cancels any reload that is already
			// scheduled.
			updateList(false);
		}
	};
	/**
	 * A Handler created with no arguments posts to the looper of the thread that built the
	 * fragment; the sender thread uses it to get back to that thread.
	 */
	private final Handler mTwitterHandler = new Handler();

	public void sendTweet() {
		// A new thread is started for each send. Exceptions are only printed, so a failed send
		// shows no toast and schedules no reload.
		Thread t = new Thread() {
			public void run() {
				try {
					// Send directly when authenticated, otherwise start the authorization flow
					if (TwitterUtils.isAuthenticated(mPrefs)) {
						TwitterUtils.sendTweet(mPrefs, message);
						mTwitterHandler.post(mUpdateTwitterNotification);
					} else {
						// Without credentials, the text travels to PrepareRequestTokenActivity as
						// the "tweet_msg" extra, and nothing is posted to the handler.
						Intent i = new Intent(getActivity()
								.getApplicationContext(),
								PrepareRequestTokenActivity.class);
						i.putExtra("tweet_msg", message);
						startActivity(i);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	
	/**
	 * Removed at the start of every updateList and in onDetach, so a new load or detaching cancels
	 * the pending reload.
	 */
	private Runnable refreshListRunnable = new Runnable() {
		public void run() {
			updateList(false);
		}
	};

	private void updateList(boolean isInit) {
		setIsLoading(true);
		mTwitterHandler.removeCallbacks(refreshListRunnable);
		// isInit is true only for the first load from onActivityCreated.
		boolean notStarted = PWLLoaderHelper.loadAsyncTwitter(
				getActivity(), getLoaderManager(), FragmentTwitterList.this, TWITTER_LOADER, null, isInit);
		// The helper returns true when the load could not be started; a retry is then scheduled
		// here. onLoadFinished also schedules one.
		if (notStarted) {
			setIsLoading(false);
			mTwitterHandler.postDelayed(refreshListRunnable, TWITTER_REFRESH_DELAY);
		}
	}
	
	
	
	// LifeCycle
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preferences must be set before any send or clear. This is the first load and the
		// only one with isInit true.
		updateList(true);
		
		
		
	}
	
	//NAV MENU
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.menu_clearcredentials) {
			clearCredentials();
			// The credentials are removed but false is still returned, so the selection is
			// reported as unhandled.
			handled = false;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void doPrepareOptionsMenu(Menu menu) {
		super.doPrepareOptionsMenu(menu);
		// Makes the clear-credentials item visible while this fragment prepares the menu.
		menu.findItem(R.id.menu_clearcredentials).setVisible(true);
	}
	
	private void clearCredentials() {
		// Removes the stored OAuth token and secret; commit writes them synchronously before
		// returning.
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");
		edit.commit();
	}

	// Editor item action listener
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d(TAG, "onEditorAction actionId: "+actionId);

		boolean eventConsumed;
		// Any of four IME actions, or a hardware Enter key-down, sends the tweet. event can be
		// null, so it is checked before its action and key are read.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			hiddeKeyboard(v);
			// Unlike prepareSendTweet, this path sends the raw text without the hashtag.
			message = mEditText.getText().toString();
			sendTweet();
			
			eventConsumed = true;
		}else{
			eventConsumed = false;
		}
		return eventConsumed;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// NOTE: Fragment.getActivity() can return null if this is our current Fragment and we are onResume waiting for Activity.onResume()
		// So check is null!
		Activity activity = getActivity();
		if (activity != null) {
			// This fragment takes back presses only while it is the visible page and gives them up
			// when hidden. The cast requires the host to be a BaseMenuActivity.
			if (isVisibleToUser) {
				((BaseMenuActivity) activity).setOnBackPressedListener(this);
			} else {
				((BaseMenuActivity) activity).setOnBackPressedListener(null);
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels the pending reload so updateList is not called after the fragment has left its
		// activity.
		mTwitterHandler.removeCallbacks(refreshListRunnable);
	}
	
	// Refresh
	@Override
	protected boolean onRefresh() {
		updateList(false);
		// updateList manages the loading flag itself; false is returned whether or not the load
		// started.
		return false;
	}

	// Pocket Service
	@Override
	public void post(Type type, Bundle bundle) {
	}

	//list
	@Override
	public Loader<List<TwitterResult>> onCreateLoader(int id, Bundle args) {
		// The loader is built from the hashtag and list that TwitterUtils returns when the loader
		// is created.
		return new TwitterAsyncTaskLoader(getActivity(), TwitterUtils.getTwitterHashTag(getActivity()), TwitterUtils.getTwitterList(getActivity()));
	}

	@Override
	public void onLoadFinished(Loader<List<TwitterResult>> loader, List<TwitterAsyncTaskLoader.TwitterResult> tweetList) {
		
		// Each result list gets its own adapter, which replaces the previous one on the ListView.
		mTwitterAdapter = new TwitterAdapter(getActivity(), tweetList);
		
		mTwitterListView.setAdapter(mTwitterAdapter);
		setIsLoading(false);
		
		// Schedules the next reload, which gives a loop: load, wait 60.5 s, updateList, load.
		mTwitterHandler.postDelayed(refreshListRunnable, TWITTER_REFRESH_DELAY);
	}

	@Override
	public void onLoaderReset(Loader<List<TwitterResult>> loader) {
	}
	
	class TwitterAdapter extends ArrayAdapter<TwitterAsyncTaskLoader.TwitterResult> {
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public TwitterAdapter(Context context, List<TwitterResult> objects) {
			// The resource id is -1 because getView inflates list_item_twitter itself instead of
			// leaving it to ArrayAdapter.
			super(context, -1, objects);
			inflater = LayoutInflater.from(context);
			
			// resetViewBeforeLoading clears a recycled row's image before the new one arrives.
			// Avatars are drawn with 8-pixel rounded corners and cached in memory.
			options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.displayer(new RoundedBitmapDisplayer(8))
				.cacheInMemory()
				.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: only a null convertView is inflated, and every field is rebound
			// below.
			if (convertView == null) convertView = inflater.inflate(R.layout.list_item_twitter, parent, false);
			TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView textView2 = (TextView) convertView.findViewById(android.R.id.text2);
			ImageView imageView = (ImageView) convertView.findViewById(android.R.id.icon);
			// Renders as the bold user, then the userName in parentheses, such as "user
			// (userName)".
			textView1.setText(new StyleableSpannableStringBuilder().appendBold(getItem(position).user).append(" (").append(getItem(position).userName).append(")"));
			textView2.setText(getItem(position).text);
			imageLoader.displayImage(getItem(position).profileUrl, imageView, options);		
			return convertView;
		}
	}
	
	private void showTweet(TwitterAsyncTaskLoader.TwitterResult tweet) {
		isTweetItemVisible = true;
		showPanel(PANEL_ONE_TWEET);

		// The detail avatar is stretched to the view's exact size and cached in memory, without
		// the list's reset or rounding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		userTextView.setText(tweet.user);
		userNameTextView.setText(tweet.userName);
		// A SimpleDateFormat with no arguments uses the default locale's short date and time
		// pattern.
		dateTextView.setText(new SimpleDateFormat().format(tweet.date));
		tweetTextView.setText(tweet.text);
		
		//profile image
		imageLoader.displayImage(tweet.profileUrl, tweetImage, options);
	}
	
	private void showPanel(int panelIndex) {
		flipper.setDisplayedChild(panelIndex);
		
	}

	@Override
	public boolean onBackPressed() {
		boolean backPressHandled;
		// The first back press closes the detail panel; the next is left to the activity.
		if (isTweetItemVisible) {
			isTweetItemVisible = false;
			showPanel(PANEL_ALL_TWEETS);
			backPressHandled = true;
		} else {
			backPressHandled = false;
		}
		return backPressHandled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the current adapter, which onLoadFinished set on this list.
		showTweet(mTwitterAdapter.getItem(position));
	}

}
