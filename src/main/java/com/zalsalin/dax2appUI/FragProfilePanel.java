/*
 * Shows one audio-effect profile as a page: its icon, name and description, and for music and
 * custom profiles the IEQ preset grid, the dialog-enhancer and surround-virtualizer switches and a
 * reset button. The profile index comes from newInstance and selects a row in the icon and name
 * tables. A product version starting with "DS1" switches to a different index-to-profile mapping.
 * Settings are read and written through DsClientSettings.INSTANCE, passing the host activity,
 * which must implement IDsFragObserver, and the EqualizerAdapter reports preset picks back through
 * onPresetChanged. A broadcast receiver registered in onAttach tracks wired, USB and Bluetooth
 * A2DP output in shared flags, which getVirtualizer and setEnabled turn into the virtualizer
 * switch's checked and enabled state.
 */
package com.zalsalin.dax2appUI;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsalin.dax.DolbyAudioEffect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Each instance serves one profile page and is the listener for its own switches, its buttons and
 * the preset adapter it creates.
 */
public class FragProfilePanel extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, EqualizerAdapter.IPresetListener {

    /**
     * Created in onCreateView only where the IEQ grid is built, so it stays null for pages without
     * a grid.
     */
    private EqualizerAdapter mEqualizerAdapter;
    /**
     * Taken from the host in onAttach; onClick, updateProfilePanel and onProfileSettingsChanged do
     * nothing while it is null.
     */
    private DolbyAudioEffect mDolbyAudio;
    /**
     * Four labels indexed by IEQ preset value 0 to 3, where index 3 is the off entry; any stored
     * preset outside 0 to 3 throws when used as an index here.
     */
    private String[] mIeqName;
    /**
     * Names from the application, indexed by the same profile number as the icon tables.
     */
    private String[] mProfileNames;
    /**
     * Only its first three characters are compared, against "DS1", and substring(0, 3) requires at
     * least three characters.
     */
    private String mProductVersion;
    /**
     * Static, so every instance shares it and each onCreate replaces it; it is built through
     * reflection rather than taken from a Context.
     */
    private static AudioManager mAudioManager;
    /**
     * Assigned only after mdeSwitch in both layout paths, so a non-null msvSwitch implies
     * mdeSwitch is set too, which the receiver relies on when it calls mdeSwitch.isEnabled().
     */
    private Switch msvSwitch;
    private Switch mdeSwitch;
    /**
     * Set when A2DP connects while a wired headset is plugged, so USB events keep that headset
     * inactive; cleared by an A2DP disconnect, Bluetooth turning off, or any new plug event.
     */
    private boolean mHeadset_disabled = false;
    /**
     * Profile index for this page, set from the arguments in onCreate and -1 before that.
     */
    public int mNum = -1;
    private IDsFragObserver mFObserver;
    /**
     * Cached IEQ preset pushed to the adapter by onProfileSettingsChanged; starts at 3, the off
     * index.
     */
    private int mIeqSelected = 3;
    private Context mContext;
    /**
     * The "state" extra of the last headset-plug broadcast, forced to 0 when the routed device is
     * not exactly a wired headset or headphone.
     */
    private int mHeadset_plug = 0;
    /**
     * True from a USB attach that carries an audio-class interface until the next USB detach of
     * any device.
     */
    private boolean mUsbHeadset_plugged = false;
    /**
     * Chooses the headphone rather than the speaker virtualizer setting, and keeps the switch
     * usable even with mono speakers.
     */
    private boolean mHeadset_active = false;
    /**
     * While true, setEnabled disables and unchecks the virtualizer switch and onCheckedChanged
     * refuses to turn it on.
     */
    private boolean mA2dp_active = false;
    /**
     * May also hold BluetoothAdapter.STATE_OFF after the adapter turns off; getVirtualizer only
     * checks for STATE_CONNECTED, so any other value counts as not connected.
     */
    private  int mA2dpConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Compared for equality with the getDevicesForStream result, so a stream routed to several
     * devices at once matches neither value.
     */
    private static int DEVICE_OUT_WIRED_HEADSET = 0x4;
    private static int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
    /**
     * If the lookup fails this stays null, each invoke then throws, the callers catch it and keep
     * their default mask of DEVICE_OUT_WIRED_HEADSET.
     */
    private static Method methodGetDevicesForStream;


    /**
     * Icon order when the version does not start with "DS1": 0 dynamic, 1 movie, 2 music, 3 game,
     * 4 voice, 5 custom, matching the music index 2 and custom index 5 tested below.
     */
    private int[] profileImgId_dax2 = {
            R.drawable.ic_dynamic_profile_panel,
            R.drawable.ic_movie_profile_panel,
            R.drawable.ic_music_profile_panel,
            R.drawable.ic_game_profile_panel,
            R.drawable.ic_voice_profile_panel,
            R.drawable.ic_custom_profile_panel
    };

    /**
     * Icon order for "DS1": 0 movie, 1 music, 2 game, 3 voice, 4 and 5 custom. Both tables must
     * stay aligned with the music and custom index checks in onCreateView, updateProfilePanel and
     * onProfileSettingsChanged.
     */
    private int[] profileImgId_ds1 = {
            R.drawable.ic_movie_profile_panel,
            R.drawable.ic_music_profile_panel,
            R.drawable.ic_game_profile_panel,
            R.drawable.ic_voice_profile_panel,
            R.drawable.ic_custom1_profile_panel,
            R.drawable.ic_custom2_profile_panel
    };

