/*
 * Runs the app's start under Robolectric: the native service is started on the application, then
 * MainActivity is built through setup and its screen is printed line by line. The profile pager is
 * read for its start page and for profile 5, then the power switch and global switches are read
 * from the whole window. The side menu's entries follow, each read after the main looper is idled,
 * and the tutorial is built from the recorded intent and stepped through page by page.
 */
package com.zalsalin.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talletia.adapt.dolby_service.DolbyNativeService;
import com.zalsalin.dax2appUI.MainActivity;
import com.zalsalin.dax2appUI.R;
import com.zalsalin.dax2appUI.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the device starts the native event service, then the app's main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Shows a view's state as text: "(not shown)" when the id is absent or the view is hidden,
     * "on" or "off" for a Switch, otherwise its text. The Switch test comes first because a Switch
     * is itself a TextView and would otherwise print its label; any other view type fails the
     * cast.
     */
    private static String text(View screen, int id) {
        View view = screen.findViewById(id);
        if (view == null || !view.isShown()) {
            return "(not shown)";
        }
        if (view instanceof Switch) {
            return ((Switch) view).isChecked() ? "on" : "off";
        }
        return ((TextView) view).getText().toString();
    }

    @Test
    public void run() {
        new DolbyNativeService().init(RuntimeEnvironment.getApplication());
        Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = app.findViewById(R.id.profileViewpager);
        // Reads the page shown at start, then profile 5; if the start page is 5 it is printed
        // twice. Each page is found by an Integer tag equal to its profile number.
        for (int profile : new int[] {pager.getCurrentItem(), 5}) {
            pager.setCurrentItem(profile);
            View page = pager.findViewWithTag(profile);
            System.out.println("profile " + profile + ": " + text(page, R.id.profileName));
            System.out.println("  description: " + text(page, R.id.profileDescription));
            System.out.println("  intelligent equalizer: " + text(page, R.id.ieqName));
            System.out.println("  surround virtualizer: " + text(page, R.id.svButton)
                    + ", dialogue enhancer: " + text(page, R.id.deButton));
        }
        System.out.println("on/off: " + text(app.getWindow().getDecorView(), R.id.powerButton));
        System.out.println("volume leveler: " + text(app.getWindow().getDecorView(), R.id.vlButton)
                + ", bass enhancer: " + text(app.getWindow().getDecorView(), R.id.beButton));

        // The side menu's pages.
        app.findViewById(R.id.menuHeadphoneTuning).performClick();
        // Idling the main looper runs the committed fragment transaction, so the tuning list
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tunings = app.findViewById(R.id.tuningsListView);
        for (int i = 0; i < tunings.getChildCount(); i++) {
            System.out.println("headphone tuning " + i + ": " + ((TextView) tunings.getChildAt(i)).getText());
        }
        app.findViewById(R.id.menuExplore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.findViewById(R.id.btnupgotodolbyatmos).performClick();
        System.out.println("explore link opens " + shadowOf(app).getNextStartedActivity());
        app.findViewById(R.id.menuTutorial).performClick();
        // startActivity only records the intent here, so the tutorial is built from that recorded
        // intent.
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pages = tutorial.findViewById(R.id.tutorialViewPager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder dots = new StringBuilder();
            for (int dot : new int[] {R.id.dot_1, R.id.dot_2, R.id.dot_3}) {
                ImageView view = tutorial.findViewById(dot);
                // A dot counts as current when its drawable was created from the tutorial_dot
                // resource.
                dots.append(shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.tutorial_dot ? " (*)" : " ( )");
            }
            System.out.println("tutorial page " + (page + 1) + " of " + pages.getAdapter().getCount() + ", dots" + dots);
        }
    }
}
