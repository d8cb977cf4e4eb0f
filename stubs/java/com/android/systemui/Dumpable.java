/* Stand-in for SystemUI's Dumpable (SystemUI, the host program, is not served). */
package com.android.systemui;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface Dumpable {
    void dump(FileDescriptor fd, PrintWriter pw, String[] args);
}
