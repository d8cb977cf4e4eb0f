/* Stand-in for SystemUI's QSTile plugin interface and its tile states (SystemUI is not served). */
package com.android.systemui.plugins.qs;

public interface QSTile {

    abstract class Icon {
    }

    class State {
        public Icon icon;
        public CharSequence label;
        public int state;
        public boolean dualTarget;
        public boolean isClick;
    }

    class BooleanState extends State {
        public boolean value;
    }
}
