/*
 * Plays Settings' sound entry against a bare Activity: the controller's preference is keyed and
 * placed on a screen, shown, switched off and then on, tapped, and the controller destroyed. A
 * DolbyAudioEffect on session 0 is read after each step to show the engine's on state beside the
 * switch.
 */
package com.zalsalin.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.settings.notification.SoundDolbyPreferenceController;
import com.android.settings.widget.MasterSwitchPreference;
import com.talletia.mifavor.support.v7.preference.PreferenceScreen;
import com.zalsalin.dax.DolbyAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings' part for the sound entry: the screen, the switch turned off and on, a tap on the row,
 * the screen closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {

    @Test
    public void run() {
        Activity settings = Robolectric.setupActivity(Activity.class);
        DolbyAudioEffect engine = new DolbyAudioEffect(0, 0);
        SoundDolbyPreferenceController controller = new SoundDolbyPreferenceController(settings);
        MasterSwitchPreference preference = new MasterSwitchPreference(settings);
        preference.setKey(controller.getPreferenceKey());
        PreferenceScreen screen = new PreferenceScreen();
        screen.addPreference(preference);

        System.out.println("isAvailable " + controller.isAvailable());
        controller.displayPreference(screen);
        controller.updateState(preference);
        System.out.println("switch " + preference.isChecked() + ", engine on " + engine.getDsOn());
        for (boolean on : new boolean[] {false, true}) {
            // As a preference does for a user's toggle, the new value goes to the change listener
            // first and is applied only when accepted, so a refused change leaves the switch as it
            // was.
            if (preference.callChangeListener(on)) {
                preference.setChecked(on);
            }
            System.out.println("switched to " + on + ": switch " + preference.isChecked()
                    + ", engine on " + engine.getDsOn());
        }
        controller.handlePreferenceTreeClick(preference);
        // Prints the intent the tap started, or null if none.
        System.out.println("tap started " + shadowOf(settings).getNextStartedActivity());
        controller.onDestroy();
    }
}
