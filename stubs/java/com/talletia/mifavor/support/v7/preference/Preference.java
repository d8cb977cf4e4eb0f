/* Stand-in for the preference library that Settings builds on (a vendor's library, not served). */
package com.talletia.mifavor.support.v7.preference;

import android.content.Context;

public class Preference {

    private String mKey;
    private OnPreferenceChangeListener mOnChangeListener;

    public Preference(Context context) {
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        mOnChangeListener = listener;
    }

    /** What the preference does when its user changes it: the listener may refuse the value. */
    public boolean callChangeListener(Object newValue) {
        return mOnChangeListener == null || mOnChangeListener.onPreferenceChange(this, newValue);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }
}
