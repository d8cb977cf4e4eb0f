/*
 * Drives the quick-settings tile with a host lambda that only supplies the application context: it
 * listens, refreshes, is tapped twice, has its detail built and row 2 picked, then is destroyed.
 * After each step show prints the tile's label, value and state and dumps the controller taken
 * from Dependency.
 */
package com.zalsalin.examples;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.systemui.Dependency;
import com.android.systemui.qs.QSDetailItems;
import com.android.systemui.qs.tiles.DolbyAudioTile;
import com.android.systemui.statusbar.policy.DolbyAudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;

/**
 * SystemUI's part for the quick-settings tile: made with a host, listening, tapped, its detail used,
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
public class TileExample {

    private static void show(String step, DolbyAudioTile tile, DolbyAudioController controller) {
        System.out.println(step + ": label \"" + tile.getState().label + "\", value " + tile.getState().value
                + ", state " + tile.getState().state);
        // Auto-flush keeps the dump's lines in order with the println output around them.
        PrintWriter pw = new PrintWriter(System.out, true);
        controller.dump(null, pw, new String[0]);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        DolbyAudioController controller = Dependency.get(DolbyAudioController.class);
        DolbyAudioTile tile = new DolbyAudioTile(() -> context);
        tile.setListening(true);
        tile.refreshState();
        show("listening", tile, controller);

        tile.click();
        show("tap", tile, controller);
        tile.click();
        show("tap", tile, controller);

        tile.showDetail(true);
        // The detail is built with no reused view and no parent; its first child is taken as the
        // container of TextView rows.
        QSDetailItems detail = (QSDetailItems) tile.getDetailAdapter().createDetailView(context, null, null);
        ViewGroup rows = (ViewGroup) detail.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("detail row " + i + ": " + ((TextView) rows.getChildAt(i)).getText());
        }
        // Needs at least three rows.
        rows.getChildAt(2).performClick();
        show("picked row 2", tile, controller);
        tile.destroy();
    }
}
