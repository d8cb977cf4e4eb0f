/*
 * Robolectric tests for `DolbyNativeService`. Between `init` and `release` it turns engine changes
 * into "dolby_dap_params_update" broadcasts carrying an "event name" and an "Integer Value" extra.
 * A receiver registered before each test records every broadcast as a "name=value" string in
 * `events`, and the main looper is drained before they are read.
 */
package com.talletia.adapt.dolby_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DsParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DolbyNativeServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DolbyNativeService service = new DolbyNativeService();
    private final DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A broadcast without the integer extra records -1.
                events.add(intent.getStringExtra("event name") + "=" + intent.getIntExtra("Integer Value", -1));
            }
        }, new IntentFilter("dolby_dap_params_update"));
    }

    @After
    public void stop() {
        // The service is released after every test. The first test releases it twice, so a second
        // `release` does not throw.
        service.release();
    }

    private List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void eachEngineChangeIsBroadcastOnceUntilRelease() {
        effect.setProfile(1);
        // Before `init`, engine changes broadcast nothing.
        assertEquals(List.of(), received());
        service.init(context);
        effect.setProfile(4);
        assertEquals(List.of("profile_change=4"), received());
        service.release();
        effect.setProfile(2);
        // After `release` no further events arrive, and the earlier one is not repeated.
        assertEquals(List.of("profile_change=4"), received());
    }

    @Test
    public void eventsAreNamedByTheirParameter() {
        service.init(context);
        // Each call maps to one event: on/off gives "ds_state_change" with 0 for off. The IEQ
        // preset gives "profile_setting_change" with the preset, 2. Dialog enhancement gives the
        // same name with 1 for enabled. The profile reset gives "reset_profile_setting" with the
        // profile, 3.
        effect.setDsOn(false);
        effect.setIeqPreset(2);
        effect.setDialogEnhancementEnabled(true);
        effect.resetProfileSpecificSettings(3);
        // Universal mode itself is not reported.
        effect.setUniversalMode(true);
        // Both universal events carry 0, whatever the values written.
        effect.setUniversalParameter(DsParams.BassEnable.toInt(), new int[] {1});
        effect.resetUniversalSettings();
        assertEquals(List.of("ds_state_change=0", "profile_setting_change=2", "profile_setting_change=1",
                "reset_profile_setting=3", "universal_setting_change=0", "reset_universal_setting=0"), received());
    }
}
