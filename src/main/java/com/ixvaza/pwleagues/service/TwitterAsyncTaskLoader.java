/*
 * Builds a single timeline from two Twitter sources on a background thread: search results for the
 * tag and the statuses of the user list identified by list. The two fetched lists are merged by
 * creation time into TwitterResult records. The merged list is cached in tweetList so
 * onStartLoading can redeliver it and only reloads when there is none or the content has changed;
 * onReset cancels any load and clears the cache.
 */
package com.ixvaza.pwleagues.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;

public class TwitterAsyncTaskLoader
		extends
			AsyncTaskLoader<List<TwitterAsyncTaskLoader.TwitterResult>> {

	private static final String			TAG	= TwitterAsyncTaskLoader.class
													.getCanonicalName();
	private List<TwitterResult>	tweetList;
	private String				tag;

	/**
	 * Numeric id of the user list passed to getUserListStatuses.
	 */
	private int					list;

	public TwitterAsyncTaskLoader(Context context, String tag, int list) {
		super(context);
		this.tag = tag;
		this.list = list;

	}

	@Override
	public void deliverResult(List<TwitterResult> data) {

		if (isReset()) {

			return;
		}

		this.tweetList = data;

		super.deliverResult(data);
	}

	@Override
	public List<TwitterResult> loadInBackground() {
		List<TwitterResult> array = new ArrayList<TwitterResult>();
		Twitter mTwitter = new TwitterFactory().getInstance();
		try {
			Query query = new Query(tag);
			Paging paging = new Paging();
			// Paging limits only the list statuses, to the first page of 50; the search query is
			// sent without paging.
			paging.setCount(50);
			paging.setPage(1);
			List<Tweet> mentions = mTwitter.search(query).getTweets();
			List<twitter4j.Status> updates = mTwitter.getUserListStatuses(list,
					paging);

			int updateCount = 0;
			int mentionCount = 0;
			int start = 0;
			boolean updatesEnd = false;
			boolean mentionsEnd = false;

			// These flags mark a source as exhausted; an empty source starts out exhausted, so the
			// merge never indexes into it.
			if (updates.size() == 0) {
				updatesEnd = true;
			}
			if (mentions.size() == 0) {
				mentionsEnd = true;
			}

			// Merge search results and list statuses, newest first
			while (start < (updates.size() + mentions.size())) {
				if (updatesEnd) {

					Tweet currentTweet = mentions.get(mentionCount);

					array.add(new TwitterResult(currentTweet.getFromUser(),
							currentTweet.getFromUserName(),
							currentTweet.getText(),
							currentTweet.getProfileImageUrl(),
							currentTweet.getCreatedAt()));

					mentionCount++;

				} else if (mentionsEnd) {

					twitter4j.Status currentUpdate = updates.get(updateCount);
					User currentUser = currentUpdate.getUser();

					// Search results carry the image URL as a string, while list statuses give an
					// object, hence the toString call.
					array.add(new TwitterResult(currentUser.getScreenName(),
							currentUser.getName(), currentUpdate.getText(),
							currentUser.getProfileImageURL().toString(),
							currentUpdate.getCreatedAt()));

					updateCount++;

				} else {

					Tweet currentMention = mentions.get(mentionCount);
					twitter4j.Status currentUpdate = updates.get(updateCount);

					if (currentMention.getCreatedAt().getTime() > currentUpdate
							.getCreatedAt().getTime()) {

						array.add(new TwitterResult(currentMention
								.getFromUser(), currentMention
								.getFromUserName(), currentMention.getText(),
								currentMention.getProfileImageUrl(),
								currentMention.getCreatedAt()));

						mentionCount++;

						if (mentionCount > (mentions.size() - 1)) {
							mentionsEnd = true;
						}

					} else {

						User currentUser = currentUpdate.getUser();

						array.add(new TwitterResult(currentUser
								.getScreenName(), currentUser.getName(),
								currentUpdate.getText(), currentUser
										.getProfileImageURL().toString(),
								currentUpdate.getCreatedAt()));

						updateCount++;

						if (updateCount > (updates.size() - 1)) {
							updatesEnd = true;
						}

					}
				}
				start++;
			}
		} catch (TwitterException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return array;
	}

	/**
	 * Handles a request to start the Loader.
	 */

	@Override
	protected void onStartLoading() {

		if (tweetList != null) {

			// We already have data and the data hasn't changed
			// so let's deliver the same data.
			deliverResult(tweetList);

		}

		if (takeContentChanged() || tweetList == null) {

			// We have no data or data has changed - reload.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {

		// If the request has started, we can try to cancel it.
		cancelLoad();
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Stop the loader and release resources
		onStopLoading();

		tweetList = null;
	}

	/**
	 * Holder for one merged item; both sources are mapped onto screen name, display name, text,
	 * profile image URL and creation date.
	 */
	public class TwitterResult {

		public String	user, userName, text, profileUrl;
		public Date		date;

		TwitterResult(String user, String userName, String text,
				String profileUrl, Date date) {
			this.user = user;
			this.userName = userName;
			this.text = text;
			this.profileUrl = profileUrl;
			this.date = date;
		}

	}

}
