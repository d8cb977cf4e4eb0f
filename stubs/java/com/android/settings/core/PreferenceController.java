/*
 * Stand-in for the Settings app's PreferenceController (Settings, the host program, is not served):
 * the base of a controller that Settings asks whether its preference is shown and keeps updated.
 */
package com.android.settings.core;

import android.content.Context;

import com.talletia.mifavor.support.v7.preference.Preference;
import com.talletia.mifavor.support.v7.preference.PreferenceScreen;

public abstract class PreferenceController {

    public PreferenceController(Context context) {
    }

    public abstract boolean isAvailable();

    public abstract String getPreferenceKey();

    /**
     * Does nothing here, while Settings' PreferenceController removes the preference from the
     * screen when isAvailable is false.
     */
    public void displayPreference(PreferenceScreen screen) {
    }

    public void updateState(Preference preference) {
    }

    public boolean handlePreferenceTreeClick(Preference preference) {
        return false;
    }
}
