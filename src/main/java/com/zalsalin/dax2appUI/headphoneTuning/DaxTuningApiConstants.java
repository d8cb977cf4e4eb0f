/*
 * Caches the headphone port's default tuning name and its integer id for the tuning page.
 */
package com.zalsalin.dax2appUI.headphoneTuning;

import com.zalsalin.dax.DsTuning;

class DaxTuningApiConstants {
    static final String DEFAULT_NAME = DsTuning.headphone_port.defaultName();
    static final int DEFAULT_HEADPHONE_PORT = DsTuning.headphone_port.toInt();
}
