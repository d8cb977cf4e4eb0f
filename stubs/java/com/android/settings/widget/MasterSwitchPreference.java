/* Stand-in for the Settings app's MasterSwitchPreference, a row with a switch (Settings is not served). */
package com.android.settings.widget;

import android.content.Context;

import com.talletia.mifavor.support.v7.preference.Preference;

public class MasterSwitchPreference extends Preference {

    private boolean mChecked;

    public MasterSwitchPreference(Context context) {
        super(context);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
