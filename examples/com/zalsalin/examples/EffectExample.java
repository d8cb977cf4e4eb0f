/*
 * Attaches the effect to the session of a static AudioTrack that is never played, then sets a
 * profile, an IEQ preset and dialog enhancement and prints them back, tries preset 5 inside a
 * catch, writes the graphic equalizer's gains in universal mode and selects a headphone tuning by
 * port.
 */
package com.zalsalin.examples;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DsParams;
import com.zalsalin.dax.DsTuning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The effect API as an app uses it: an effect on an AudioTrack's session, values set and read back. */
@RunWith(RobolectricTestRunner.class)
public class EffectExample {

    @Test
    public void run() throws Exception {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STATIC);
        DolbyAudioEffect effect = new DolbyAudioEffect(0, track.getAudioSessionId());
        System.out.println("version " + effect.getDsVersion() + ", on " + effect.getDsOn());

        effect.setProfile(5);
        effect.setIeqPreset(2);
        effect.setDialogEnhancementEnabled(true);
        System.out.println("profile " + effect.getProfile() + ", IEQ preset " + effect.getIeqPreset()
                + ", dialog enhancement " + effect.getDialogEnhancementEnabled()
                + ", modified " + effect.isProfileSpecificSettingsModified(5));
        try {
            // If this call throws IllegalArgumentException, the printed preset shows what the
            // effect holds after the refusal.
            effect.setIeqPreset(5);
        } catch (IllegalArgumentException e) {
            System.out.println("IEQ preset 5 refused; preset stays " + effect.getIeqPreset());
        }

        // Universal mode goes on first; MainActivity's note says the effect refuses universal
        // settings while it is off.
        effect.setUniversalMode(true);
        // Ten values, one per band, the length kParamToLen records for this parameter.
        effect.setUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt(),
                new int[] {6, 4, 2, 0, -2, -4, -2, 0, 2, 4});
        System.out.println("equalizer gains " + Arrays.toString(
                effect.getUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt())));

        int port = DsTuning.headphone_port.toInt();
        effect.setSelectedTuningDevice(port, "in_ear");
        System.out.println("headphone tunings " + Arrays.toString(effect.getTuningDevicesList(port))
                + ", selected " + effect.getSelectedTuningDevice(port));
        // The effect is released before the track whose session it uses.
        effect.release();
        track.release();
    }
}