    /**
     * Stores the new state for the current output: the headphone setting when a headset is active,
     * otherwise the speaker setting, except that with mono speakers and no headset nothing is
     * stored.
     */
    private void setVirtualizer( boolean newVirtState )
    {

        DsClientSettings virtSettings = DsClientSettings.INSTANCE;
        boolean monoSpeakers = mFObserver.isMonoSpeaker();

        // Re-enables the switch only in the cases where a value is stored; A2DP is not checked
        // here, because onCheckedChanged blocks that case before calling this method.
        if( mHeadset_active || !monoSpeakers)
        {
            if (msvSwitch != null) {
                msvSwitch.setEnabled(true);
            }
        }
        if( mHeadset_active )
        {
            virtSettings.setHeadphoneVirtualizerOn(mFObserver, newVirtState);
        }
        else if( !monoSpeakers )
        {
            virtSettings.setSpeakerVirtualizerOn(mFObserver, newVirtState);
        }
    }

    // Method to obtain the state of the virtualizer switch
    private boolean getVirtualizer()
    {
        // A headset is checked first, so its stored headphone value is shown whenever
        // mHeadset_active is true, whatever mA2dpConnectionState holds.
        boolean virtState = false;
        DsClientSettings virtSettings = DsClientSettings.INSTANCE;
        boolean monoSpeakers = mFObserver.isMonoSpeaker();

        if( mHeadset_active )
        {
            virtState = virtSettings.getHeadphoneVirtualizerOn(mFObserver);
        }
        else
        {
            // With A2DP connected or mono speakers the switch reads off without touching the
            // stored speaker value, which comes back once that case ends.
            if(mA2dpConnectionState == BluetoothProfile.STATE_CONNECTED)
            {
                virtState = false;
            }
            else
            {
                if( monoSpeakers )
                {
                    virtState = false;
                }
                else
                {
                    virtState = virtSettings.getSpeakerVirtualizerOn(mFObserver);
                }
            }
        }

        return virtState;
    }

