/*
 * Shows the settings screen backed by the PWL_SETTINGS preferences file. A logging entry opens
 * LoggingActivity, and a checkbox registers or unregisters the device with GCM.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.android.gcm.GCMRegistrar;
import com.ixvaza.spainleague.R;

/**
 * Settings Activity
 * 
 * Displays the different options for the settings as well as it handles the
 * user click to access them
 * 
 */
public class SettingsActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Name of the file where the application
        // stores the custom settings
        getPreferenceManager().setSharedPreferencesName("PWL_SETTINGS");
        addPreferencesFromResource(R.xml.settings);
        Preference gaPreference = findPreference("pwl_ga_log");
        findPreference("pwl_custom");
        CheckBoxPreference cbp = (CheckBoxPreference) findPreference("pwl_gcm_status");

        // The push checkbox reflects the real GCM state: it is checked when GCMRegistrar holds a
        // registration id other than "".
        cbp.setChecked(!GCMRegistrar.getRegistrationId(this).equals(""));

        // The logging entry only navigates; returning true in the listener marks the click as
        // handled.
        gaPreference.setOnPreferenceClickListener(onLoggingClick);
        cbp.setOnPreferenceChangeListener(this);

    }

    // GA Preference click listener
    public Preference.OnPreferenceClickListener onLoggingClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(SettingsActivity.this,
                    LoggingActivity.class);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Android calls this before the checkbox is toggled, so isChecked still reports the old
        // state: an unchecked box means the user is turning push on. Returning true lets the new
        // value be stored.
        if (!((CheckBoxPreference) preference).isChecked()) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            GCMRegistrar.unregister(this);
        }
        return true;
    }

}
