/*
 * Robolectric tests for the Settings controller behind the "sound_dolby" switch. Availability
 * needs both an admin user and the package "com.zalsalin.dax2appUI" to be installed. The switch
 * mirrors and sets the engine's on/off state, and a tap on it starts the app. The test's own
 * `engine` client reads and changes the same state that the controller's effect uses, so each side
 * sees the other's writes.
 */
package com.android.settings.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.android.settings.widget.MasterSwitchPreference;
import com.talletia.mifavor.support.v7.preference.Preference;
import com.talletia.mifavor.support.v7.preference.PreferenceScreen;
import com.zalsalin.dax.DolbyAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundDolbyPreferenceControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A second client of the engine. Writes made through the controller show up here, and
     * `setDsOn` here is what `onResume` later picks up.
     */
    private final DolbyAudioEffect engine = new DolbyAudioEffect(0, 0);

    @Test
    public void shownToTheAdminWhenTheAppIsInstalled() {
        // With the default admin user and the package present the controller is available. Each
        // condition is then removed in turn.
        assertTrue(new SoundDolbyPreferenceController(context).isAvailable());
        shadowOf(context.getSystemService(UserManager.class)).setIsAdminUser(false);
        assertFalse(new SoundDolbyPreferenceController(context).isAvailable());
        // Admin is restored before the package is removed, so the last assertion checks only the
        // package condition.
        shadowOf(context.getSystemService(UserManager.class)).setIsAdminUser(true);
        shadowOf(context.getPackageManager()).removePackage("com.zalsalin.dax2appUI");
        assertFalse(new SoundDolbyPreferenceController(context).isAvailable());
    }

    @Test
    public void theSwitchFollowsAndDrivesProcessingAndATapOpensTheApp() {
        // Settings makes its controllers with its own activity.
        Activity settings = Robolectric.setupActivity(Activity.class);
        // Built on a real activity rather than the application, so the intent started by the tap
        // is recorded on this activity's shadow at the `getNextStartedActivity` call.
        SoundDolbyPreferenceController controller = new SoundDolbyPreferenceController(settings);
        MasterSwitchPreference dolby = new MasterSwitchPreference(context);
        dolby.setKey("sound_dolby");
        PreferenceScreen screen = new PreferenceScreen();
        screen.addPreference(dolby);
        // `displayPreference` looks the switch up on the screen by its key. `updateState` then
        // copies the engine's on state, which starts true, into it.
        controller.displayPreference(screen);
        controller.updateState(dolby);
        assertTrue(dolby.isChecked());

        // `callChangeListener` returns true when the controller accepts the change, and the false
        // value reaches the engine at once.
        assertTrue(dolby.callChangeListener(false));
        assertFalse(engine.getDsOn());
        engine.setDsOn(true);
        // `onResume` re-reads the engine, so a change made by another client is reflected without
        // a click.
        controller.onResume();
        assertTrue(dolby.isChecked());

        Preference other = new Preference(context);
        other.setKey("other");
        // Only the controller's own key is handled. Any other key returns false and is left to the
        // rest of the screen.
        assertFalse(controller.handlePreferenceTreeClick(other));
        assertTrue(controller.handlePreferenceTreeClick(dolby));
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.zalsalin.LAUNCH_DS_APP", started.getAction());

        // Closing the screen releases the controller's effect, which then answers no more.
        controller.onDestroy();
        assertThrows(IllegalStateException.class, controller::onResume);
    }
}