    //Enable or disable the virtualizer switch
    public void setEnabled(boolean state) {
        // Applies the caller's state, then forces disabled and unchecked when the speakers are
        // mono with no headset or A2DP is active. Example: setEnabled(true) with mA2dp_active true
        // leaves the switch disabled and unchecked.
        if (msvSwitch != null) {
            msvSwitch.setEnabled(state);

            // Unchecking here fires onCheckedChanged, whose guard matches these same two cases, so
            // it only calls setChecked(false) again and stores nothing.
            if( !mHeadset_active && mFObserver.isMonoSpeaker() )
            {
                msvSwitch.setEnabled(false);
                msvSwitch.setChecked(false);
            } else if(mA2dp_active) {
                msvSwitch.setEnabled(false);
                msvSwitch.setChecked(false);
            }

            // getView is still null when onCreateView calls this method, so the label colour is
            // skipped here and onCreateView styles the label itself.
            View view = getView();

            // Track and label styling follow the final enabled state, after the overrides above.
            if (msvSwitch.isEnabled()) {
                Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track, getContext().getTheme());
                msvSwitch.setTrackDrawable(drawable_track);
                if (view != null) {
                    TextView tvView = view.findViewById(R.id.svText);
                    if (tvView != null)
                        tvView.setTextColor(getResources().getColor(R.color.colorText, getContext().getTheme()));
                }
            } else {
                Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track_disable, getContext().getTheme());
                msvSwitch.setTrackDrawable(drawable_track);
                if (view != null) {
                    TextView tvView = view.findViewById(R.id.svText);
                    if (tvView != null)
                        tvView.setTextColor(getResources().getColor(R.color.colorSwitchDisableText, getContext().getTheme()));
                }
            }
        }
    }

    /**
     * Reports true only when the music stream's device mask exactly equals the wired headset
     * value, the wired headphone value or 16384.
     */
    private boolean isHeadsetActive()
    {
        // The default stays in place when the reflective call fails, so a failed query reads as an
        // active wired headset.
        int mask = DEVICE_OUT_WIRED_HEADSET;

        try {
            mask = (int) methodGetDevicesForStream.invoke(mAudioManager, AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("FragProfilePanel", "isHeadsetActive:Active device is 0x" + Integer.toHexString(mask));
        // 0x4000: USB headset output device
        if( (mask == DEVICE_OUT_WIRED_HEADSET) || (mask == DEVICE_OUT_WIRED_HEADPHONE) || (mask == 16384) )
        {
            return true;
        }

        return false;
    }

    private boolean isA2dpActive()
    {
        // The same default as isHeadsetActive, so a failed query reports A2DP as inactive.
        int mask = DEVICE_OUT_WIRED_HEADSET;

        try {
            mask = (int) methodGetDevicesForStream.invoke(mAudioManager, AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exact matches against 128, 256 or 512 only; a combined mask returns false.
        Log.d("FragProfilePanel", "isA2dpActive:Active device is 0x" + Integer.toHexString(mask));
        // Bluetooth A2DP output devices (0x80, 0x100, 0x200)
        if ((mask == 128)
                || (mask == 256)
                || (mask == 512)) {
            return true;
        }

        return false;
    }

    /**
     * The index travels in the arguments bundle, which the fragment keeps across re-creation, and
     * onCreate reads it back.
     */
    public static FragProfilePanel newInstance(int num) {

        FragProfilePanel f = new FragProfilePanel();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments the page falls back to profile 1.
        mNum = (getArguments() != null ? getArguments().getInt("num") : 1);

        try
        {
            // Construct an AudioManager through its no-argument constructor
            Constructor constructor = null;
            // Stops at the first declared constructor with no parameters, so later ones are not
            // examined.
            for (Constructor con : AudioManager.class.getDeclaredConstructors())
            {
                constructor = con;
                if (constructor.getGenericParameterTypes().length == 0)
                    break;
            }
            assert constructor != null;
            // Lets newInstance call a constructor that is not public.
            constructor.setAccessible(true);
            mAudioManager = (AudioManager) constructor.newInstance();
            // Looks up getDevicesForStream(int) by name; isHeadsetActive, isA2dpActive and the
            // headset-plug handler read its int result as a device bitmask.
            methodGetDevicesForStream = mAudioManager.getClass().getDeclaredMethod("getDevicesForStream", Integer.TYPE);
        } catch (Exception e) {
            // On failure, whatever static values were already set stay in place, or null on first
            // use.
            e.printStackTrace();
        }

        // Output state is read once here and again in every onStart.
        mHeadset_active = isHeadsetActive();
        mA2dp_active = isA2dpActive();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Index 3 must stay the off label, because the click and highlight code treats preset 3 as
        // off.
        mIeqName = new String[4];
        mIeqName[0] = context.getString(R.string.open);
        mIeqName[1] = context.getString(R.string.rich);
        mIeqName[2] = context.getString(R.string.focused);
        mIeqName[3] = context.getString(R.string.off);

        DAXApplication app = DAXApplication.getInstance();
        mProfileNames = app.getProfileNames();
        mProductVersion = app.getProductVersion();

        mContext = context;
        try {
            // Every settings read and write passes this observer, so a host without
            // IDsFragObserver fails here rather than later.
            mFObserver = (IDsFragObserver) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IDsFragObserver");
        }

        // May return null, in which case the click and refresh handlers stay inactive.
        mDolbyAudio = mFObserver.getDolbyAudioEffect();

        // Covers wired plug, USB attach and detach, A2DP connection and Bluetooth adapter state;
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.profile, null);
    int profileNum = mNum;

    // This three-character prefix decides the profile numbering for the rest of the method.
    String dsProductVersion = mProductVersion.substring(0, 3);

    // Phones build the full page per profile; the tablet branch skips the icon, name and
    // per-profile visibility and always sets up the switches.
    boolean isTablet = getResources().getBoolean(R.bool.tabletLayout);

    if (!isTablet)
    {
        ImageView ivView = view.findViewById(R.id.profileIcon);
        // mNum indexes a six-entry table, so it must be 0 to 5.
        if (dsProductVersion.equals("DS1"))
            ivView.setImageResource(profileImgId_ds1[mNum]);
        else
            ivView.setImageResource(profileImgId_dax2[mNum]);

        TextView tvView = view.findViewById(R.id.profileName);
        tvView.setText(mProfileNames[profileNum]);

        TextView profileDescription = view.findViewById(R.id.profileDescription);
        profileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));

        // Music and custom indices set no text here because their description is hidden further
        // down.
        if(dsProductVersion.equals("DS1")) {
            switch (profileNum) {
                case 0:
                    profileDescription.setText(R.string.dolby_movie_profile);
                    break;
                case 1:
                    break;
                case 2:
                    profileDescription.setText(R.string.dolby_game_profile);
                    break;
                case 3:
                    profileDescription.setText(R.string.dolby_voice_profile);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (profileNum) {
                case 0:
                    profileDescription.setText(R.string.dolby_dynamic_profile);
                    break;
                case 1:
                    profileDescription.setText(R.string.dolby_movie_profile);
                    break;
                case 2:
                    break;
                case 3:
                    profileDescription.setText(R.string.dolby_game_profile);
                    break;
                case 4:
                    profileDescription.setText(R.string.dolby_voice_profile);
                    break;
                default:
                    break;
            }
        }

        RelativeLayout music_custom_profile = view.findViewById(R.id.music_custom_profile);

        // Example: with version "DS1" profile 4 sets customProfile; with any other version profile
        // 4 is voice and sets neither flag.
        boolean musicProfile = false;
        boolean customProfile = false;
        if(dsProductVersion.equals("DS1")) {
            if (profileNum == 1)
                musicProfile = true;
            else if ((profileNum == 4) || (profileNum == 5))
                customProfile = true;
        } else {
            if (profileNum == 2)
                musicProfile =  true;
            else if (profileNum == 5)
                customProfile = true;
        }

        // Profiles that are neither music nor custom keep only the description and hide the grid
        // and switches.
        if(!musicProfile && !customProfile)
        {
            //For Dynamic, Movie, Game and Voice profiles, this functionality is disabled.
            profileDescription.setVisibility(View.VISIBLE);
            if (music_custom_profile != null)
                music_custom_profile.setVisibility(View.GONE);
        }
        else
        {
            //for Music profile and Custom profiles
            profileDescription.setVisibility(View.GONE);
            if (music_custom_profile != null)
                music_custom_profile.setVisibility(View.VISIBLE);

            // Read once and used for the name label, the off highlight and the adapter selection,
            // so all three agree.
            final int ieq = DsClientSettings.INSTANCE.getIeqPreset(mFObserver);

            TextView textView = view.findViewById(R.id.ieqName);
            textView.setText(mIeqName[ieq]);

            GridView IeqPresets = view.findViewById(R.id.equalizerListView);
            ViewGroup.LayoutParams lp = IeqPresets.getLayoutParams();
            // Fits three preset cells plus the two gaps between them, and the cast truncates the
            // cell width before multiplying. Example: a cell width of 100.6 and spacing of 8 give
            // 100 * 3 + 8 * 2 = 316 pixels.
            int width = (int) DAXApplication.getInstance().getIeqViewWidth() * 3 + getResources().getDimensionPixelOffset(R.dimen.ieq_horizontal_spacing_normal) * 2;
            if(lp == null)
                lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                lp.width = width;
            IeqPresets.setLayoutParams(lp);

            LinearLayout equalizerListOff = view.findViewById(R.id.equalizerListOff);
            ViewGroup.LayoutParams equalizerListOffLp = equalizerListOff.getLayoutParams();
            // The separate off item is exactly one cell wide, using the same truncated width.
            int equalizerListOffWidth = (int)DAXApplication.getInstance().getIeqViewWidth();
            if(equalizerListOffLp == null)
                equalizerListOffLp = new ViewGroup.LayoutParams(equalizerListOffWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                equalizerListOffLp.width = equalizerListOffWidth;
            equalizerListOff.setLayoutParams(equalizerListOffLp);

            ImageView imageView = view.findViewById(R.id.icon_off);

            LinearLayout linearLayout = view.findViewById(R.id.equalizerListOffLayout);

            // Preset 3 is the off choice, so only then does the off item get the blue shadow and
            // the "on" icon.
            if(ieq == 3) {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
                imageView.setImageResource(R.drawable.ic_none_on_ieq);
            }
            else {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext,R.drawable.background_with_shadow));
                imageView.setImageResource(R.drawable.ic_none_off_ieq);
            }

            equalizerListOff.setOnClickListener(this);

            // The adapter calls onPresetChanged on this fragment when a preset is picked.
            mEqualizerAdapter = new EqualizerAdapter(mContext, this);
            IeqPresets.setAdapter(mEqualizerAdapter);

            // Marks the stored preset in the grid right away.
            mEqualizerAdapter.setIeqSelection(ieq);

            //Feature switches - Dialog Enhancer and Surround Vitualizer
            RelativeLayout featureSwitches = view.findViewById(R.id.featureSwitches);
            TextView musicProfileDescription = view.findViewById(R.id.musicProfileDescription);
            musicProfileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));

            if(null != featureSwitches)
            {
                //Display Virtualizer and DE controls only in Custom profiles.
                //For all other profiles, disable those features and gray out the controls.
                if (customProfile)
                {
                    mdeSwitch = view.findViewById(R.id.deButton);
                    // The checked state is set before the listener is attached, so building the
                    // page writes nothing back to the settings.
                    mdeSwitch.setChecked (DsClientSettings.INSTANCE.getDialogEnhancerOn(mFObserver));
                    mdeSwitch.setOnCheckedChangeListener(this);

                    int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    RelativeLayout deView = view.findViewById(R.id.deView);

                    deView.measure( wSpec, hSpec);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)deView.getLayoutParams();
                    // Offsets the row by two cells and two gaps. Example: a cell width of 100 and
                    // spacing of 8 give 100 * 2 + 8 * 2 = 216 pixels.
                    int margin = (int) DAXApplication.getInstance().getIeqViewWidth() * 2
                            + getResources().getDimensionPixelOffset(R.dimen.ieq_horizontal_spacing_normal) * 2;

                    params.setMarginStart(margin);
                    deView.setLayoutParams(params);

                    msvSwitch = view.findViewById(R.id.svButton);
                    // The virtualizer switch starts from the dialog-enhancer switch's enabled
                    // state, then setEnabled applies the output overrides. The checked state is
                    // set before the listener, so nothing is stored yet.
                    setEnabled(mdeSwitch.isEnabled());
                    msvSwitch.setChecked(getVirtualizer());
                    msvSwitch.setOnCheckedChangeListener (this);

                    //Set text color and thumb/track colors based on switch state
                    TextView textView1 = view.findViewById(R.id.svText);

                    // Limits the virtualizer label to two cells' width.
                    textView1.setMaxWidth((int)DAXApplication.getInstance().getIeqViewWidth() * 2);

                    // Applies the label colour that setEnabled skipped while getView was still
                    // null.
                    if (msvSwitch.isEnabled()) {
                        Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track, getContext().getTheme());
                        msvSwitch.setTrackDrawable(drawable_track);
                        textView1.setTextColor(getResources().getColor(R.color.colorText, getContext().getTheme()));
                    } else {
                        Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track_disable, getContext().getTheme());
                        msvSwitch.setTrackDrawable(drawable_track);
                        textView1.setTextColor(getResources().getColor(R.color.colorSwitchDisableText, getContext().getTheme()));
                    }

                    featureSwitches.setVisibility(View.VISIBLE);
                    musicProfileDescription.setVisibility(View.INVISIBLE);
                }
                else //Music profile
                {
                    featureSwitches.setVisibility(View.INVISIBLE);
                    musicProfileDescription.setVisibility(View.VISIBLE);
                }
            }

            //Profile reset button - for restoring profile specific default settings
            ImageView resetButton = view.findViewById(R.id.profileResetButton);
            if (resetButton != null)
            {
                // The reset button is shown only while isProfileSpecificSettingsModified reports
                // changes for this page's profile.
                if (DsClientSettings.INSTANCE.isProfileSpecificSettingsModified(mFObserver, profileNum)) {
                    resetButton.setVisibility(View.VISIBLE);

                } else {
                    resetButton.setVisibility(View.INVISIBLE);
                }
                resetButton.setOnClickListener(this);
            }
        }

        // Tag the view with the profile number held by this fragment.
        view.setTag(profileNum);
    }
    else
    {

        //for View attached to Larger screens
        TextView profileDescription = view.findViewById(R.id.profileDescription);
        // The tablet branch shows no per-profile icon, name or description text and does not
        // switch visibility by profile.
        profileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));

        TextView musicProfileDescription = view.findViewById(R.id.musicProfileDescription);
        musicProfileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));

        //IEQ
        GridView IeqPresets = view.findViewById(R.id.equalizerListView);

        // The tablet layout may lack the grid, in which case the adapter stays null; the grid's
        // selection is not set here.
        if (null != IeqPresets) {

            LinearLayout equalizerListOff = view.findViewById(R.id.equalizerListOff);

            ImageView imageView = view.findViewById(R.id.icon_off);

            LinearLayout linearLayout = view.findViewById(R.id.equalizerListOffLayout);

            // Assumed 0 to 3, since it indexes mIeqName.
            final int ieq = DsClientSettings.INSTANCE.getIeqPreset(mFObserver);

            TextView textView = view.findViewById(R.id.ieqName);
            textView.setText(mIeqName[ieq]);

            if (ieq == 3) {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
                imageView.setImageResource(R.drawable.ic_none_on_ieq);
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_shadow));
                imageView.setImageResource(R.drawable.ic_none_off_ieq);
            }

            equalizerListOff.setOnClickListener(this);

            mEqualizerAdapter = new EqualizerAdapter(mContext, this);
            IeqPresets.setAdapter(mEqualizerAdapter);
        }

        //Feature switches - Dialog Enhancer and Surround Vitualizer

        mdeSwitch = view.findViewById(R.id.deButton);
        // Set before the listener is attached, as in the phone branch.
        mdeSwitch.setChecked (DsClientSettings.INSTANCE.getDialogEnhancerOn(mFObserver));
        mdeSwitch.setOnCheckedChangeListener (this);

        msvSwitch = view.findViewById(R.id.svButton);
        // Same enable-then-check order as the phone branch, so the output overrides decide the
        // final state.
        setEnabled(mdeSwitch.isEnabled());
        msvSwitch.setChecked(getVirtualizer());
        msvSwitch.setOnCheckedChangeListener (this);

        //Set text color and thumb/track colors based on switch state
        TextView tvView = view.findViewById(R.id.svText);
        // Styling is repeated here because setEnabled ran before the view was returned.
        if (msvSwitch.isEnabled()) {
            Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track, getContext().getTheme());
            msvSwitch.setTrackDrawable(drawable_track);
            tvView.setTextColor(getResources().getColor(R.color.colorText, getContext().getTheme()));
        } else {
            Drawable drawable_track = getResources().getDrawable(R.drawable.switch_track_disable, getContext().getTheme());
            msvSwitch.setTrackDrawable(drawable_track);
            tvView.setTextColor(getResources().getColor(R.color.colorSwitchDisableText, getContext().getTheme()));
        }

        //Profile reset button - for restoring profile specific default settings
        ImageView resetButton = view.findViewById(R.id.profileResetButton);
        // On tablets the reset button is wired up, but its visibility is left as the layout
        // defines it.
        if (resetButton != null)
        {
            resetButton.setOnClickListener(this);
        }
    }

    return view;
    }


    // Click listener for the profile reset button and the IEQ preset OFF list item
    @Override
    public void onClick(View v) {
        // Both actions need the effect object, so clicks are ignored while it is null.
        if(mDolbyAudio != null)
        {
            final int id = v.getId();
            if (id == R.id.profileResetButton)
        {
            // Resets the profile the effect reports as current, which need not be this page's
            // mNum, then lets the host reapply it.
            int currProfile = mDolbyAudio.getProfile();
            DsClientSettings.INSTANCE.resetProfileSpecificSettings(mFObserver, currProfile);
            mFObserver.resetProfile(currProfile);
        }
        else if( R.id.equalizerListOff == id )
        {
            // getView is assumed non-null here, since the click came from a view inside it.
            ImageView imageView = getView().findViewById(R.id.icon_off);
            LinearLayout linearLayout = getView().findViewById(R.id.equalizerListOffLayout);
            linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
            imageView.setImageResource(R.drawable.ic_none_on_ieq);
            // Selects preset 3 in the adapter and stores it, matching the off highlight just
            // drawn.
            mEqualizerAdapter.setIeqSelection(3);
            if (mDolbyAudio != null)
                DsClientSettings.INSTANCE.setIeqPreset(mFObserver, 3);
        }
        }
    }

    //Click listener for the feature switches Dialog Enhancer and Surround Virtualizer
    @Override
    public void onCheckedChanged( CompoundButton buttonView,
                                  boolean isChecked) {
        final  int id = buttonView.getId();
        DsClientSettings clientSettings = DsClientSettings.INSTANCE;

        try {

            switch (id) {
                case R.id.deButton:
                    // Writes only on a real change, so restoring the switch from settings does not
                    // store the same value again.
                    boolean deIsOn = clientSettings.getDialogEnhancerOn(mFObserver);
                    if (isChecked != deIsOn)
                        clientSettings.setDialogEnhancerOn(mFObserver, isChecked);
                    break;

                case R.id.svButton:
                    // Evaluates as (no headset and mono speakers) or A2DP active, the same cases
                    // setEnabled disables; the toggle is undone instead of stored.
                    if (!mHeadset_active && mFObserver.isMonoSpeaker() || mA2dp_active) {
                        msvSwitch.setChecked(false);
                    } else {
                        setVirtualizer(isChecked);
                    }
                    break;

                default:
                    break;
            }

        }
        catch (Exception e)
        {
            // Any exception from the settings calls is logged and the switch keeps its new
            // position.
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the phone page layout for another profile index on the existing view, without
     * rebuilding the adapter or rebinding listeners; it does nothing while the effect object or
     * the view is missing.
     */
    public void updateProfilePanel( int newProfile ) {

        // Needs at least three characters, as in onCreateView.
        String dsProductVersion = mProductVersion.substring(0, 3);

        if ((mDolbyAudio != null) && (getView() != null)) {
            ImageView ivView = getView().findViewById(R.id.profileIcon);
            if (ivView != null) {
                // newProfile indexes six-entry tables, so it must be 0 to 5.
                if (dsProductVersion.equals("DS1"))
                    ivView.setImageResource(profileImgId_ds1[newProfile]);
                else
                    ivView.setImageResource(profileImgId_dax2[newProfile]);
            }

            TextView tvView = getView().findViewById(R.id.profileName);
            if (tvView != null)
                tvView.setText(mProfileNames[newProfile]);

            TextView profileDescription = getView().findViewById(R.id.profileDescription);
            if (profileDescription != null) {
                if(dsProductVersion.equals("DS1")) {
                    switch (newProfile) {
                        case 0:
                            profileDescription.setText(R.string.dolby_movie_profile);
                            break;
                        case 1:
                            break;
                        case 2:
                            profileDescription.setText(R.string.dolby_game_profile);
                            break;
                        case 3:
                            profileDescription.setText(R.string.dolby_voice_profile);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    switch (newProfile) {
                        case 0:
                            profileDescription.setText(R.string.dolby_dynamic_profile);
                            break;
                        case 1:
                            profileDescription.setText(R.string.dolby_movie_profile);
                            break;
                        case 2:
                            break;
                        case 3:
                            profileDescription.setText(R.string.dolby_game_profile);
                            break;
                        case 4:
                            profileDescription.setText(R.string.dolby_voice_profile);
                            break;
                        default:
                            break;
                    }
                }
                profileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));
            }

            RelativeLayout music_custom_profile = getView().findViewById(R.id.music_custom_profile);
            ImageView resetButton = getView().findViewById(R.id.profileResetButton);

            boolean musicProfile = false;
            boolean customProfile = false;

            // Uses the same music and custom index rules as onCreateView; the two must change
            // together.
            if(dsProductVersion.equals("DS1")) {
                if (newProfile == 1)
                    musicProfile = true;
                else if ((newProfile == 4) || (newProfile == 5))
                    customProfile = true;
            }
            else {
                if ( newProfile == 2)
                    musicProfile = true;
                else if (newProfile == 5)
                    customProfile = true;
            }

            if(!musicProfile && !customProfile)
            {
                //For Dynamic, Movie, Game and Voice profiles, this functionality is disabled.
                if (profileDescription != null) {
                    profileDescription.setVisibility(View.VISIBLE);
                }
                if (music_custom_profile != null)
                    music_custom_profile.setVisibility(View.GONE);
                // Profiles that are neither music nor custom always hide the reset button.
                if (resetButton != null)
                    resetButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                //for Music profile and Custom profiles
                if (profileDescription != null)
                    profileDescription.setVisibility(View.GONE);
                if (music_custom_profile != null)
                    music_custom_profile.setVisibility(View.VISIBLE);

                // Assumed 0 to 3, since it indexes mIeqName.
                int newIeqPreset = DsClientSettings.INSTANCE.getIeqPreset(mFObserver);

                TextView ieqNameTextView = getView().findViewById(R.id.ieqName);
                if (ieqNameTextView != null)
                    ieqNameTextView.setText(mIeqName[newIeqPreset]);

                ImageView imageView = getView().findViewById(R.id.icon_off);
                LinearLayout linearLayout = getView().findViewById(R.id.equalizerListOffLayout);

                if (newIeqPreset == 3) {
                    if (linearLayout != null)
                        linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
                    imageView.setImageResource(R.drawable.ic_none_on_ieq);
                } else {
                    if (linearLayout != null)
                        linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_shadow));
                    imageView.setImageResource(R.drawable.ic_none_off_ieq);
                }

                // Uses the adapter built when this view was created; switching to a music or
                // custom profile assumes that adapter exists.
                mEqualizerAdapter.setIeqSelection(newIeqPreset);

                //Feature switches - Dialog Enhancer and Surround Vitualizer
                RelativeLayout featureSwitches = getView().findViewById(R.id.featureSwitches);
                TextView musicProfileDescription = getView().findViewById(R.id.musicProfileDescription);
                musicProfileDescription.setTypeface(Assets.getFont(Assets.FontType.LIGHT));

                if (null != featureSwitches) {
                    if (customProfile) {
                        //for custom profiles
                        if (msvSwitch != null) {
                            //Update the Surround Virtualizer setting
                            setEnabled(mdeSwitch.isEnabled());
                            // Recomputed after setEnabled has applied the output overrides.
                            msvSwitch.setChecked(getVirtualizer());
                            msvSwitch.invalidate();
                        }

                        // Update Dialog Enhancer setting
                        boolean deState = DsClientSettings.INSTANCE.getDialogEnhancerOn(mFObserver);
                        if (mdeSwitch != null) {
                            // Changes the switch only when it differs, which also avoids a
                            // redundant listener call.
                            if (mdeSwitch.isChecked() != deState)
                                mdeSwitch.setChecked(deState);
                        }

                        featureSwitches.setVisibility(View.VISIBLE);
                        musicProfileDescription.setVisibility(View.INVISIBLE);
                    }
                    else //Music profile
                    {
                        featureSwitches.setVisibility(View.INVISIBLE);
                        musicProfileDescription.setVisibility(View.VISIBLE);
                    }
                }

                //Profile reset button - for restoring profile specific default settings
                if (resetButton != null) {
                    // Checks the requested profile, not the one stored in mNum.
                    boolean isProfileSaved = DsClientSettings.INSTANCE.isProfileSpecificSettingsModified(
                            mFObserver, newProfile);
                    if (isProfileSaved)
                        resetButton.setVisibility(View.VISIBLE);
                    else
                        resetButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // If the view is still reachable, it is removed from its parent container.
        if(getView() != null)
        {
            ViewGroup vg = (ViewGroup)(getView().getParent());
            if (vg != null)
                vg.removeView(getView());
        }
    }

    /**
     * Resyncs the page after settings change for the given profile: IEQ selection, then for custom
     * profiles the two switches, then reset visibility. Profiles that are neither music nor custom
     * return early.
     */
    public void onProfileSettingsChanged(int profile)
    {
        if (mDolbyAudio != null)
        {
            // Needs at least three characters, as elsewhere.
            String dsProductVersion = mProductVersion.substring(0, 3);

            boolean musicProfile = false;
            boolean customProfile = false;

            if(dsProductVersion.equals("DS1")) {
                if (profile == 1)
                    musicProfile = true;
                else if ((profile == 4) || (profile == 5))
                    customProfile = true;
            } else {
                if (profile == 2)
                    musicProfile = true;
                else if (profile == 5)
                    customProfile = true;
            }

            if(!(musicProfile || customProfile))
            {
                //For Dynamic, Movie, Game and Voice profiles, this functionality is disabled.
                return;
            }

            int newIeqPreset = DsClientSettings.INSTANCE.getIeqPreset(mFObserver);
            // mIeqSelected caches the stored value, and the adapter receives it on every call
            // whether or not it changed.
            if (mIeqSelected != newIeqPreset)
            {
                mIeqSelected = newIeqPreset;
            }
            if(mEqualizerAdapter != null)
            {
                mEqualizerAdapter.setIeqSelection(mIeqSelected);
            }

            if(customProfile) {
                if (getView() != null)  {
                    // The switches are refreshed only when the current view contains svButton.
                    if( getView().findViewById(R.id.svButton) != null) {
                        //Update the Surround Virtualizer setting only for custom profiles
                        setEnabled(mdeSwitch.isEnabled());
                        msvSwitch.setChecked(getVirtualizer());
                        msvSwitch.invalidate();
                    }
                }

                // Update Dialog Enhancer setting
                boolean deState = DsClientSettings.INSTANCE.getDialogEnhancerOn(mFObserver);
                // Changes the switch only on a real difference, so onCheckedChanged does not fire
                // a second write.
                if (mdeSwitch != null)
                {
                    if (mdeSwitch.isChecked() != deState)
                    {
                        mdeSwitch.setChecked(deState);
                        mdeSwitch.invalidate();
                    }
                }
            }

            // Update the Reset button
            if(getView() != null)
            {
                // The reset button is checked for every music or custom profile, with the profile
                // number passed in.
                ImageView resetButton = getView().findViewById(R.id.profileResetButton);
                if (resetButton != null) {
                    final boolean isProfileModified = DsClientSettings.INSTANCE.isProfileSpecificSettingsModified(
                            mFObserver, profile);

                    // INVISIBLE keeps the button's space in the layout, so the page does not
                    // shift.
                    final int visibility = isProfileModified ? View.VISIBLE : View.INVISIBLE;
                    resetButton.setVisibility(visibility);
                    resetButton.invalidate();
                }
            }
        }
    }

    /**
     * Called by the adapter with the picked preset 0 to 3; updateClient false only redraws the
     * page, true also stores the preset.
     */
    @Override
    public void onPresetChanged(int IeqSelection, boolean updateClient)
    {

        View view = getView();
        if (view == null) {
            return;
        }

        // Without the name label nothing is redrawn or stored.
        TextView textView = getView().findViewById(R.id.ieqName);

        if (textView != null) {
            textView.setText(mIeqName[IeqSelection]);

            ImageView imageView = getView().findViewById(R.id.icon_off);
            LinearLayout linearLayout = getView().findViewById(R.id.equalizerListOffLayout);

            if (IeqSelection == 3) {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
                imageView.setImageResource(R.drawable.ic_none_on_ieq);
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_shadow));
                imageView.setImageResource(R.drawable.ic_none_off_ieq);
            }

            // Storing also needs the effect object.
            if (mDolbyAudio != null && updateClient)
                DsClientSettings.INSTANCE.setIeqPreset(mFObserver, IeqSelection);
        }
    }

    /**
     * Each branch updates the output flags and then refreshes the switch, applying the checked
     * state before setEnabled so its forced unchecking wins.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            Bundle bun = intent.getExtras();
            if (Intent.ACTION_HEADSET_PLUG.equals(action))
            {
                // Plug broadcasts are assumed to carry extras; "state" is 1 when plugged and 0
                // when unplugged.
                mHeadset_plug = bun.getInt("state");

                NotificationManager notificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created on each plug event on API 26 and above; creating one that
                // already exists with the same id does not add a second channel.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("dolby_notification_channel",
                            "dolby", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    channel.setVibrationPattern(null);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);

                }
                // The Builder(Context, String) constructor requires API 26, so it is guarded by
                // the same version check as the channel creation above.
                Notification notification =
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? new Notification.Builder(context, "dolby_notification_channel")
                                : new Notification.Builder(context))
                                .setSmallIcon(R.drawable.ic_headphone_statusbar)
                                .setAutoCancel(true)
                                .build();

                // Notification id 1 is shown while plugged and cancelled on any other state.
                if (mHeadset_plug == 1) {
                    notificationManager.notify(1, notification);
                } else {
                    notificationManager.cancel(1);
                }

                // If earphone is inserted, then make sure it is the active device
                if( mHeadset_plug != 0 ) {

                    // A plug is ignored unless the routed device is exactly a wired headset or
                    // headphone; a failed query keeps the default, so the plug stands as reported.
                    int mask = DEVICE_OUT_WIRED_HEADSET;
                    try {
                        mask = (int) methodGetDevicesForStream.invoke(mAudioManager, AudioManager.STREAM_MUSIC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("FragProfilePanel", "Active device is 0x" + Integer.toHexString(mask));

                    if ((mask != DEVICE_OUT_WIRED_HEADSET) && (mask != DEVICE_OUT_WIRED_HEADPHONE))
                    {
                        mHeadset_plug = 0;
                    }

                }

                // Any plug event clears the A2DP override.
                mHeadset_disabled = false;
                // While still plugged the wired headset wins; otherwise both flags are re-read
                // from routing, which can also report a USB headset.
                if( mHeadset_plug != 0 )
                {
                    mHeadset_active = true;
                    mA2dp_active = false;
                }
                else
                {
                    mHeadset_active = isHeadsetActive();
                    mA2dp_active = isA2dpActive();
                }

                if(msvSwitch != null) {
                    // Checked state first, then setEnabled, so its forced unchecking decides the
                    // final state.
                    msvSwitch.setChecked(getVirtualizer());
                    setEnabled(mdeSwitch.isEnabled());
                }

            }
            else if( UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) )
            {
                // Only audio-class interfaces count; the first one found handles the device and
                // the loop stops.
                UsbDevice usb_device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if( usb_device != null )
                {
                    for (int i = 0; i < usb_device.getInterfaceCount(); i++) {
                        UsbInterface usb_interface = usb_device.getInterface(i);
                        int iClass = usb_interface.getInterfaceClass();
                        if (iClass == UsbConstants.USB_CLASS_AUDIO) {
                            Log.d("FragProfilePanel", "USB headphone plugged");
                            mUsbHeadset_plugged = true;

                            // With A2DP connected, the USB headset counts as active only while a
                            // wired plug is reported and not overridden; otherwise it always
                            // becomes active.
                            if(mA2dpConnectionState == BluetoothProfile.STATE_CONNECTED)
                            {
                                if( !mHeadset_disabled && (mHeadset_plug != 0))
                                    mHeadset_active = true;
                                else
                                    mHeadset_active = false;

                            } else {
                                mHeadset_active = true;
                            }
                            if (msvSwitch != null) {
                                msvSwitch.setChecked(getVirtualizer());
                                setEnabled(mdeSwitch.isEnabled());
                            }
                            break;
                        }
                    }
                }
            }
            else if( UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) )
            {
                // Fires for any detached USB device, audio or not, after which the state falls
                // back to the wired plug and its override.
                Log.d("FragProfilePanel", "USB headphone unplugged");
                mUsbHeadset_plugged = false;
                if( !mHeadset_disabled && (mHeadset_plug != 0))
                    mHeadset_active = true;
                else
                    mHeadset_active = false;
                if(msvSwitch != null) {
                    msvSwitch.setChecked(getVirtualizer());
                    setEnabled(mdeSwitch.isEnabled());
                }
            }
            else if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {

                // A missing extra reads as disconnected.
                mA2dpConnectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

                if(mA2dpConnectionState == BluetoothProfile.STATE_CONNECTED)
                {
                    //check  if headset is already connected
                    if(mHeadset_plug == 1)
                    {
                        // Remembers that the plugged wired headset is overridden, so later USB
                        // events do not make it active.
                        mHeadset_disabled = true;
                    }
                    mHeadset_active = false;
                    mA2dp_active = true;
                }
                else
                {
                    if(mHeadset_disabled)
                    {
                        mHeadset_disabled = false;
                    }
                    // After a disconnect, any plugged wired or USB headset becomes active again.
                    mHeadset_active = (mUsbHeadset_plugged || mHeadset_plug != 0);
                    mA2dp_active = false;
                }

                if(msvSwitch != null)
                {
                    msvSwitch.setChecked(getVirtualizer());
                    setEnabled(mdeSwitch.isEnabled());
                }
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {

                // Passing -1 as the default keeps a missing extra from matching STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // A missing extra reads as -1 and changes nothing except the refresh below.
                if(state ==  BluetoothAdapter.STATE_OFF)
                {
                    // Stores an adapter state in the connection-state field; since it is not
                    // STATE_CONNECTED, getVirtualizer stops treating A2DP as connected.
                    mA2dpConnectionState = BluetoothAdapter.STATE_OFF;
                    if(mHeadset_disabled)
                    {
                        mHeadset_disabled = false;
                    }
                    mHeadset_active = (mUsbHeadset_plugged || mHeadset_plug != 0);
                    mA2dp_active = false;
                }
                // The switch is refreshed for every adapter state change, not only STATE_OFF.
                if(msvSwitch != null)
                {
                    msvSwitch.setChecked(getVirtualizer());
                    setEnabled(mdeSwitch.isEnabled());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onAttach.
        getActivity().unregisterReceiver(mReceiver);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Re-reads routing on each start; the switch itself is not refreshed here.
        mHeadset_active = isHeadsetActive();
        mA2dp_active = isA2dpActive();
    }

}
