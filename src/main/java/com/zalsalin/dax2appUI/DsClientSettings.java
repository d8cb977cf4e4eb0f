/*
 * Shared singleton through which the UI reads and changes audio effect settings. Each method asks
 * the given observer for the current effect object on every call rather than keeping one. When
 * none is available, setters return false or do nothing, while getters report off, null or preset
 * 3. On/off flags for generic parameters travel through one reused one-element array, and the
 * preset methods translate between a UI index and the effect's own preset id.
 */
package com.zalsalin.dax2appUI;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DsParams;

class DsClientSettings {

    static final DsClientSettings INSTANCE = new DsClientSettings();
    /**
     * Scratch buffer shared by every setter; each call overwrites element 0 with 1 or 0 before
     * handing it on, so its contents reflect only the last setter called.
     */
    private int[] mValues = new int[1];

    /**
     * Returns true only when an effect was available and the call was made; false means nothing
     * changed.
     */
    boolean setDialogEnhancerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        audioEffect.setDialogEnhancementEnabled(on);

        return true;
    }

    boolean getDialogEnhancerOn(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.getDialogEnhancementEnabled();
    }

    boolean setHeadphoneVirtualizerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        audioEffect.setDolbyHeadphoneVirtualizerEnabled(on);

        return true;
    }

    boolean getHeadphoneVirtualizerOn(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.getDolbyHeadphoneVirtualizerEnabled();
    }

    boolean setSpeakerVirtualizerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        audioEffect.setDolbyVirtualSpeakerVirtualizerEnabled(on);

        return true;
    }

    boolean getSpeakerVirtualizerOn(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.getDolbyVirtualSpeakerVirtualizerEnabled();
    }

    boolean setGeqOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        audioEffect.setUniversalParameter(DsParams.GraphicEqualizerEnable.toInt(), mValues);

        return true;
    }

    /**
     * The caller's array is passed straight to the effect; with no effect the gains are silently
     * dropped.
     */
    void setGraphicEqualizerBandGains(IDsFragObserver context, int[] gains) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        audioEffect.setUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt(), gains);
    }

    int[] getGraphicEqualizerBandGains(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        // Returns null when no effect is available, so callers must check before indexing.
        return audioEffect == null ? null : audioEffect.getUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt());
    }

    void setVolumeLevellerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        mValues[0] = on ? 1 : 0;
        audioEffect.setUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt(), mValues);
    }

    boolean getVolumeLevellerOn(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        // Reads only element 0 of the parameter array; any nonzero value counts as on.
        return audioEffect != null && audioEffect.getUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt())[0] != 0;
    }

    void setIeqPreset(IDsFragObserver context, int preset) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        // Maps UI index to effect id: 3 becomes -1 then 0, while 0, 1 and 2 become 1, 2 and 3; for
        // example preset 1 gives id 2.
        preset = ((preset == 3) ? -1 : preset) + 1;
        final int ieqId = audioEffect.getIeqPreset();

        // The effect is written only when its current id differs, so choosing the active preset
        // again makes no call.
        if (ieqId != preset)
            audioEffect.setIeqPreset(preset);
    }

    int getIeqPreset(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();
        int presetId = 3;

        if (audioEffect == null)
            return presetId;

        // Inverse of the mapping in setIeqPreset: effect id 0 gives -1, turned into 3 below, and
        // id 2 gives UI index 1. With no effect the default 3 is returned.
        presetId = audioEffect.getIeqPreset() - 1;

        return (presetId == -1) ? 3 : presetId;
    }

    void setBassEnhancerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        mValues[0] = on ? 1 : 0;
        audioEffect.setUniversalParameter(DsParams.BassEnable.toInt(), mValues);
    }

    boolean getBassEnhancerOn(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.getUniversalParameter(DsParams.BassEnable.toInt())[0] != 0;
    }

    /**
     * profileid is passed through unchanged; with no effect nothing counts as modified.
     */
    boolean isProfileSpecificSettingsModified(IDsFragObserver context, int profileid) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.isProfileSpecificSettingsModified(profileid);
    }

    void resetProfileSpecificSettings(IDsFragObserver context, int profileid) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        audioEffect.resetProfileSpecificSettings(profileid);
    }

    boolean isUniversalSettingsModified(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        return audioEffect != null && audioEffect.isUniversalSettingsModified();
    }

    void resetUniversalSettings(IDsFragObserver context) {
        final DolbyAudioEffect audioEffect = context.getDolbyAudioEffect();

        if (audioEffect == null)
            return;

        audioEffect.resetUniversalSettings();
    }
}
