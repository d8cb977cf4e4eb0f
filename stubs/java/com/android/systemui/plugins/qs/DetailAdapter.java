/* Stand-in for SystemUI's DetailAdapter plugin interface (SystemUI is not served). */
package com.android.systemui.plugins.qs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public interface DetailAdapter {
    CharSequence getTitle();
    Boolean getToggleState();
    View createDetailView(Context context, View convertView, ViewGroup parent);
    Intent getSettingsIntent();
    void setToggleState(boolean state);
    int getMetricsCategory();
}
