package com.zalsalin.dax2appUI;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalsalin.dax.DolbyAudioEffect;

/**
 * The app's application: the product version, the profile names and the IEQ cell width that every
 * screen shares.
 */
public class DAXApplication extends Application {

    /**
     * Set only in onCreate, so it is null before the application is created.
     */
    private static DAXApplication sInstance;
    private String mProductVersion;

    public static DAXApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * The engine's version string, read once; "DS1" versions use the DS1 profile set.
     */
    public String getProductVersion() {
        // A temporary effect on session 0 is opened just to read the version, then released. A
        // null version is read again on the next call.
        if (mProductVersion == null) {
            DolbyAudioEffect dolbyAudio = new DolbyAudioEffect(0, 0);
            mProductVersion = dolbyAudio.getDsVersion();
            dolbyAudio.release();
        }
        return mProductVersion;
    }

    /**
     * The six profile names, in the product's order.
     */
    public String[] getProfileNames() {
        // A version shorter than three characters makes substring throw.
        if (getProductVersion().substring(0, 3).equals("DS1"))
            return getResources().getStringArray(R.array.profile_names_ds1);
        return getResources().getStringArray(R.array.profile_names);
    }

    /**
     * Width in pixels of one IEQ cell: the three presets and the Off cell share the screen's width,
     * less the margins at both sides and the three spacings between them.
     */
    public float getIeqViewWidth() {
        Resources res = getResources();
        int width = res.getDisplayMetrics().widthPixels
                - 2 * res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
                - 3 * res.getDimensionPixelOffset(R.dimen.ieq_horizontal_spacing_normal);
        // Worked example: width 1080, margin 16, spacing 8 gives 1080 - 32 - 24 = 1024, so each
        // cell is 256. Float division keeps any fraction.
        return width / 4f;
    }

    /**
     * Pins the font scale to 1, so the system's font size does not break the layouts inflated next.
     */
    public void changeScaleFont() {
        Resources res = getResources();
        Configuration configuration = res.getConfiguration();
        // The configuration is updated only when the scale differs from 1.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }
}
