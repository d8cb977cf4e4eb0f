/*
 * Robolectric tests for `DolbyAudioEffect`. Every client built with the same arguments shares one
 * engine state, so a value set through `effect` reads back through `other`. The tests cover
 * per-profile features, range checks, refusal on a mono speaker, a client that numbers profiles
 * from one in the engine, tracking of modified and reset settings, and tuning-device selection.
 */
package com.zalsalin.dax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalsalin.dax.stubs.ShadowDaxEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DolbyAudioEffectTest {

    private final DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
    // A second client of the same engine, as the app, SystemUI and Settings are.
    private final DolbyAudioEffect other = new DolbyAudioEffect(0, 0);

    @Test
    public void onOffAndProfileFeaturesAreSharedByEveryClient() {
        effect.setDsOn(false);
        effect.setDialogEnhancementEnabled(true);
        effect.setDolbyHeadphoneVirtualizerEnabled(true);
        effect.setDolbyVirtualSpeakerVirtualizerEnabled(true);
        // All four values written through `effect` are visible through `other`.
        assertFalse(other.getDsOn());
        assertTrue(other.getDialogEnhancementEnabled());
        assertTrue(other.getDolbyHeadphoneVirtualizerEnabled());
        assertTrue(other.getDolbyVirtualSpeakerVirtualizerEnabled());
        // The features belong to the profile they were set in.
        effect.setProfile(3);
        assertFalse(other.getDialogEnhancementEnabled());
    }

    @Test
    public void speakerVirtualizerIsRefusedOnAMonoSpeaker() {
        // The static setter makes the engine report a mono speaker. The refused call leaves the
        // virtualizer off rather than half set.
        ShadowDaxEngine.setMonoSpeaker(true);
        assertTrue(effect.isMonoSpeaker());
        assertThrows(UnsupportedOperationException.class,
                () -> effect.setDolbyVirtualSpeakerVirtualizerEnabled(true));
        assertFalse(effect.getDolbyVirtualSpeakerVirtualizerEnabled());
    }

    @Test
    public void ieqPresetAndProfileAreRangeChecked() {
        // IEQ presets run from 0 to 3 and profiles from 0 to 6, and the reset's profile argument
        // also rejects -1. A rejected `setProfile(7)` leaves profile 6 in place.
        effect.setIeqPreset(3);
        assertEquals(3, other.getIeqPreset());
        assertThrows(IllegalArgumentException.class, () -> effect.setIeqPreset(4));
        assertThrows(IllegalArgumentException.class, () -> effect.setIeqPreset(-1));
        effect.setProfile(6);
        assertEquals(6, other.getProfile());
        assertThrows(IllegalArgumentException.class, () -> effect.setProfile(7));
        assertThrows(IllegalArgumentException.class, () -> effect.resetProfileSpecificSettings(-1));
        assertEquals(6, other.getProfile());
    }

    @Test
    public void ds1ClientsCountProfilesFromOneInTheEngine() {
        // A third argument of true makes a client that shifts profiles by one. Its profile 6 is
        // stored as 7, which is what the unshifted client `other` reads.
        DolbyAudioEffect ds1 = new DolbyAudioEffect(0, 0, true);
        ds1.setProfile(6);
        assertEquals(6, ds1.getProfile());
        assertEquals(7, other.getProfile());
        ds1.setIeqPreset(2);
        // The modified check and the reset take the shifted numbering. The IEQ change made on the
        // shifted client's profile 6 counts for 6 and not for 5.
        assertTrue(ds1.isProfileSpecificSettingsModified(6));
        assertFalse(ds1.isProfileSpecificSettingsModified(5));
        ds1.resetProfileSpecificSettings(6);
        assertFalse(ds1.isProfileSpecificSettingsModified(6));
        // An engine profile outside 0 to 6 after the shift reads unshifted.
        effect.setProfile(0);
        // Engine profile 0 shifted down would be -1, outside 0 to 6, so the shifted client reports
        // 0.
        assertEquals(0, ds1.getProfile());
    }

    @Test
    public void profileSettingsAreModifiedUntilReset() {
        effect.setProfile(2);
        // A profile starts unmodified. Only the profile that was current when the IEQ preset
        // changed becomes modified, and its reset puts the preset back to 0.
        assertFalse(effect.isProfileSpecificSettingsModified(2));
        effect.setIeqPreset(1);
        assertTrue(effect.isProfileSpecificSettingsModified(2));
        assertFalse(effect.isProfileSpecificSettingsModified(1));
        effect.resetProfileSpecificSettings(2);
        assertFalse(effect.isProfileSpecificSettingsModified(2));
        assertEquals(0, effect.getIeqPreset());
    }

    @Test
    public void universalParametersNeedUniversalMode() {
        int gains = DsParams.GraphicEqualizerBandGains.toInt();
        // All four universal calls throw `UnsupportedOperationException` until universal mode is
        // on.
        assertThrows(UnsupportedOperationException.class, () -> effect.getUniversalParameter(gains));
        assertThrows(UnsupportedOperationException.class, () -> effect.setUniversalParameter(gains, new int[10]));
        assertThrows(UnsupportedOperationException.class, effect::isUniversalSettingsModified);
        assertThrows(UnsupportedOperationException.class, effect::resetUniversalSettings);

        effect.setUniversalMode(true);
        // In universal mode an unknown parameter id such as 99 is rejected for both reads and
        // writes.
        assertThrows(IllegalArgumentException.class, () -> effect.getUniversalParameter(99));
        assertThrows(IllegalArgumentException.class, () -> effect.setUniversalParameter(99, new int[] {1}));
        assertFalse(effect.isUniversalSettingsModified());
        int[] values = {1, -2, 3, -4, 5, -6, 7, -8, 9, -10};
        effect.setUniversalParameter(gains, values);
        effect.setUniversalParameter(DsParams.BassEnable.toInt(), new int[] {1});
        // Band gains come back exactly as written, negatives included. A parameter never written
        // reads `{0}`. A reset by one client clears the modified flag for all of them and returns
        // the ten gains to zero.
        assertArrayEquals(values, other.getUniversalParameter(gains));
        assertArrayEquals(new int[] {1}, other.getUniversalParameter(DsParams.BassEnable.toInt()));
        assertArrayEquals(new int[] {0}, other.getUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt()));
        assertTrue(other.isUniversalSettingsModified());
        other.resetUniversalSettings();
        assertFalse(effect.isUniversalSettingsModified());
        assertArrayEquals(new int[10], effect.getUniversalParameter(gains));
    }

    @Test
    public void tuningDevicesAreListedAndSelected() throws Exception {
        int port = DsTuning.headphone_port.toInt();
        // The headphone port lists three devices with "headphone_port" selected by default. A name
        // outside that list is rejected, and the USB port lists only "usb".
        assertArrayEquals(new String[] {"in_ear", "over_ear", "headphone_port"}, effect.getTuningDevicesList(port));
        assertEquals("headphone_port", effect.getSelectedTuningDevice(port));
        effect.setSelectedTuningDevice(port, "over_ear");
        assertEquals("over_ear", other.getSelectedTuningDevice(port));
        assertThrows(IllegalArgumentException.class, () -> effect.setSelectedTuningDevice(port, "hdmi"));
        assertArrayEquals(new String[] {"usb"}, effect.getTuningDevicesList(DsTuning.usb.toInt()));
    }
}
