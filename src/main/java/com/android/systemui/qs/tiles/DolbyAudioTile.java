/*
 * Quick Settings tile that toggles an audio effect through DolbyAudioController and lets the user
 * pick one of six profiles in a detail panel. A tap, a secondary click or the detail toggle all
 * call swapDolbyState. While the tile is listening, the controller's callback refreshes the tile
 * and rebuilds the open detail list. handleUpdateState reads the controller's state and profile to
 * build the label. An HDMI plug broadcast makes it skip the controller and close the detail. The
 * profile icons and names come from two parallel tables chosen by whether the controller's version
 * string starts with "DS1", and their indexes must stay aligned.
 */
package com.android.systemui.qs.tiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.quicksettings.Tile;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.Dependency;
import com.android.systemui.R;
import com.android.systemui.plugins.ActivityStarter;
import com.android.systemui.plugins.qs.DetailAdapter;
import com.android.systemui.plugins.qs.QSTile.BooleanState;
import com.android.systemui.qs.QSDetailItems;
import com.android.systemui.qs.QSDetailItems.Item;
import com.android.systemui.qs.QSHost;
import com.android.systemui.qs.tileimpl.QSTileImpl;
import com.android.systemui.statusbar.policy.DolbyAudioController;

public class DolbyAudioTile extends QSTileImpl<BooleanState> {

    private static final String TAG = "DolbyAudioTile";
    /**
     * One shared intent serves both the long-click action and the detail panel's settings link.
     */
    private static final Intent DAX_PROFILE_SETTINGS =
            new Intent("com.zalsalin.LAUNCH_DS_APP");
    // The platform's HDMI plug broadcast, which SDK 35's Intent no longer names.
    private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

    /**
     * Index i holds the profile whose position is i, matching profileNames[i] and the profile
     * number the controller reports.
     */
    private Profile[] mProfiles = null;

    private final Callback mCallback = new Callback();
    private final DolbyAudioController mController;
    private final ActivityStarter mActivityStarter;
    private final DaxProfileDetailAdapter mDaxProfileDetailAdapter;

    /**
     * Taken from the broadcast's "state" extra, with false when the extra is absent.
     */
    private boolean mHdmiPlugged = false;

