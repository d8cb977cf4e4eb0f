/* Stand-in for the Settings app's OnResume lifecycle event (Settings is not served). */
package com.android.settings.core.lifecycle.events;

public interface OnResume {
    void onResume();
}
