/* Stand-in for the Settings app's OnDestroy lifecycle event (Settings is not served). */
package com.android.settings.core.lifecycle.events;

public interface OnDestroy {
    void onDestroy();
}