    private BroadcastReceiver mDolbyIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_HDMI_PLUGGED)) {
                mHdmiPlugged = intent.getBooleanExtra("state", false);
                refreshState();
            }
        }
    };

    public DolbyAudioTile(QSHost host) {
        super(host);
        mController = Dependency.get(DolbyAudioController.class);
        mActivityStarter = Dependency.get(ActivityStarter.class);
        // createDetailAdapter always returns a DaxProfileDetailAdapter, so this cast holds.
        mDaxProfileDetailAdapter = (DaxProfileDetailAdapter)createDetailAdapter();

        mProfiles = new Profile[6];
        String productVersion = mController.getDolbyVersion();
        // The version prefix picks one of two layouts. With "DS1", position 0 is movie and 5 is
        // clock. Otherwise an advanced profile takes position 0 and shifts the others: with "DS1"
        // position 1 is music, otherwise it is movie.
        if(productVersion.substring(0, 3).equals("DS1")){
            mProfiles[0] = new Profile(R.drawable.ic_qs_dolby_movie_selected, R.drawable.ic_qs_dolby_movie_normal, 0);
            mProfiles[1] = new Profile(R.drawable.ic_qs_dolby_music_selected, R.drawable.ic_qs_dolby_music_normal, 1);
            mProfiles[2] = new Profile(R.drawable.ic_qs_dolby_game_selected, R.drawable.ic_qs_dolby_game_normal, 2);
            mProfiles[3] = new Profile(R.drawable.ic_qs_dolby_voice_selected, R.drawable.ic_qs_dolby_voice_normal, 3);
            mProfiles[4] = new Profile(R.drawable.ic_qs_dolby_dynamic_selected, R.drawable.ic_qs_dolby_dynamic_normal, 4);
            mProfiles[5] = new Profile(R.drawable.ic_qs_dolby_clock_selected, R.drawable.ic_qs_dolby_clock_normal, 5);
        } else {
            mProfiles[0] = new Profile(R.drawable.ic_qs_dolby_advanced_selected, R.drawable.ic_qs_dolby_advanced_normal, 0);
            mProfiles[1] = new Profile(R.drawable.ic_qs_dolby_movie_selected, R.drawable.ic_qs_dolby_movie_normal, 1);
            mProfiles[2] = new Profile(R.drawable.ic_qs_dolby_music_selected, R.drawable.ic_qs_dolby_music_normal, 2);
            mProfiles[3] = new Profile(R.drawable.ic_qs_dolby_game_selected, R.drawable.ic_qs_dolby_game_normal, 3);
            mProfiles[4] = new Profile(R.drawable.ic_qs_dolby_voice_selected, R.drawable.ic_qs_dolby_voice_normal, 4);
            mProfiles[5] = new Profile(R.drawable.ic_qs_dolby_april_selected, R.drawable.ic_qs_dolby_april_normal, 5);
        }

        IntentFilter dolbyIntentFilter = new IntentFilter();
        dolbyIntentFilter.addAction(ACTION_HDMI_PLUGGED);
        // Registered for the tile's whole lifetime and unregistered in handleDestroy.
        mContext.registerReceiver(mDolbyIntentReceiver, dolbyIntentFilter);
    }

    /**
     * Builds a fresh array on each call, ordered exactly like mProfiles so the same index gives
     * the matching name.
     */
    private String[] getProfileNames(){
        String[] profileNames = new String[6];
        String productVersion = mController.getDolbyVersion();
        if(productVersion.substring(0, 3).equals("DS1")){
            profileNames[0] = mContext.getString(R.string.accessibility_tile_dolby_movie);
            profileNames[1] = mContext.getString(R.string.accessibility_tile_dolby_music);
            profileNames[2] = mContext.getString(R.string.accessibility_tile_dolby_game);
            profileNames[3] = mContext.getString(R.string.accessibility_tile_dolby_voice);
            profileNames[4] = mContext.getString(R.string.accessibility_tile_dolby_dynamic);
            profileNames[5] = mContext.getString(R.string.accessibility_tile_dolby_clock);
        } else {
            profileNames[0] = mContext.getString(R.string.accessibility_tile_dolby_advanced);
            profileNames[1] = mContext.getString(R.string.accessibility_tile_dolby_movie);
            profileNames[2] = mContext.getString(R.string.accessibility_tile_dolby_music);
            profileNames[3] = mContext.getString(R.string.accessibility_tile_dolby_game);
            profileNames[4] = mContext.getString(R.string.accessibility_tile_dolby_voice);
            profileNames[5] = mContext.getString(R.string.accessibility_tile_dolby_april);
        }
        return profileNames;
    }

    @Override
    public CharSequence getTileLabel() {
        return mContext.getString(R.string.quick_settings_dolby_audio_label);
    }

    @Override
    public Intent getLongClickIntent() {
        return DAX_PROFILE_SETTINGS;
    }

    @Override
    public BooleanState newTileState() {
        return new BooleanState();
    }

    @Override
    public DetailAdapter getDetailAdapter() {
        return mDaxProfileDetailAdapter;
    }

    @Override
    public void setListening(boolean listening) {
        // The tile hears controller changes only between setListening(true) and
        // setListening(false).
        if(listening) {
            mController.addCallback(mCallback);
        } else {
            mController.removeCallback(mCallback);
        }
    }

    @Override
    public int getMetricsCategory() {
        return 116;
    }

    @Override
    protected void handleDestroy() {
        super.handleDestroy();
        mContext.unregisterReceiver(mDolbyIntentReceiver);
    }

    @Override
    protected DetailAdapter createDetailAdapter() {
        return new DaxProfileDetailAdapter();
    }

    @Override
    protected void handleClick() {
        // The next handleUpdateState copies this flag into state.isClick and then clears it, so
        // only the update that follows a tap is marked as a click.
        mTileClick = true;
        mController.swapDolbyState();
    }

    @Override
    protected void handleSecondaryClick() {
        // The secondary target performs the same toggle as the main tap.
        handleClick();
    }

    @Override
    protected void handleUpdateState(BooleanState state, Object arg) {
        state.isClick = mTileClick;
        mTileClick = false;
        state.icon = ResourceIcon.get(R.drawable.ic_qs_dolby_bn);
        state.label = mContext.getString(R.string.quick_settings_dolby_audio_label);
        state.dualTarget = true;
        // While HDMI is plugged, the controller is not queried, state.value and state.state keep
        // their previous values, and the detail panel is closed.
        if (mHdmiPlugged) {
            state.icon = ResourceIcon.get(R.drawable.ic_qs_dolby_bn);
            state.label = mContext.getString(R.string.quick_settings_dolby_audio_label);
            showDetail(false);
        } else {
            int daxState = mController.getDolbyState();
            // Only state 1 counts as on. For example, state 2 gives value false, STATE_INACTIVE
            // and the generic label.
            state.value = daxState == 1;
            switch(daxState) {
                case 1:
                    state.icon = ResourceIcon.get(R.drawable.ic_qs_dolby_bn);
                    int selectedProfile = mController.getDolbyProfile();
                    String[] profileNames = getProfileNames();
                    // The label becomes the selected profile's name; for example, profile 2
                    // without the "DS1" prefix shows the music string.
                    state.label = profileNames[selectedProfile];
                    break;
                case 2:
                    state.icon = ResourceIcon.get(R.drawable.ic_qs_dolby_bn);
                    state.label = mContext.getString(R.string.quick_settings_dolby_audio_label);
                    break;
                case 0:
                    state.icon = ResourceIcon.get(R.drawable.ic_qs_dolby_bn);
                    state.label = mContext.getString(R.string.quick_settings_dolby_audio_label);
                    break;
            }
            state.state = state.value ? Tile.STATE_ACTIVE: Tile.STATE_INACTIVE;
        }
    }

    /**
     * Holds a profile's two drawable ids and its position, which is both its array index and the
     * value sent to setDolbyProfile.
     */
    public class Profile {
        private int mIconSelected;
        private int mIconNormal;
        private int mPosition;

        public Profile(int iconSelected, int iconNormal, int position) {
            mIconSelected = iconSelected;
            mIconNormal = iconNormal;
            mPosition = position;
        }

        public int getIcon(boolean selected) {
            return selected ? mIconSelected : mIconNormal;
        }
   }

    private final class DaxProfileDetailAdapter implements DetailAdapter, QSDetailItems.Callback {
         private QSDetailItems mItems;

         @Override
         public CharSequence getTitle() {
             return mContext.getString(R.string.accessibility_tile_dolby);
         }

         @Override
         public Intent getSettingsIntent() {
             return DAX_PROFILE_SETTINGS;
         }

         @Override
         public Boolean getToggleState() {
             // Returns the tile's last computed value, not a fresh read from the controller.
             return mState.value;
         }

         @Override
         public void setToggleState(boolean state) {
             // The requested value is not read; the controller's state is swapped, just as on a
             // tile tap.
             mController.swapDolbyState();
         }

         @Override
         public int getMetricsCategory() {
             return 116;
         }

         @Override
         public View createDetailView(Context context, View convertView, ViewGroup parent) {
             // The view is reused from convertView or inflated, and this adapter becomes its
             // callback so item clicks reach onDetailItemClick.
             mItems = QSDetailItems.convertOrInflate(context, convertView, parent);
             mItems.setTagSuffix("Dolby");
             mItems.setCallback(this);
             updateItems();
             setItemsVisible(true);
             return mItems;
         }

         public void setItemsVisible(boolean visible) {
             if (mItems != null) {
                 mItems.setItemsVisible(visible);
             }
         }

         private void updateItems() {
             if (mItems != null) {
                int daxState = mController.getDolbyState();
                boolean state = daxState == 1;
                // When the effect is not on, the list is cleared and an empty-state message is
                // shown, worded according to the version prefix.
                if (!state) {
                    String productVersion = mController.getDolbyVersion();
                    if(productVersion.substring(0, 3).equals("DS1")){
                        mItems.setEmptyState(R.drawable.ic_qs_dolby_off, R.string.quick_settings_dolby_audio_off_detail_ds1);
                  } else {
                        mItems.setEmptyState(R.drawable.ic_qs_dolby_off, R.string.quick_settings_dolby_audio_off_detail);
                    }
                    mItems.setItems(null);
                 } else {
                    // One item per profile. The item whose index equals the controller's profile
                    // gets the selected icon, and its tag carries the Profile for
                    // onDetailItemClick.
                    final Item[] items = new Item[mProfiles.length];
                    for(int i = 0; i < mProfiles.length; i++) {
                        Item item = new Item();
                        String[] profileNames = getProfileNames();
                        boolean selected = i == mController.getDolbyProfile();
                        item.icon = mProfiles[i].getIcon(selected);
                        item.line1 = profileNames[i];
                        item.tag = mProfiles[i];
                        items[i] = item;
                    }
                    mItems.setItems(items);
                    // Refreshing after the rebuild keeps the tile label in step with the profile
                    // shown as selected.
                    refreshState();
                 }
             }
         }

         public void onDetailItemClick(Item item) {
             // Clicks are ignored when the item carries no Profile or the tile currently shows the
             // effect as off.
             if (item == null || item.tag == null || !mState.value) {
                 return;
             }
             Profile profile = (Profile) item.tag;
             // Clicking the profile that is already selected does nothing.
             if(profile.mPosition != -1 && profile.mPosition != mController.getDolbyProfile()) {
                 if (mController != null) {
                     mController.setDolbyProfile(profile.mPosition);
                 }
               // Rebuilding the list moves the selected icon to the newly chosen profile.
               updateItems();
            }
         }

         @Override
         public void onDetailItemDisconnect(Item item) {

         }
   }

   /**
    * On each controller notification the tile state is refreshed, and the detail list is rebuilt
    * only while the detail panel is showing.
    */
   private final class Callback implements DolbyAudioController.Callback  {
         @Override
         public void updateDolbyTileUI() {
            refreshState();
            if(isShowingDetail()) {
                mDaxProfileDetailAdapter.updateItems();
            }
         }
   }
}
