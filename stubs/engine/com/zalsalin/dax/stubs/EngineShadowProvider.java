/*
 * Part of the audio engine's stand-in: hands the engine's @Resetter to Robolectric, which resets
 * each shadow provider's state between tests (Robolectric's own processor does this for its
 * shadows; it is not served at this Robolectric's version). The shadow itself is named in
 * robolectric.properties.
 */
package com.zalsalin.dax.stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class EngineShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDaxEngine.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
