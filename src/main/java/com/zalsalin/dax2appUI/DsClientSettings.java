package com.zalsalin.dax2appUI;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DsParams;

/**
 * Thin wrapper over the observer's DolbyAudioEffect. Every call tolerates a missing effect by
 * returning false, null, 3 or doing nothing.
 */
class DsClientSettings {

    static final DsClientSettings INSTANCE = new DsClientSettings();
    /**
     * Shared one-element buffer for on/off writes; it is overwritten on each call, so calls on
     * INSTANCE must not run concurrently.
     */
    private int[] mValues = new int[1];

    boolean setDialogEnhancerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setDialogEnhancementEnabled(on);

        return true;
    }

    /**
     * False both when the feature is off and when no effect is available.
     */
    boolean getDialogEnhancerOn(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        return mAudioEffect != null && mAudioEffect.getDialogEnhancementEnabled();
    }

    boolean setHeadphoneVirtualizerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setDolbyHeadphoneVirtualizerEnabled(on);

        return true;
    }

    boolean getHeadphoneVirtualizerOn(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        return mAudioEffect != null && mAudioEffect.getDolbyHeadphoneVirtualizerEnabled();
    }

    boolean setSpeakerVirtualizerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setDolbyVirtualSpeakerVirtualizerEnabled(on);

        return true;
    }

    boolean getSpeakerVirtualizerOn(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        return mAudioEffect != null && mAudioEffect.getDolbyVirtualSpeakerVirtualizerEnabled();
    }

    boolean setGeqOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return false;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setUniversalParameter(DsParams.GraphicEqualizerEnable.toInt(), mValues);

        return true;
    }

    /**
     * The gains array is passed as is; its length and range are left to the effect.
     */
    void setGraphicEqualizerBandGains(IDsFragObserver context, int[] gains) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        mAudioEffect.setUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt(), gains);
    }

    int[] getGraphicEqualizerBandGains(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        // Returns null when no effect is available, so callers must check before use.
        return mAudioEffect == null ? null : mAudioEffect.getUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt());
    }

    void setVolumeLevellerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt(), mValues);
    }

    boolean getVolumeLevellerOn(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        // Reads element 0 of the returned array; a null or empty result throws here.
        return mAudioEffect != null && mAudioEffect.getUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt())[0] != 0;
    }

    void setIeqPreset(IDsFragObserver context, int preset) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        // Maps UI index to effect preset id: 3 becomes 0, and 0, 1, 2 become 1, 2, 3. For example,
        // UI 3 gives (-1)+1 = 0.
        preset = ((preset == 3) ? -1 : preset) + 1;
        final int ieqId = mAudioEffect.getIeqPreset();

        // Writes only when the id differs, so reselecting the current preset does not reapply it.
        if (ieqId != preset)
            mAudioEffect.setIeqPreset(preset);
    }

    /**
     * Inverse of setIeqPreset: effect id 0 gives -1, which is shown as UI index 3; ids 1 to 3 give
     * 0 to 2. Without an effect, 3 is returned.
     */
    int getIeqPreset(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();
        int presetId = 3;

        if (mAudioEffect == null)
            return presetId;

        presetId = mAudioEffect.getIeqPreset() - 1;

        return (presetId == -1) ? 3 : presetId;
    }

    void setBassEnhancerOn(IDsFragObserver context, boolean on) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        mValues[0] = on ? 1 : 0;
        mAudioEffect.setUniversalParameter(DsParams.BassEnable.toInt(), mValues);
    }

    boolean getBassEnhancerOn(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        // Same single-element read as the volume leveler getter.
        return mAudioEffect != null && mAudioEffect.getUniversalParameter(DsParams.BassEnable.toInt())[0] != 0;
    }

    boolean isProfileSpecificSettingsModified(IDsFragObserver context, int profileid) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        return mAudioEffect != null && mAudioEffect.isProfileSpecificSettingsModified(profileid);
    }

    void resetProfileSpecificSettings(IDsFragObserver context, int profileid) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        mAudioEffect.resetProfileSpecificSettings(profileid);
    }

    boolean isUniversalSettingsModified(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        return mAudioEffect != null && mAudioEffect.isUniversalSettingsModified();
    }

    void resetUniversalSettings(IDsFragObserver context) {
        final DolbyAudioEffect mAudioEffect = context.getDolbyAudioEffect();

        if (mAudioEffect == null)
            return;

        mAudioEffect.resetUniversalSettings();
    }
}
