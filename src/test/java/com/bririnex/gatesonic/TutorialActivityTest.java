/*
 * Checks the tutorial pager. It starts on a multiple of NUM_ITEMS that is larger than NUM_ITEMS,
 * so pages repeat in both directions. The next button and a timer each turn one page. Skip starts
 * the main activity and finishes the tutorial.
 */
package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void nextAndTheTimerTurnPagesWithoutEndAndSkipOpensTheMainScreen() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        int first = pager.getCurrentItem();
        // The pager starts on the first page, far enough from position 0 to go back too.
        assertEquals(0, first % TutorialActivity.NUM_ITEMS);
        assertTrue(first > TutorialActivity.NUM_ITEMS);

        activity.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first + 1, pager.getCurrentItem());

        // After 4900 ms of looper time the timer has not fired; 100 ms more brings it to 5000 ms
        // and turns to first + 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(first + 1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(first + 2, pager.getCurrentItem());

        // Past the last page the first one comes again.
        pager.setCurrentItem(first + TutorialActivity.NUM_ITEMS - 1);
        activity.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem() % TutorialActivity.NUM_ITEMS);

        activity.findViewById(R.id.skipBtn).performClick();
        assertEquals(GateSonicMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
