/* Stand-in for SystemUI's ActivityStarter plugin interface (SystemUI is not served). */
package com.android.systemui.plugins;

import android.content.Intent;

public interface ActivityStarter {
    void postStartActivityDismissingKeyguard(Intent intent, int delay);
}
