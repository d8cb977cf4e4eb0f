/*
 * Wraps a DolbyAudioEffect attached to the session of a private AudioTrack, and exposes its on/off
 * state, profile and version. Each getter and setter checks for a missing effect and catches every
 * exception, so getters return fallback values and setters do nothing. Callbacks are notified
 * after a local toggle, and also when a broadcast reports a state or profile change, so the tile
 * refreshes for changes made outside this class.
 */
package com.android.systemui.statusbar.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalsalin.dax.DolbyAudioEffect;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class DolbyAudioControllerImpl implements DolbyAudioController {

    private Context mContext;
    private DolbyAudioEffect mDolbyAudio = null;
    private AudioTrack mAT = null;

    private final ArrayList<Callback> mCallbacks = new ArrayList<>();

    public DolbyAudioControllerImpl(Context context) {
        mContext = context;

        // The track uses 48000 Hz stereo 16-bit PCM with the minimum buffer size, and this class
        // reads only its audio session id from it.
        mAT = new AudioTrack(
                  AudioManager.STREAM_MUSIC, 48000,
                  AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                  AudioTrack.getMinBufferSize(48000,
                      AudioFormat.CHANNEL_OUT_STEREO,
                      AudioFormat.ENCODING_PCM_16BIT),
                  AudioTrack.MODE_STATIC);
        int audioSession  = mAT.getAudioSessionId();
        // Priority 0 is normal priority, and passing a real session instead of 0 avoids the
        // deprecated global output mix.
        mDolbyAudio = new DolbyAudioEffect(0, audioSession);

        // register broadcast receiver to listen to update events
        IntentFilter filter = new IntentFilter();
        filter.addAction("dolby_dap_params_update");
        // mIntentReceiver is set by a field initializer, so it is already non-null when the
        // constructor body registers it.
        mContext.registerReceiver(mIntentReceiver, filter);
    }

    public void swapDolbyState () {
        if (mDolbyAudio != null) {
            try {
                // Reads the current state and writes its inverse; if either call throws, no
                // callback is notified.
                boolean state = !mDolbyAudio.getDsOn();
                mDolbyAudio.setDsOn(state);
                for (Callback callback : mCallbacks) {
                    callback.updateDolbyTileUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getDolbyState() {
        // 1 means on and 0 means off; 2 is returned when there is no effect or the query throws.
        int state = 2;
        if (mDolbyAudio != null) {
            try {
                state = mDolbyAudio.getDsOn() ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    public void setDolbyProfile(int profile) {
        if (mDolbyAudio != null) {
            try {
                String sub = mDolbyAudio.getDsVersion().substring(0,3);
                // For a version starting with "DS1", the index is shifted up by one (profile 2 is
                // sent as 3), and getDolbyProfile undoes this shift. A version shorter than three
                // characters throws, and the exception is swallowed.
                if (sub.equals("DS1"))
                    mDolbyAudio.setProfile(profile+1);
                else
                    mDolbyAudio.setProfile(profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getDolbyProfile() {
        // -1 means unavailable: there is no effect, or the version or profile query threw.
        int idx = -1;
        if (mDolbyAudio != null) {
            try {
                String sub = mDolbyAudio.getDsVersion().substring(0,3);
                if (sub.equals("DS1"))
                    idx = mDolbyAudio.getProfile()-1;
                else
                    idx = mDolbyAudio.getProfile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return idx;
    }

    public String getDolbyVersion() {
        // Returned when the effect is missing or the version query throws.
        String version = "DAX2";
        if (mDolbyAudio != null) {
            try {
                version = mDolbyAudio.getDsVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    @Override
    public void addCallback(Callback listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void removeCallback(Callback listener) {
        if (listener != null) {
            mCallbacks.remove(listener);
        }
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dolby_dap_params_update")) {
                // A broadcast without the "event name" extra is ignored, and only state and
                // profile changes trigger a refresh.
                String event = intent.getStringExtra("event name");
                if (event == null) {
                    return;
                }
                switch (event) {
                    case "ds_state_change" :
                    case "profile_change" : {
                        for (Callback callback : mCallbacks) {
                            callback.updateDolbyTileUI();
                        }
                        break;
                    }
                    default :
                        break;
                }
            }
        }
    };

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Values are read through the public getters, so the fallbacks 2, -1 and "DAX2" appear
        // when the effect is unavailable.
        pw.println("DolbyAudioController state:");
        pw.print("  Dax state=");
        pw.println(getDolbyState());
        pw.print("  Dax profile=");
        pw.println(getDolbyProfile());
        pw.print("  Dax version=");
        pw.println(getDolbyVersion());
    }
}
