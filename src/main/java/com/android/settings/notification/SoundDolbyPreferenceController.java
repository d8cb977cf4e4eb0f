/*
 * Shows an on/off switch for a DolbyAudioEffect, offered only to admin users when the package
 * named in DOLBY_PACKAGE_NAME is installed. The constructor checks for that package once; if
 * found, it creates an AudioTrack and attaches the effect to the track's audio session. Switch
 * changes go to setDsOn, and updateState and onResume read getDsOn back so the switch shows the
 * effect's real state. A click on the row itself starts an external activity instead. onDestroy
 * releases the effect and the track.
 */
package com.android.settings.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.UserManager;
import android.util.Log;

import com.android.settings.core.PreferenceController;
import com.android.settings.core.lifecycle.events.OnDestroy;
import com.android.settings.core.lifecycle.events.OnResume;
import com.android.settings.widget.MasterSwitchPreference;
import com.zalsalin.dax.DolbyAudioEffect;
import com.talletia.mifavor.support.v7.preference.Preference;
import com.talletia.mifavor.support.v7.preference.PreferenceScreen;

public class SoundDolbyPreferenceController extends PreferenceController implements
        OnResume, OnDestroy, Preference.OnPreferenceChangeListener {

    private static final String TAG = "SoundDolby";

    private static final String KEY_SOUND_DOLBY = "sound_dolby";
    private static final String DOLBY_PACKAGE_NAME = "com.zalsalin.dax2appUI";

    private boolean mDaxOn = false;
    private AudioTrack mAT = null;
    private boolean mDsClientConnected = false;
    private DolbyAudioEffect mDolbyAudio = null;
    private Context mContext;
    private MasterSwitchPreference mDolbySwitchPreference;
    /**
     * Set together with mDolbyEnabled by isDolbyEnabled, so the two always hold the same value.
     */
    private boolean mHasDolby;
    private boolean mDolbyEnabled;

    public SoundDolbyPreferenceController(Context context) {
        super(context);

        mContext = context;
        // The package check runs only here, so a package installed or removed later is not seen by
        // this controller instance.
        mDolbyEnabled = isDolbyEnabled();
        if (mDolbyEnabled) {
            // The track only supplies an audio session to attach the Dolby effect to.
            mAT = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STATIC);
            int audioSession = mAT.getAudioSessionId();
            mDolbyAudio = new DolbyAudioEffect(0, audioSession);
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        if (mDolbyEnabled) {
            // The cast requires the screen's entry under KEY_SOUND_DOLBY to be a
            // MasterSwitchPreference; any other type throws ClassCastException here.
            mDolbySwitchPreference = (MasterSwitchPreference) screen.findPreference(KEY_SOUND_DOLBY);
            mDolbySwitchPreference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean dolbyOn = (Boolean) value;
        if (mDolbyAudio != null) {
            try {
                // Failures are printed, and false is returned, so the switch keeps the state the
                // effect has.
                mDolbyAudio.setDsOn(dolbyOn);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // With no effect, true is still returned, so the switch accepts the new value.
        return true;
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        // Only this key is handled; returning false for other keys leaves the click to other
        // handlers.
        if (KEY_SOUND_DOLBY.equals(preference.getKey())) {
            Intent intent = new Intent("com.zalsalin.LAUNCH_DS_APP");
            intent.putExtra("profile", 0);
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        if(mHasDolby){
            updateDolbySettings();
        }
    }

    @Override
    public void onDestroy() {
        // The track and the effect exist only if the package was found at construction.
        if (mDolbyEnabled) {
            // The effect is released before the track whose session it is attached to.
            mDolbyAudio.release();
            mAT.release();
        }
    }

    @Override
    public String getPreferenceKey() {
        return KEY_SOUND_DOLBY;
    }

    @Override
    public boolean isAvailable() {
        final UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        final boolean isAdmin = userManager.isAdminUser();
        // Non-admin users never see the entry, even when the package is installed.
        return isAdmin && mDolbyEnabled;
    }

    @Override
    public void updateState(Preference preference) {
        super.updateState(preference);
        updateDolbySettings();
    }

    private boolean isDolbyEnabled() {
        mHasDolby = isInstallPackage(mContext, DOLBY_PACKAGE_NAME);
        return mHasDolby;
    }

    /**
     * Returns true only when getPackageInfo succeeds. A missing package throws
     * NameNotFoundException, which is logged at info level and yields false.
     */
    public static boolean isInstallPackage(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        boolean bPkgExist = false;
        try {
            pm.getPackageInfo(pkgName, 0);
            bPkgExist = true;
        } catch (PackageManager.NameNotFoundException e){
            Log.i(TAG, "NameNotFoundException e=" + e);
        }
        return bPkgExist;
    }

    private void updateDolbySettings() {
        // The switch is set from the effect's current state rather than from the last value the
        // user chose.
        mDolbySwitchPreference.setChecked(mDolbyAudio.getDsOn());
    }
}
