/*
 * Holds one DolbyAudioEffect on the session of an unplayed AudioTrack and shares it with its
 * fragments through IDsFragObserver. onCreate builds the power switch, the side menu and either a
 * profile list with one panel or a profile pager, as the tabletLayout resource chooses, plus the
 * global-settings fragment. Between onResume and onPause it reads the engine's state once and then
 * follows it through a broadcast receiver, whose events only refresh the views; the user's choices
 * reach the engine through chooseProfile or the power switch's listener, which write only values
 * that differ from the engine's.
 */
package com.zalsalin.dax2appUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax2appUI.exploreDolby.FragExploreDolbyAtmos;
import com.zalsalin.dax2appUI.headphoneTuning.FragHeadPhoneTuning;
import com.zalsalin.dax2appUI.tutorial.TutorialActivity;

/**
 * The app's main screen: the on/off button, the six profiles (a pager on phones, a list beside one
 * panel on tablets) and the global settings, with a side menu for the other pages. While shown, it
 * follows the engine's changes through the "dolby_dap_params_update" broadcasts.
 */
public class MainActivity extends AppCompatActivity implements IDsFragObserver {

    private DolbyAudioEffect mDolbyAudio;
    private AudioTrack mAT;
    /**
     * Chooses which views exist: on tablets mPresetsListView and mProfilePanel are set, on phones
     * mViewPager and mPageAdapter, and the other pair stays null, so every use branches on this
     * flag.
     */
    private boolean mTabletLayout;
    private DrawerLayout mDrawerLayout;
    private Switch mPowerButton;
    private ViewPager mViewPager;
    private FragProfilePanelPageAdapter mPageAdapter;
    private ListView mPresetsListView;
    private FragProfilePanel mProfilePanel;
    private FragGlobalSettings mGlobalSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((DAXApplication) getApplication()).changeScaleFont();
        Assets.init(this);

