/*
 * Shows a rate prompt with three buttons. Each button writes a different number under rate_counter
 * in the PWL_DEFAULT cache and then closes the dialog: cancel writes -1, vote writes 100 and later
 * writes 0. Vote also opens the app's store page by package name.
 */
package com.ixvaza.pwleagues.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;
import com.ixvaza.spainleague.R;

public class RateFragmentDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();	
		
		CustomAlertBuilder builder = CustomAlertBuilder.createCompatibleInstance(context, R.style.Theme_PwLeagues_Alert);
			
		builder.setView(createCustomView(context))
		       .setTitle(R.string.rate_liga)
		       .setCancelable(true);
		
		return builder.create();     
	}

	private View createCustomView(final Context context) {
		View v = View.inflate(context, R.layout.dialog_remember_rate, null);
		Button btnCancel = (Button)v.findViewById(R.id.btn_cancel);
		// Alpha runs from 0 to 255, so 50 leaves the cancel button's background mostly
		// transparent.
		btnCancel.getBackground().setAlpha(50);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 is stored when the prompt is declined.
				Cache.setValue(context, "rate_counter", -1, "PWL_DEFAULT");
				RateFragmentDialog.this.dismiss();
			}
		});
		
		Button btnVote = (Button)v.findViewById(R.id.btn_ok);
		btnVote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The store URI is built from the running app's package name, so it matches
				// whichever app build shows the dialog.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getApplicationInfo().packageName));
				// NO_HISTORY keeps the store activity out of the back stack once the user leaves
				// it.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
				// The value is written after the store launch, so it is stored only if
				// startActivity returns normally.
				Cache.setValue(context, "rate_counter", 100, "PWL_DEFAULT");
				RateFragmentDialog.this.dismiss();
			}
		});
		
		Button btnLater = (Button)v.findViewById(R.id.btn_later);
		btnLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Later stores 0.
				Cache.setValue(context, "rate_counter", 0, "PWL_DEFAULT");
				RateFragmentDialog.this.dismiss();
			}
		});
		
		return v;
	}	
}
