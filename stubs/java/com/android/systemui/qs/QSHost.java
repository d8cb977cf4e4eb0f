/* Stand-in for SystemUI's QSHost, the quick-settings panel that holds the tiles (SystemUI is not served). */
package com.android.systemui.qs;

import android.content.Context;

public interface QSHost {
    Context getContext();
}
