/*
 * Shows a follow-us dialog built from an inflated layout with two buttons. Each button opens a
 * social page URL from PWLUrlHelper through a view intent, then records a social event in
 * analytics under the follow-us tag.
 */
package com.ixvaza.pwleagues.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;
import com.ixvaza.spainleague.R;

public class FollowusFragmentDialog extends DialogFragment {
	/**
	 * Passed as the target argument of both trackSocial calls, so the Facebook and Twitter events
	 * are grouped under one tag.
	 */
	private static final String FOLLOW_US_GA_TAG = "followus";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();	
		
		CustomAlertBuilder builder = CustomAlertBuilder.createCompatibleInstance(context, R.style.Theme_PwLeagues_Alert);
			
		builder.setView(createCustomView(context))
			   .setTitle(R.string.dialog_followus_title)
		       .setCancelable(true);
		
		return builder.create();     
	}

	/**
	 * The buttons only forward to the protected click methods, so a subclass can change what each
	 * one does without touching the layout wiring.
	 */
	private View createCustomView(final Context context) {
		View v = View.inflate(context, R.layout.dialog_followus, null);
		View btnTwitter = v.findViewById(R.id.dialog_followus_btn_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTwitterClick();
			}
		});
				
		View btnFacebook = v.findViewById(R.id.dialog_followus_btn_facebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFacebookClick();
			}
		});

		return v;
	}
	
	protected void onFacebookClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The helper is created on each click from the current activity, so getActivity() must be
		// non-null when the button is pressed.
		PWLUrlHelper urlHelper = new PWLUrlHelper(getActivity());

		Uri uri = Uri.parse(urlHelper.buildFollowusOnFacebookUrl());

		intent.setData(uri);
		// Tracking runs after the launch, so the event is recorded only if startActivity returns
		// normally.
		getActivity().startActivity(intent);

		GoogleAnalyticsHelper.trackSocial(getActivity(), "facebook", FOLLOW_US_GA_TAG);
	}
	
	protected void onTwitterClick() {
		// Same steps as the Facebook handler with the Twitter URL; the dialog stays open after the
		// page is launched.
		PWLUrlHelper urlHelper = new PWLUrlHelper(getActivity());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(urlHelper.buildFollowusOnTwitterUrl());
        intent.setData(uri);
        getActivity().startActivity(intent);
        
        GoogleAnalyticsHelper.trackSocial(getActivity(), "twitter", FOLLOW_US_GA_TAG);
	}	
}
