package com.zalsalin.dax2appUI;

import com.zalsalin.dax.DolbyAudioEffect;

/**
 * What the fragments ask of their host activity.
 */
public interface IDsFragObserver {

    /**
     * The effect that the fragments read and change; null where there is none.
     */
    DolbyAudioEffect getDolbyAudioEffect();

    /**
     * MainActivity answers from its effect.
     */
    boolean isMonoSpeaker();

    /**
     * Called after the profile's settings were reset, so that its panel shows them again.
     */
    void resetProfile(int profile);
}
