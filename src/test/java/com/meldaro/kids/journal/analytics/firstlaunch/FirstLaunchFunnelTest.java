/*
 * Checks that the first-launch funnel reports steps only between init and release. Before init and
 * after release, getInstance hands back a NotFirstLaunchFunnel whose calls log nothing, and a
 * second init keeps the same instance.
 */
package com.meldaro.kids.journal.analytics.firstlaunch;

import static com.meldaro.kids.journal.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchFunnelTest {

    @Test
    public void stepsAreSentOnlyBetweenInitAndRelease() {
        // Releasing first makes the test independent of any funnel an earlier test left behind.
        FirstLaunchFunnel.release();
        FirstLaunchFunnel.getInstance().descriptionView();
        assertTrue(FirstLaunchFunnel.getInstance() instanceof NotFirstLaunchFunnel);

        FirstLaunchFunnel.init(RuntimeEnvironment.getApplication());
        IFirstLaunchFunnel funnel = FirstLaunchFunnel.getInstance();
        FirstLaunchFunnel.init(RuntimeEnvironment.getApplication());
        assertSame(funnel, FirstLaunchFunnel.getInstance());
        funnel.journalView();
        FirstLaunchFunnel.release();
        FirstLaunchFunnel.getInstance().journalPurchaseStart();

        // Init logs the start step itself and the second init adds no second start line; the
        // description and purchase calls outside the window leave no line.
        assertEquals("first / launch / 1_first_launch_start_app\nfirst / launch / 9_first_launch_journal_view\n", events());
    }
}
