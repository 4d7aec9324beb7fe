/*
 * Shows a cancelable network-error alert with two actions. Reload asks the hosting
 * BaseMenuActivity to refresh and then closes the alert. The settings button opens the wireless
 * settings screen and leaves the alert up, so the user can come back and reload.
 */
package com.ixvaza.pwleagues.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.widget.CustomAlertBuilder;
import com.ixvaza.spainleague.R;

public class ErrorFragmentDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();	
		
		CustomAlertBuilder builder = CustomAlertBuilder.createCompatibleInstance(context, R.style.Theme_PwLeagues_Alert);
			
		// Declared final so the show listener below can read the button from the built dialog.
		final AlertDialog d;				
		builder.setTitle(R.string.network_error_title)
			   .setMessage(R.string.network_error_message)
		       .setCancelable(true)
		       .setPositiveButton(R.string.network_settings, null)
		       .setNegativeButton(R.string.reload, new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		                // Hosts that are not a BaseMenuActivity get no refresh, but the alert
		                // still closes.
		                if (context instanceof BaseMenuActivity) {
		                	((BaseMenuActivity)context).doRefresh();
		                }
		           }
		       });
		d = builder.create();

		// The positive button opens the wireless settings without closing the dialog
		d.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
		        // getButton only returns the button after the dialog has been created, which is
		        // why this runs in onShow rather than right after create().
		        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
		            @Override
					public void onClick(View view) {
		                Intent i = new Intent("android.settings.WIRELESS_SETTINGS");
		                i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		                context.startActivity(i);
		            }
		        });

			}
		});		
		
		return d;     
	}
}
