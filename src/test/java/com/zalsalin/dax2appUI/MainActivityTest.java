/*
 * Robolectric tests for the app's main activity. The activity drives the engine through its own
 * client while the test's `engine` client reads and changes the same state, and engine changes
 * reach the screen through broadcasts from `DolbyNativeService`. `start()` initializes the service
 * before it builds the activity. `route()` replaces `AudioManager`'s static service so the test
 * chooses the output device mask. `stop()` releases the service and clears that replacement after
 * each test, and `idle()` delivers posted work and broadcasts.
 */
package com.zalsalin.dax2appUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talletia.adapt.dolby_service.DolbyNativeService;
import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DsParams;
import com.zalsalin.dax.DsTuning;
import com.zalsalin.dax.stubs.ShadowDaxEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Another client of the engine, as the tile and Settings are.
    private final DolbyAudioEffect engine = new DolbyAudioEffect(0, 0);
    private final DolbyNativeService service = new DolbyNativeService();
    private ActivityController<MainActivity> screen;
    private MainActivity app;

    private MainActivity start() {
        // The device starts the native event service; the app follows its broadcasts.
        service.init(RuntimeEnvironment.getApplication());
        // `screen` is kept so tests can pause, stop, resume or recreate the activity.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        app = screen.get();
        return app;
    }

    @After
    public void stop() {
        service.release();
        // `sService` is static, so without this reset the proxy installed by `route()` would stay
        // in place for later tests.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's audio output, as the audio service reports it. */
    private static void route(int deviceMask) {
        // The proxy answers `getDeviceMaskForStream` with the given mask. Every other call returns
        // the default for its return type: null, 0 or false.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(
                IAudioService.class.getClassLoader(), new Class<?>[] {IAudioService.class},
                (proxy, method, args) -> method.getName().equals("getDeviceMaskForStream") ? deviceMask
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * After the pager moves, `idle` lets it build the page. Pages are tagged with their profile
     * number, which is how `findViewWithTag` finds them.
     */
    private View page(int profile) {
        ViewPager pager = app.findViewById(R.id.profileViewpager);
        pager.setCurrentItem(profile);
        idle();
        return pager.findViewWithTag(profile);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theMainScreenOpensAtTheEngineProfileAndChoosesProfiles() {
        engine.setProfile(3);
        start();
        ViewPager pager = app.findViewById(R.id.profileViewpager);
        // Six profile pages. The pager opens at the engine's profile, 3.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Game", ((TextView) page(3).findViewById(R.id.profileName)).getText().toString());
        assertEquals("Custom", pager.getAdapter().getPageTitle(5));
        // Turning to page 1 sets engine profile 1. A profile set through the other client moves
        // the pager once its broadcast is delivered.
        page(1);
        assertEquals(1, engine.getProfile());
        engine.setProfile(4);
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(app.findViewById(R.id.geqView).isShown());
    }

    @Test
    public void theOnOffButtonDrivesAndFollowsTheEngine() {
        start();
        Switch power = app.findViewById(R.id.powerButton);
        // The engine starts on, so the switch starts checked, and a click turns processing off.
        assertTrue(power.isChecked());
        power.performClick();
        assertFalse(engine.getDsOn());
        engine.setDsOn(true);
        idle();
        assertTrue(power.isChecked());
    }

    @Test
    public void ieqPresetsAndOffAreStoredInTheProfile() {
        start();
        View music = page(2);
        GridView presets = music.findViewById(R.id.equalizerListView);
        // The "Music" page, profile 2, shows three preset cells. Cell 1, "Rich", stores preset 2,
        // so cells are numbered from preset 1 and 0 means off.
        assertEquals(3, presets.getChildCount());
        View rich = presets.getChildAt(1);
        // Cells respond to a touch down and up at (1, 1) inside the cell, not to `performClick`.
        touch(rich, MotionEvent.ACTION_DOWN, 1, 1);
        touch(rich, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(2, engine.getIeqPreset());
        assertEquals("Rich", ((TextView) music.findViewById(R.id.ieqName)).getText().toString());
        music.findViewById(R.id.equalizerListOff).performClick();
        assertEquals(0, engine.getIeqPreset());
        assertEquals("Off", ((TextView) music.findViewById(R.id.ieqName)).getText().toString());
        // A description-only profile shows no presets.
        assertFalse(page(1).findViewById(R.id.music_custom_profile).isShown());
    }

    @Test
    public void theProfileResetButtonShowsOnceAChangeIsMadeAndResetsIt() {
        start();
        View custom = page(5);
        View reset = custom.findViewById(R.id.profileResetButton);
        assertFalse(reset.isShown());
        // The reset button appears only once the profile is modified. Pressing it clears dialog
        // enhancement, unchecks the switch and hides the button again.
        custom.findViewById(R.id.deButton).performClick();
        idle();
        assertTrue(engine.getDialogEnhancementEnabled());
        assertTrue(reset.isShown());
        reset.performClick();
        idle();
        assertFalse(engine.isProfileSpecificSettingsModified(5));
        assertFalse(((Switch) custom.findViewById(R.id.deButton)).isChecked());
        assertFalse(reset.isShown());
    }

    @Test
    public void theSurroundVirtualizerFollowsTheOutput() {
        // With mask 2 at start, the `svButton` switch drives the speaker virtualizer and leaves
        // the headphone one off.
        route(2);
        start();
        View custom = page(5);
        Switch sv = custom.findViewById(R.id.svButton);
        sv.performClick();
        assertTrue(engine.getDolbyVirtualSpeakerVirtualizerEnabled());
        assertFalse(engine.getDolbyHeadphoneVirtualizerEnabled());

        // A wired headset: the switch drives the headphone virtualizer.
        route(4);
        // After a headset plug with mask 4, the same switch shows the headphone virtualizer's
        // state, which is still off.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(sv.isChecked());
        sv.performClick();
        assertTrue(engine.getDolbyHeadphoneVirtualizerEnabled());

        // A2DP takes over: the switch is off and disabled until it goes.
        route(128);
        // With mask 128 and A2DP connected, the switch is disabled and unchecked. On disconnect
        // with mask 2 it is enabled again and shows the speaker virtualizer, still on from the
        // first click.
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertFalse(sv.isEnabled());
        assertFalse(sv.isChecked());
        route(2);
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertTrue(sv.isEnabled());
        assertTrue(sv.isChecked());

        // Unplugged, the speaker's setting shows again.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The speaker virtualizer is turned off through the other client. The detach broadcast
        // then refreshes the switch, which reads false.
        engine.setDolbyVirtualSpeakerVirtualizerEnabled(false);
        send(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertFalse(sv.isChecked());

        // A USB audio device is a headset too.
        UsbConfiguration configuration = new UsbConfiguration(1, "audio", 0, 0);
        configuration.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, "audio", 1, 1, 0)});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "maker", "headset", "1.0",
                new UsbConfiguration[] {configuration}, "1", true, false, false, false, false)
                .build((IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                        new Class<?>[] {IUsbSerialReader.class}, (proxy, method, args) -> null));
        send(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
        assertTrue(sv.isChecked());
    }

    @Test
    public void aMonoSpeakerDisablesTheSurroundVirtualizer() {
        // On a mono speaker the switch is disabled. A programmatic `setChecked(true)` ends up
        // unchecked, and the engine's speaker virtualizer stays off.
        ShadowDaxEngine.setMonoSpeaker(true);
        route(2);
        start();
        Switch sv = page(5).findViewById(R.id.svButton);
        assertFalse(sv.isEnabled());
        sv.setChecked(true);
        assertFalse(sv.isChecked());
        assertFalse(engine.getDolbyVirtualSpeakerVirtualizerEnabled());
    }

    @Test
    public void theHeadsetNotificationFollowsThePlug() {
        route(4);
        start();
        page(5);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Plugging a headset posts one notification, and unplugging removes it.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(1, shadowOf(notifications).size());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theGlobalSwitchesAndTheirResetButton() {
        start();
        View reset = app.findViewById(R.id.globalSettingsResetButton);
        assertFalse(reset.isShown());
        // The two global switches write `{1}` to the volume leveler and bass parameters. Once the
        // universal settings are modified the global reset button shows, and pressing it unchecks
        // both switches and hides the button.
        app.findViewById(R.id.vlButton).performClick();
        app.findViewById(R.id.beButton).performClick();
        idle();
        assertArrayEquals(new int[] {1}, engine.getUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt()));
        assertArrayEquals(new int[] {1}, engine.getUniversalParameter(DsParams.BassEnable.toInt()));
        assertTrue(reset.isShown());
        reset.performClick();
        idle();
        assertFalse(engine.isUniversalSettingsModified());
        assertFalse(((Switch) app.findViewById(R.id.vlButton)).isChecked());
        assertFalse(((Switch) app.findViewById(R.id.beButton)).isChecked());
        assertFalse(reset.isShown());
    }

    @Test
    public void theEngineValuesShowAsTheScreenOpensAndResumes() {
        // Universal mode is turned on first, because universal parameters are refused without it.
        engine.setUniversalMode(true);
        engine.setUniversalParameter(DsParams.DolbyVolumeLevelerEnable.toInt(), new int[] {1});
        start();
        assertTrue(((Switch) app.findViewById(R.id.vlButton)).isChecked());
        View custom = page(5);
        // Values changed while the activity is stopped show on its switches and the profile reset
        // button after it starts and resumes.
        screen.pause().stop();
        engine.setDialogEnhancementEnabled(true);
        engine.setUniversalParameter(DsParams.BassEnable.toInt(), new int[] {1});
        idle();
        screen.start().resume();
        assertTrue(((Switch) custom.findViewById(R.id.deButton)).isChecked());
        assertTrue(custom.findViewById(R.id.profileResetButton).isShown());
        assertTrue(((Switch) app.findViewById(R.id.beButton)).isChecked());
    }

    @Test
    public void aDragOnTheEqualizerSetsThatBand() {
        start();
        GeqView geq = app.findViewById(R.id.geqView);
        // The view is split into ten equal bands. An x of 2.5 band widths falls in band 2,
        // counting from 0, which becomes `mSelectedBar` while the finger is down.
        float band = geq.getWidth() / 10f;
        touch(geq, MotionEvent.ACTION_DOWN, band * 2.5f, geq.getHeight() / 2f);
        assertEquals(2, geq.mSelectedBar);
        // Dragging band 2 to the top edge and lifting sets that band's gain to 12 and leaves the
        // other bands at 0. `mSelectedBar` returns to -1, and the graphic equalizer is switched on
        // as `{1}`.
        touch(geq, MotionEvent.ACTION_MOVE, band * 2.5f, 0);
        touch(geq, MotionEvent.ACTION_UP, band * 2.5f, 0);
        idle();
        assertEquals(-1, geq.mSelectedBar);
        assertArrayEquals(new int[] {0, 0, 12, 0, 0, 0, 0, 0, 0, 0},
                engine.getUniversalParameter(DsParams.GraphicEqualizerBandGains.toInt()));
        assertArrayEquals(new int[] {1}, engine.getUniversalParameter(DsParams.GraphicEqualizerEnable.toInt()));
        assertTrue(app.findViewById(R.id.globalSettingsResetButton).isShown());
    }

    @Test
    public void theSideMenuOpensHeadphoneTuningAndBack() throws Exception {
        start();
        shadowOf(app).clickMenuItem(android.R.id.home);
        // The drawer slides as it is drawn, which Robolectric does not do itself.
        DrawerLayout drawer = app.findViewById(R.id.drawerLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        app.findViewById(R.id.menuHeadphoneTuning).performClick();
        idle();
        ListView tunings = app.findViewById(R.id.tuningsListView);
        // The tuning list has three entries. Entry 0 is "headphone_port", shown as "Default
        // headphone" in the selected color because it is the engine's current choice.
        assertEquals(3, tunings.getCount());
        assertEquals("headphone_port", tunings.getItemAtPosition(0));
        assertEquals("Default headphone", ((TextView) tunings.getChildAt(0)).getText().toString());
        assertEquals(app.getColor(R.color.colorHpTuningSelectedText), ((TextView) tunings.getChildAt(0)).getCurrentTextColor());
        // Picking entry 2 selects "over_ear" in the engine and gives that row the selected color.
        tunings.performItemClick(tunings.getChildAt(2), 2, 2);
        idle();
        assertEquals("over_ear", engine.getSelectedTuningDevice(DsTuning.headphone_port.toInt()));
        assertEquals(app.getColor(R.color.colorHpTuningSelectedText), ((TextView) tunings.getChildAt(2)).getCurrentTextColor());
        // Back removes the tuning list and shows the profile pager again.
        app.findViewById(R.id.menuBack).performClick();
        idle();
        assertNull(app.findViewById(R.id.tuningsListView));
        assertTrue(app.findViewById(R.id.profileViewpager).isShown());
    }

    @Test
    public void theHeadphoneTuningPageOutlivesARecreateAndAFailingEngine() {
        start();
        app.findViewById(R.id.menuHeadphoneTuning).performClick();
        idle();
        // The tuning page is still showing after the activity is recreated.
        screen.recreate();
        app = screen.get();
        idle();
        ListView tunings = app.findViewById(R.id.tuningsListView);
        assertEquals(3, tunings.getCount());
        // Once the activity's own effect is released, opening the tuning page again shows an empty
        // list instead of failing.
        app.getDolbyAudioEffect().release();
        app.findViewById(R.id.menuHeadphoneTuning).performClick();
        idle();
        assertEquals(0, ((ListView) app.findViewById(R.id.tuningsListView)).getCount());
    }

    @Test
    public void theProfilePagesRebuildWhenThePagerIsToldOfAChange() {
        engine.setProfile(2);
        start();
        ViewPager pager = app.findViewById(R.id.profileViewpager);
        // Rebuilding the pages after `notifyDataSetChanged` keeps their content, so page 2 is
        // still named "Music".
        pager.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("Music", ((TextView) page(2).findViewById(R.id.profileName)).getText().toString());
    }

    @Test
    public void theExplorePageLinksOpenTheirPages() {
        start();
        app.findViewById(R.id.menuExplore).performClick();
        idle();
        // Each button on the explore page starts an `ACTION_VIEW` intent for its own web page.
        app.findViewById(R.id.btnupgotodolbyatmos).performClick();
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, up.getAction());
        assertEquals("http://www.audio-vendor.example/technologies/surround.html", up.getDataString());
        app.findViewById(R.id.btndowngotoaccess).performClick();
        assertEquals("http://www.audio-vendor.example/androidapps", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theTabletListsTheProfilesBesideOnePanel() {
        engine.setProfile(1);
        start();
        ListView presets = app.findViewById(R.id.presetsListView);
        assertEquals(6, presets.getCount());
        assertEquals(1, presets.getCheckedItemPosition());
        // Picking row 5 sets engine profile 5 and shows the feature switches instead of the
        // description. Setting profile 3 through the other client moves the check and brings the
        // description back.
        presets.performItemClick(presets.getChildAt(5), 5, 5);
        idle();
        assertEquals(5, engine.getProfile());
        assertEquals(5, presets.getCheckedItemPosition());
        assertTrue(app.findViewById(R.id.featureSwitches).isShown());
        assertFalse(app.findViewById(R.id.profileDescription).isShown());
        engine.setProfile(3);
        idle();
        assertEquals(3, presets.getCheckedItemPosition());
        assertTrue(app.findViewById(R.id.profileDescription).isShown());
    }
}
