package com.ixvaza.pwleagues.ui.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.ObfuscatedUrl;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.social.twitter.PrepareRequestTokenActivity;
import com.ixvaza.pwleagues.social.twitter.TwitterUtils;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.spainleague.R;

import java.util.List;

public class ShareActivity extends SherlockFragmentActivity 
							implements AdapterView.OnItemClickListener,
							LoaderManager.LoaderCallbacks<ModelResult> {
	private static final String TAG = "ShareActivity";
	
	public static final String INAPP_NETWORK_FACEBOOK = "facebook";
	public static final String INAPP_NETWORK_TWITTER = "twitter";
	
	private SharedPreferences mPrefs;

	private ListView mShareList;
	private PackageManager packageManager;
	private ShareAdapter adapter = null;
	private String mUrlToShare;
	
	private ProgressDialog mProgressDialog;

	
	/**
	 * Replaces every "#URL#" in the EXTRA_TEXT extra with the link as it stands at call time, so a
	 * share made after the loader finishes carries the replaced link. For example, "Goal! #URL#"
	 * with link "u" gives "Goal! u".
	 */
	private String getTextToShare() {
		String text =  getIntent().getStringExtra(Intent.EXTRA_TEXT);
		text = text.replace("#URL#", mUrlToShare);
		Log.d(TAG, "getTextToShare text: " + text);
		return text;
	}
	
	private String getShareGAType() {
		return getIntent().getStringExtra("share_google_analytics_type_extra");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mShareList = (ListView) findViewById(android.R.id.list);
		mShareList.setOnItemClickListener(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Intent i = getIntent();
		// Without the analytics-type extra or a data URI there is nothing to share, so the
		// activity closes before initialize, which uses both.
		if (i == null || !i.hasExtra("share_google_analytics_type_extra") || i.getData() == null) {
			finish();
		} else {
			initialize();
		}
	}
	private void initialize() {
		Intent i = getIntent();
		mUrlToShare = i.getData().toString();
		Log.d(TAG, "initialize getSharedGAType: " + getShareGAType());
		Log.d(TAG, "initialize urlToShare: " + mUrlToShare);
		
		// load the obfuscated url before sharing
		if (!getShareGAType().equalsIgnoreCase("shareapp")) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			mProgressDialog.setCancelable(false);
			// Loader id 0 takes no args; onCreateLoader builds the loader from mUrlToShare, so the
			// link must already be set above.
			getSupportLoaderManager().initLoader(0, null, this);
		}
		setupList();
	}
	
    private void onShareFaceBook() {
    	sendToFacebook(getTextToShare(), mUrlToShare);
    }

    private void onShareTwitter() {
        // When the user is not authenticated, the text goes under "tweet_msg" to
        // PrepareRequestTokenActivity instead of being tweeted here.
        if (TwitterUtils.isAuthenticated(mPrefs)) {
            sendToTwitter(getTextToShare());
        }
        else {
            Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
            i.putExtra("tweet_msg", getTextToShare());
            startActivity(i);    
        }
    }
    
    /**
     * Sends the text straight to one resolved activity, with the hashtag string as subject. It
     * then finishes, so this screen does not stay on the back stack after an external share.
     */
    private void onShare(String packageName, String activityName) {
       ComponentName name = new ComponentName(packageName, activityName);
       
       Intent i = new Intent(Intent.ACTION_SEND, null);
       i.addCategory(Intent.CATEGORY_DEFAULT);
       i.setType("text/plain");
       i.setComponent(name);
       i.putExtra(Intent.EXTRA_TEXT, getTextToShare());
       i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.twitter_hashtag));
       
       startActivity(i);
       finish();
    }
	
	/**
	 * Lists every activity that answers a plain-text ACTION_SEND in the default category, which
	 * matches the intent onShare later builds for the chosen row.
	 */
	private void setupList() {
		Intent main = new Intent(Intent.ACTION_SEND, null);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		main.setType("text/plain");
	
		packageManager = getPackageManager();
		List<ResolveInfo> launchablesFilter = packageManager.queryIntentActivities(main, 0);
	
		adapter = new ShareAdapter(this, packageManager, launchablesFilter);
		mShareList.setAdapter(adapter);
	}

    /**
     * Puts two fixed rows before the resolved activities. Positions 0 and 1 are the in-app
     * networks, and a position p from 2 on maps to list index p - 2; for example, position 3 is
     * the second resolved activity.
     */
    class ShareAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager packageManager = null;
        private Context mContext;
        
        ShareAdapter(Context context, PackageManager packageManager, List<ResolveInfo> apps) {
            super(context, R.layout.list_item_share, apps);
            mContext = context;
            this.packageManager = packageManager;
        }

        private void bindView (int position, View row) {
        	TextView label = (TextView) row.findViewById(R.id.label);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // Rows 0 and 1 never call getItem, which would ask the base adapter for index -2.
            if (position == 0) {
            	label.setText(capitalizeFirstLetter(INAPP_NETWORK_FACEBOOK) + " (" + mContext.getString(R.string.app_name) + ")");
            	icon.setImageResource(R.drawable.ic_facebook);
            } else if (position == 1) {
            	label.setText(capitalizeFirstLetter(INAPP_NETWORK_TWITTER) + " (" + mContext.getString(R.string.app_name) + ")");
            	icon.setImageResource(R.drawable.ic_twitter);
            } else {
                ResolveInfo item = getItem(position);
                label.setText(item.loadLabel(packageManager));
                icon.setImageDrawable(item.loadIcon(packageManager));
            }
        }

        // two extra rows for the in-app Facebook and Twitter entries
        @Override
        public int getCount() {
        	return super.getCount() + 2;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
            	// Recycled rows are rebound in full, since every branch of bindView sets both the
            	// label and the icon.
            	convertView = newView(parent);
            }
            bindView(position, convertView);
            return convertView;
        }
        private View newView(ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.list_item_share, parent, false);
        }
        @Override
        public ResolveInfo getItem (int position) {
        	return super.getItem(position - 2);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String network;
		// Only the external branch finishes the activity; after a Facebook or Twitter share this
		// screen stays open.
		if (position == 0) {
			onShareFaceBook();
			network = INAPP_NETWORK_FACEBOOK;
		} else if (position == 1) {
			onShareTwitter();
			network = INAPP_NETWORK_TWITTER;
		} else {
			ResolveInfo launchable = adapter.getItem(position);
			ActivityInfo activity = launchable.activityInfo;
		    String packageName = activity.applicationInfo.packageName;
		    String activityName = activity.name;
		    onShare(packageName, activityName);
		    network = activityName;
		}
		// Analytics gets the network constant for the in-app rows and the activity class name for
		// external targets.
		GoogleAnalyticsHelper.trackSocial(this, network, getShareGAType());
	}
	
	/**
	 * Uppercases only the first character, so "twitter" becomes "Twitter". It is called only with
	 * the two non-empty network constants.
	 */
	private String capitalizeFirstLetter (String string) {
		char[] stringArray = string.toCharArray();   
		stringArray[0] = Character.toUpperCase(stringArray[0]);      
		return new String(stringArray);
	}
	
	 /**
	  * Built when the activity is constructed, so it posts to that thread's looper; the worker in
	  * sendToTwitter posts its Toasts through it.
	  */
	 private final Handler mTwitterHandler = new Handler();
	 
	   /**
	    * The tweet is sent off the main thread. The Toast is posted back through the handler,
	    * which was created on the UI thread: "Tweet" after a send that did not throw, the
	    * network error title after one that did.
	    */
	   public void sendToTwitter(final String message) {   
	       Thread t = new Thread() { 
	           @Override
	           public void run() {
	               try {
	               		TwitterUtils.sendTweet(mPrefs,message);
                        mTwitterHandler.post(mUpdateTwitterNotification);
	               	} catch (Exception ex) {
	                   ex.printStackTrace();
	                   mTwitterHandler.post(mTwitterErrorNotification);
	               	}
	           }
	       };
	       t.start();
	   }

	   final Runnable mUpdateTwitterNotification = new Runnable() {
	       @Override
	       public void run() {
    			Toast.makeText(getBaseContext(), 
                   "Tweet", Toast.LENGTH_LONG).show();          
	       }
	   };

	   final Runnable mTwitterErrorNotification = new Runnable() {
	       @Override
	       public void run() {
	           Toast.makeText(getBaseContext(), R.string.network_error_title, Toast.LENGTH_LONG).show();
	       }
	   };

   /**
    * Opens the feed dialog with the text as description, the link, and a fixed picture URL. Errors
    * are only printed, and completion or cancel do nothing, so the user gets no feedback from this
    * path.
    */
   public void sendToFacebook(final String text, final String link) {
	    Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID"); 
		Bundle params = new Bundle();
		params.putString("description", text);
		params.putString("link", link);
		String picturaUrl = "https://lh4.ggpht.com/tX4tICnVGVDtuMO88CWG2ngT-PcWtEaJV2br3eIJ1vYFyXc6eZdj8DC5_pl5uNCTZxZ7=w78-h78";
		params.putString("picture", picturaUrl);
		mFacebook.dialog(this, "feed", params, new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError e) {
				e.printStackTrace();
			}

			@Override
			public void onError(DialogError e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(Bundle values) {
			}
			
			@Override
			public void onCancel() {
			}
		});
   }

	@Override
	public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
		return new RestAsyncTaskLoader(this, Type.OBFUSCATED, null, mUrlToShare);
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		// Dismissed first so the list becomes usable whatever the outcome. On a null or failed
		// result, the original data URI stays the link.
		mProgressDialog.dismiss();
		if (result != null && result.getStatus()) {
			mUrlToShare = ((ObfuscatedUrl)result).obfuscatedUrl;
			Log.d(TAG, "onLoadFinished urlToShare: " + mUrlToShare);
		}
	}

	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {		
	}	
}
