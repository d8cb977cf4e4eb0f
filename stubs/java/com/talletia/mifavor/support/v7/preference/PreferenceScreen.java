/* Stand-in for the preference library's PreferenceScreen (a vendor's library, not served). */
package com.talletia.mifavor.support.v7.preference;

import java.util.ArrayList;
import java.util.List;

public class PreferenceScreen {

    private final List<Preference> mPreferences = new ArrayList<>();

    public void addPreference(Preference preference) {
        mPreferences.add(preference);
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : mPreferences) {
            if (key.equals(preference.getKey())) {
                return preference;
            }
        }
        return null;
    }
}
