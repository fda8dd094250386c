/*
 * Robolectric tests of the main screen's three tabs. After login, clicking each tab layout must
 * show that tab's fragment and hide any other fragment already added. It must also paint only that
 * tab's label in the highlight colour. A Back press made after the exit window must toast a hint
 * and leave the activity running. A second test recreates the activity and checks that the
 * fragment manager holds no duplicates. assertTab and fragment both look fragments up by class in
 * the activity's fragment manager.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SepaymainActivityTest extends Harness {

    @Test
    public void tabsSwapFragmentsAndColoursAndBackWarnsOnce() {
        SepaymainActivity main = login("北京城市职业学院", "s001");
        // Waits until the paid-bills fragment has been added, since fragment would otherwise
        // return null and assertTab would fail on f.isVisible().
        waitFor(() -> fragment(main, Sepaidfragment.class) != null);
        assertTab(main, R.id.contacts_text, Sepaidfragment.class);

        click(main.findViewById(R.id.news_layout));
        assertTab(main, R.id.news_text, Unpaidexpendfragment.class);
        click(main.findViewById(R.id.setting_layout));
        assertTab(main, R.id.setting_text, SettingFragment.class);
        click(main.findViewById(R.id.contacts_layout));
        assertTab(main, R.id.contacts_text, Sepaidfragment.class);

        // the clock starts near 0: move it past the 2 s exit window, or this press would exit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Cleared so the assertion below sees the toast from this Back press and not an earlier
        // one.
        ShadowToast.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.toast_hint6), ShadowToast.getTextOfLatestToast());
        // A single press made after the window only warns, so the activity must still be running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneFragmentATab() {
        login("北京城市职业学院", "s001");
        // A second activity instance is built with the state login left behind; setup drives it
        // through creation to resume so its tab views exist.
        ActivityController<SepaymainActivity> screen = Robolectric.buildActivity(SepaymainActivity.class).setup();
        click(screen.get().findViewById(R.id.setting_layout));
        // recreate destroys and rebuilds the activity from saved state, so the fragments it
        // restores meet any the activity adds again.
        screen.recreate();
        // Two fragments after the settings tab was visited: the first tab's and the settings one.
        // A third would mean a restored fragment was added a second time.
        assertEquals(2, screen.get().getFragmentManager().getFragments().size());
        // After recreation the first tab is shown again, not the settings tab clicked before it.
        assertTab(screen.get(), R.id.contacts_text, Sepaidfragment.class);
    }

    /**
     * Checks that the chosen label is orange and the other two grey, and that the expected
     * fragment is visible. A tab never opened has no fragment and is skipped rather than failed.
     */
    private static void assertTab(SepaymainActivity main, int textId, Class<? extends Fragment> shown) {
        for (int id : new int[] {R.id.contacts_text, R.id.news_text, R.id.setting_text}) {
            int colour = ((TextView) main.findViewById(id)).getCurrentTextColor();
            assertEquals(Color.parseColor(id == textId ? "#f7804b" : "#82858b"), colour);
        }
        for (Class<? extends Fragment> type : new Class[] {Sepaidfragment.class, Unpaidexpendfragment.class,
                SettingFragment.class}) {
            Fragment f = fragment(main, type);
            if (type == shown) {
                assertTrue(f.isVisible());
            } else if (f != null) {
                assertTrue(f.isHidden());
            }
        }
    }

    /**
     * Returns the first fragment in the manager that is an instance of type, or null when none has
     * been added.
     */
    private static Fragment fragment(SepaymainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }
}