        // The track is never played; it only gives the effect an audio session to attach to.
        mAT = new AudioTrack(
                AudioManager.STREAM_MUSIC, 48000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(48000,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STATIC);
        // The effect lives as long as this activity; onDestroy releases it and then the track.
        mDolbyAudio = new DolbyAudioEffect(0, mAT.getAudioSessionId());
        // FragGlobalSettings reads the universal settings as it opens, and the effect refuses them
        // while universal mode is off.
        mDolbyAudio.setUniversalMode(true);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sidemenu_titlebar);
        }

        mDrawerLayout = findViewById(R.id.drawerLayout);
        MainActivityClickListener menuListener = new MainActivityClickListener(this);
        findViewById(R.id.menuHeadphoneTuning).setOnClickListener(menuListener);
        findViewById(R.id.menuExplore).setOnClickListener(menuListener);
        findViewById(R.id.menuTutorial).setOnClickListener(menuListener);
        findViewById(R.id.menuBack).setOnClickListener(menuListener);

        mPowerButton = findViewById(R.id.powerButton);
        // The switch starts at the engine's state; this setChecked runs before the listener is
        // attached.
        mPowerButton.setChecked(mDolbyAudio.getDsOn());
        mPowerButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setChecked from onResume or the receiver also fires this listener when the state
            // changes; the comparison keeps such refreshes from writing the engine's own value
            // back to it.
            if (isChecked != mDolbyAudio.getDsOn())
                mDolbyAudio.setDsOn(isChecked);
        });

        mTabletLayout = getResources().getBoolean(R.bool.tabletLayout);
        int profile = mDolbyAudio.getProfile();
        if (mTabletLayout) {
            mPresetsListView = findViewById(R.id.presetsListView);
            mPresetsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                    DAXApplication.getInstance().getProfileNames()));
            // A tapped row becomes the engine's profile through chooseProfile.
            mPresetsListView.setOnItemClickListener((parent, view, position, id) -> chooseProfile(position));
            mProfilePanel = FragProfilePanel.newInstance(profile);
            getSupportFragmentManager().beginTransaction().replace(R.id.profilePanel, mProfilePanel).commit();
        } else {
            mViewPager = findViewById(R.id.profileViewpager);
            mPageAdapter = new FragProfilePanelPageAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPageAdapter);
            // The start page is set before the page listener is added, so opening on the engine's
            // profile does not call chooseProfile.
            mViewPager.setCurrentItem(profile);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    chooseProfile(position);
                }
            });
        }

        mGlobalSettings = new FragGlobalSettings();
        getSupportFragmentManager().beginTransaction().replace(R.id.globalSettings, mGlobalSettings).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Changes made while the screen was hidden are read once, then followed as they come.
        mPowerButton.setChecked(mDolbyAudio.getDsOn());
        int profile = mDolbyAudio.getProfile();
        showProfile(profile);
        getProfilePanel(profile).onProfileSettingsChanged(profile);
        mGlobalSettings.updateGlobalSettings();
        // Exported so broadcasts sent from outside the app are delivered; registered here and
        // unregistered in onPause, so each registration has exactly one matching removal.
        registerReceiver(mReceiver, new IntentFilter("dolby_dap_params_update"), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The effect goes before the track whose session it is attached to.
        mDolbyAudio.release();
        mAT.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The side menu's entries.
     */
    public void onButtonClick(View view) {
        // Headphone tuning and explore replace the page container's fragment and show the
        // container; the tutorial opens as its own activity; back removes any page and hides the
        // container.
        switch (view.getId()) {
            case R.id.menuHeadphoneTuning:
                showPage(new FragHeadPhoneTuning(mDolbyAudio));
                break;
            case R.id.menuExplore:
                showPage(new FragExploreDolbyAtmos());
                break;
            case R.id.menuTutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case R.id.menuBack:
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.pageContainer);
                if (page != null)
                    getSupportFragmentManager().beginTransaction().remove(page).commit();
                findViewById(R.id.pageContainer).setVisibility(View.GONE);
                break;
        }
        // The drawer closes after every entry, and after any other view routed here.
        mDrawerLayout.closeDrawers();
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.pageContainer, page).commit();
        findViewById(R.id.pageContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the list, the pager and the receiver's path: the engine is written only when its
     * profile differs. Example: the engine moves to 3, the receiver's showProfile(3) moves the
     * pager, onPageSelected(3) calls this, getProfile() is already 3 so nothing is written, and
     * showProfile(3) finds the pager on 3 and stops.
     */
    private void chooseProfile(int profile) {
        if (mDolbyAudio.getProfile() != profile)
            mDolbyAudio.setProfile(profile);
        showProfile(profile);
    }

    private void showProfile(int profile) {
        if (mTabletLayout) {
            // Marks the row as activated, the state simple_list_item_activated_1 highlights.
            mPresetsListView.setItemChecked(profile, true);
            mProfilePanel.updateProfilePanel(profile);
        } else if (mViewPager.getCurrentItem() != profile) {
            mViewPager.setCurrentItem(profile);
        }
    }

    /**
     * The panel that shows the profile: on tablets the one panel, on phones that profile's page.
     */
    private FragProfilePanel getProfilePanel(int profile) {
        return mTabletLayout ? mProfilePanel : (FragProfilePanel) mPageAdapter.getItem(profile);
    }

    @Override
    public DolbyAudioEffect getDolbyAudioEffect() {
        return mDolbyAudio;
    }

    @Override
    public boolean isMonoSpeaker() {
        return mDolbyAudio.isMonoSpeaker();
    }

    @Override
    public void resetProfile(int profile) {
        getProfilePanel(profile).onProfileSettingsChanged(profile);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an event name are ignored, as are event names not listed below.
            String event = intent.getStringExtra("event name");
            if (event == null)
                return;
            // The profile is read from the engine, not from the intent, and is the one each case
            // shows or refreshes.
            int profile = mDolbyAudio.getProfile();
            switch (event) {
                case "ds_state_change":
                    mPowerButton.setChecked(mDolbyAudio.getDsOn());
                    break;
                case "profile_change":
                    showProfile(profile);
                    break;
                // A changed and a reset profile setting both redraw the current profile's panel;
                // the universal pair below does the same for the global settings.
                case "profile_setting_change":
                case "reset_profile_setting":
                    getProfilePanel(profile).onProfileSettingsChanged(profile);
                    break;
                case "universal_setting_change":
                case "reset_universal_setting":
                    mGlobalSettings.updateGlobalSettings();
                    break;
            }
        }
    };
}
