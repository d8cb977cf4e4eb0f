/*
 * Robolectric tests for the Quick Settings tile. A tap toggles processing, and the label names the
 * current profile while on but reads "Audio effect" when off, unknown or on HDMI. The detail panel
 * lists six profiles and picks one, and a long press starts the app. The tile's state comes from
 * the `DolbyAudioController` held by `Dependency`. Engine changes reach the tile through
 * broadcasts from `DolbyNativeService`, and only while the tile is listening.
 */
package com.android.systemui.qs.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.systemui.Dependency;
import com.android.systemui.plugins.qs.QSTile.BooleanState;
import com.android.systemui.qs.QSDetailItems;
import com.android.systemui.statusbar.policy.DolbyAudioController;
import com.talletia.adapt.dolby_service.DolbyNativeService;
import com.zalsalin.dax.DolbyAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class DolbyAudioTileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same instance the tile reads through. Nulling its effect field further down changes what
     * the tile reports.
     */
    private final DolbyAudioController controller = Dependency.get(DolbyAudioController.class);
    private final DolbyAudioTile tile = new DolbyAudioTile(() -> context);
    private final DolbyAudioEffect engine = new DolbyAudioEffect(0, 0);

    /**
     * Recomputes the state before reading it, so the label reflects the engine's current values.
     */
    private String label() {
        tile.refreshState();
        return tile.getState().label.toString();
    }

    /**
     * Each call builds a fresh panel, because the convert view and the parent are both null.
     */
    private QSDetailItems openDetail() {
        tile.showDetail(true);
        return (QSDetailItems) tile.getDetailAdapter().createDetailView(context, null, null);
    }

    @Test
    public void aTapTogglesProcessingAndTheLabelNamesTheProfile() {
        tile.setListening(true);
        // Profile 2 is named "Music".
        engine.setProfile(2);
        assertEquals("Music", label());
        // Turning processing off drops the label to the plain text and marks the state inactive.
        // `isClick` is true because this state came from a click.
        tile.click();
        BooleanState state = tile.getState();
        assertFalse(engine.getDsOn());
        assertEquals("Audio effect", state.label);
        assertEquals(Tile.STATE_INACTIVE, state.state);
        assertTrue(state.isClick);
        // The secondary click toggles back on.
        tile.secondaryClick();
        assertTrue(engine.getDsOn());
        assertEquals(Tile.STATE_ACTIVE, tile.getState().state);
        // A plain refresh clears `isClick`, so it marks only the state a click produced.
        tile.refreshState();
        assertFalse(tile.getState().isClick);
        // The controller's fallback when it has no effect is "unknown", which shows as off.
        ReflectionHelpers.setField(controller, "mDolbyAudio", null);
        // Without an effect the controller reports state 2, profile -1 and version "DAX2". Profile
        // -1 has no name, so the label is the plain text.
        assertEquals(2, controller.getDolbyState());
        assertEquals(-1, controller.getDolbyProfile());
        assertEquals("DAX2", controller.getDolbyVersion());
        assertEquals("Audio effect", label());
    }

    @Test
    public void theDetailPanelListsTheProfilesAndPicksOne() {
        tile.refreshState();
        // Child 0 of the panel holds one row per profile, indexed like the profiles: 0 "Dynamic",
        // 3 "Game", 5 "Custom".
        ViewGroup rows = (ViewGroup) openDetail().getChildAt(0);
        assertEquals(6, rows.getChildCount());
        assertEquals("Dynamic", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Custom", ((TextView) rows.getChildAt(5)).getText().toString());
        // Picking row 3 sets engine profile 3, and the tile's label follows without an explicit
        // refresh.
        rows.getChildAt(3).performClick();
        assertEquals(3, engine.getProfile());
        assertEquals("Game", tile.getState().label);
        // Off, the panel shows its message instead of the profiles.
        tile.getDetailAdapter().setToggleState(false);
        QSDetailItems off = openDetail();
        assertEquals(0, ((ViewGroup) off.getChildAt(0)).getChildCount());
        assertEquals(context.getString(com.android.systemui.R.string.quick_settings_dolby_audio_off_detail),
                ((TextView) off.getChildAt(1)).getText().toString());
    }

    @Test
    public void hdmiShowsThePlainLabelAndClosesTheDetail() {
        openDetail();
        // The HDMI receiver runs on the main looper, hence the idle. While HDMI is plugged the
        // detail closes and the label is plain.
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tile.isShowingDetail());
        assertEquals("Audio effect", tile.getState().label);
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        // On unplug the label returns to the profile name, "Dynamic" for profile 0.
        assertEquals("Dynamic", tile.getState().label);
    }

    @Test
    public void aLongPressOpensTheApp() {
        tile.longClick();
        // The long press starts the activity from the application context, so it is recorded on
        // the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zalsalin.LAUNCH_DS_APP", started.getAction());
    }

    @Test
    public void theServiceBroadcastsRefreshListeningTilesAndTheDump() {
        // Engine changes become broadcasts only after `init`. The `finally` releases the service
        // even when an assertion fails.
        DolbyNativeService service = new DolbyNativeService();
        service.init(context);
        try {
            tile.setListening(true);
            engine.setProfile(4);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Voice", tile.getState().label);
            // Once the tile stops listening, profile 1 leaves the label at "Voice", the name of
            // profile 4.
            tile.setListening(false);
            engine.setProfile(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Voice", tile.getState().label);
        } finally {
            service.release();
        }
        StringWriter dump = new StringWriter();
        // The dump shows the engine's live values: state 1 (on), profile 1 as last set, and the
        // version the engine reports. Its lines end with the platform separator, which the
        // assertion normalizes to "\n".
        controller.dump(null, new PrintWriter(dump), new String[0]);
        assertEquals("DolbyAudioController state:\n  Dax state=1\n  Dax profile=1\n  Dax version=DAX2.5_DEV\n",
                dump.toString().replace(System.lineSeparator(), "\n"));
    }
}
