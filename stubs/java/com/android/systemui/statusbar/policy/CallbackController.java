/* Stand-in for SystemUI's CallbackController (SystemUI, the host program, is not served). */
package com.android.systemui.statusbar.policy;

public interface CallbackController<T> {
    void addCallback(T listener);
    void removeCallback(T listener);
}
