/*
 * Checks the home screen for a user who is not activated and for an active one, then the rest
 * toggle and the drawer entries that open other screens. Effects on the backend are read back
 * through field, which fetches the user record.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import android.support.v4.widget.DrawerLayout;

import com.privaza.craftsman.activity.CallingCardActivity;
import com.privaza.craftsman.activity.ExamCenterActivity;
import com.privaza.craftsman.activity.HomeActivity;
import com.privaza.craftsman.activity.InviteFriendsActivity;
import com.privaza.craftsman.activity.NoticeActivity;
import com.privaza.craftsman.activity.SettingActivity;
import com.privaza.craftsman.activity.WalletActivity;
import com.privaza.craftsman.activity.WorkCenterActivity;
import com.privaza.craftsman.activity.WorkTimeActivity;

import org.junit.Test;

public class HomeTest extends AppTest {

    /**
     * Reads one field of a user from the backend and wraps checked exceptions, so it can be called
     * inside the BooleanSupplier passed to waitFor.
     */
    private static String field(String id, String key) {
        try {
            return user(id).getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void notActivatedUserSeesActivationAndGetsItsType() {
        signIn("2");
        HomeActivity home = start(HomeActivity.class);
        // User 2 gets the activation panel in place of the order tabs and the status bar.
        waitFor(() -> home.findViewById(R.id.activity_home_activation_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_frame_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_status_layout).getVisibility());
        // Nothing in the test posts for user 2, so the ARTISANTYPE of "2" it waits for has to come
        // from a request the home screen makes.
        waitFor(() -> field("2", "ARTISANTYPE").equals("2"));
    }

    @Test
    public void activeUserSeesOrderTabsAndTogglesRest() {
        signIn("1");
        HomeActivity home = start(HomeActivity.class);
        TextView name = home.findViewById(R.id.activity_home_menu_name);
        waitFor(() -> name.getText().toString().equals("张师傅"));
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_activation_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_frame_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_wait_service_layout).getVisibility());

        TextView status = home.findViewById(R.id.activity_home_status);
        // Each toggle changes the label; STATUS is asserted right after the label changes, so the
        // label is expected to update only once the backend has stored 3 for resting or 1 for
        // taking orders.
        home.findViewById(R.id.activity_home_status_toggle).performClick();
        waitFor(() -> status.getText().toString().equals("休息中"));
        assertEquals("3", field("1", "STATUS"));
        home.findViewById(R.id.activity_home_status_toggle).performClick();
        waitFor(() -> status.getText().toString().equals("接单中"));
        assertEquals("1", field("1", "STATUS"));
    }

    @Test
    public void menuEntriesAndMessageOpenTheirScreens() {
        signIn("1");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.activity_home_menu).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_menu);
        // the drawer slides in as it is drawn: computeScroll is the drawing's step
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });

        // Entries and screens are parallel arrays: entry i must start screens[i], and the last
        // pair is the message button rather than a drawer entry.
        int[] entries = {R.id.activity_home_menu_exam, R.id.activity_home_menu_calling_card,
                R.id.activity_home_menu_wallet, R.id.activity_home_menu_work_time,
                R.id.activity_home_menu_work_confluence, R.id.activity_home_menu_invite_friends,
                R.id.activity_home_menu_setting, R.id.activity_home_message};
        Class<?>[] screens = {ExamCenterActivity.class, CallingCardActivity.class, WalletActivity.class,
                WorkTimeActivity.class, WorkCenterActivity.class, InviteFriendsActivity.class,
                SettingActivity.class, NoticeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // performClick returns true only when a click listener ran, and nextStarted takes one
            // started intent per round, so each click is matched with the screen it started.
            assertTrue(home.findViewById(entries[i]).performClick());
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
