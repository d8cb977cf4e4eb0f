/*
 * Robolectric tests that open the tutorial from the main screen's menu and check each page: the
 * indicator dots mark only the current page, and each "_tutorial" view sits at the same screen
 * position as its counterpart in the same activity. openFromTheMenu clicks the menu item and
 * starts TutorialActivity from the intent that the click produced. It stores that activity in the
 * shared tutorial field, which dots and assertOver read, so each test must call it first. One test
 * covers the default three-page layout and the other covers the two-page tablet landscape layout.
 */
package com.zalsalin.dax2appUI.tutorial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zalsalin.dax2appUI.MainActivity;
import com.zalsalin.dax2appUI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private Activity tutorial;

    private void openFromTheMenu() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.findViewById(R.id.menuTutorial).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent the click produced, so anything the menu put on
        // that intent reaches the tutorial.
        tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        // Runs tasks posted to the main looper during setup, so the checks that follow see the
        // finished first page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] dots(int count) {
        int[] selected = new int[count];
        // Only three ids exist, so a count above 3 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.dot_1, R.id.dot_2, R.id.dot_3};
        for (int i = 0; i < count; i++) {
            ImageView dot = tutorial.findViewById(ids[i]);
            // A dot scores 1 when its drawable came from tutorial_dot and 0 for any other
            // drawable. On the second of three pages the expected result is {0, 1, 0}.
            selected[i] = shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.tutorial_dot ? 1 : 0;
        }
        return selected;
    }

    private void assertOver(int copy, int original) {
        int[] copyAt = new int[2];
        int[] originalAt = new int[2];
        tutorial.findViewById(copy).getLocationOnScreen(copyAt);
        tutorial.findViewById(original).getLocationOnScreen(originalAt);
        // Each array holds the [x, y] of the view's top-left corner on screen, so equal arrays
        // mean the two views start at the same point.
        assertArrayEquals(originalAt, copyAt);
    }

    @Test
    public void theTutorialPagesThroughWithOneDotAPage() {
        openFromTheMenu();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertArrayEquals(new int[] {1, 0, 0}, dots(3));
        assertOver(R.id.ieqText_tutorial, R.id.ieqText);
        assertOver(R.id.equalizerListView_tutorial, R.id.equalizerListView);
        assertOver(R.id.geqView_tutorial, R.id.geqView);
        // Matching positions alone don't show that the copy is as wide as the original, so the
        // widths are compared too.
        assertEquals(tutorial.findViewById(R.id.geqView).getWidth(), tutorial.findViewById(R.id.geqView_tutorial).getWidth());
        // Passing false turns off smooth scrolling so the page change completes at once; the idle
        // that follows runs the updates it posts.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 1, 0}, dots(3));
        assertOver(R.id.svButton_tutorial, R.id.svButton);
        assertOver(R.id.deText_tutorial, R.id.deText);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 0, 1}, dots(3));
        assertOver(R.id.vlButton_tutorial, R.id.vlButton);
        assertOver(R.id.beText_tutorial, R.id.beText);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheTutorialHasTwoPages() {
        openFromTheMenu();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The tablet layout has no third dot, so findViewById gives null.
        assertNull(tutorial.findViewById(R.id.dot_3));
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 1}, dots(2));
        assertOver(R.id.vlButton_tutorial, R.id.vlButton);
        assertOver(R.id.svText_tutorial, R.id.svText);
    }
}
