/*
 * Controls Dolby audio processing's on/off state, profile and version, and tells registered
 * callbacks when a tile should refresh its UI.
 */
package com.android.systemui.statusbar.policy;

import com.android.systemui.Dumpable;

public interface DolbyAudioController extends CallbackController<DolbyAudioController.Callback>, Dumpable {
    void swapDolbyState();
    int getDolbyState();
    void setDolbyProfile(int profile);
    int getDolbyProfile();
    String getDolbyVersion();

    interface Callback {
        void updateDolbyTileUI();
    }
}
