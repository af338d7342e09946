/*
 * Robolectric tests that drive two of the app's screens and check them against the backend's own
 * answers. The first test compares each work center tab's order, favorite and customer counts with
 * the counts fetched directly for the same period type, before and after an order is finished. The
 * second test sets working hours through time picker dialogs and reads them back through
 * gethours.do. It then reopens the settings screen and changes only the end time.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.privaza.craftsman.activity.SetWorkTimeActivity;
import com.privaza.craftsman.activity.WorkCenterActivity;
import com.privaza.craftsman.activity.WorkTimeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class WorkTest extends AppTest {

    /**
     * Wraps any exception in an IllegalStateException so that counts can call this without
     * declaring checked exceptions.
     */
    private static String count(String path, String key, String type) {
        try {
            // All three endpoints get user id 1 and status 5; only the period type differs between
            // the tabs.
            return post(path, "id", "1", "type", type, "status", "5").getJSONObject("result").getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tab's counts once they show what the server computes for its period. */
    private static String counts(WorkCenterActivity center, int fragment, String type) {
        // Waits until the manager holds more than `fragment` fragments, so that get(fragment)
        // below has an entry at that index.
        waitFor(() -> center.getFragmentManager().getFragments().size() > fragment);
        Fragment tab = center.getFragmentManager().getFragments().get(fragment);
        // Fetched once, before waiting, and joined as orders/favorites/customers, for example
        // "1/1/1".
        String expected = count("/artisan/doneordercount.do", "ORDERCOUNT", type) + "/"
                + count("/artisan/favoritecount.do", "FAVORITECOUNT", type) + "/"
                + count("/artisan/customercount.do", "CUSTOMERCOUNT", type);
        // Polls the tab's three TextViews, joined the same way, until they show exactly the
        // fetched string.
        waitFor(() -> expected.equals(text(tab, R.id.fragment_order_count) + "/"
                + text(tab, R.id.fragment_collect_count) + "/" + text(tab, R.id.fragment_deal_user_count)));
        // The screen's match is already proven by the wait, so callers only need to assert the
        // backend values themselves.
        return expected;
    }

    private static String text(Fragment fragment, int id) {
        // getView is only non-null once the tab's view exists, which the wait in counts allows
        // for; each id must be a TextView.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void workCenterTabsShowTheServersCounts() throws Exception {
        signIn("1");
        WorkCenterActivity center = start(WorkCenterActivity.class);
        assertEquals("1/1/1", counts(center, 0, "1"));
        center.findViewById(R.id.activity_my_follow_craftsman_layout).performClick();
        // The second tab's counts are only checked against the screen, not against fixed numbers.
        counts(center, 1, "2");
        center.findViewById(R.id.activity_my_follow_shop_layout).performClick();
        assertEquals("3/3/3", counts(center, 2, "3"));

        // order 23 is of the customer of today's other finished order
        post("/order/serve.do", "id", "23");
        // Serve comes before end. Today's counts then go from 1/1/1 to 2/1/1: there is one more
        // finished order, favorites are unchanged, and it is the same customer, so the customer
        // count stays 1.
        post("/order/end.do", "id", "23");
        // Leaves the third tab so that the first tab is checked again with fresh counts.
        center.findViewById(R.id.activity_my_follow_goods_layout).performClick();
        assertEquals("2/1/1", counts(center, 0, "1"));
    }

    /**
     * Clicking the field opens a TimePickerDialog. The newest dialog from ShadowDialog is taken,
     * given the time, and confirmed.
     */
    private static void pick(SetWorkTimeActivity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void workTimeIsAddedThenUpdated() throws Exception {
        signIn("1");
        WorkTimeActivity workTime = start(WorkTimeActivity.class);
        workTime.findViewById(R.id.activity_work_time_go_setting).performClick();
        SetWorkTimeActivity set = startNext(SetWorkTimeActivity.class);
        settle();
        set.findViewById(R.id.activity_set_work_time_save).performClick();
        // With neither time set, the start time is reported first.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(set, R.id.activity_set_work_time_start, 8, 30);
        set.findViewById(R.id.activity_set_work_time_save).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pick(set, R.id.activity_set_work_time_end, 18, 0);
        set.findViewById(R.id.activity_set_work_time_save).performClick();
        // The save is only awaited through the activity finishing before the stored hours are
        // read.
        waitFor(set::isFinishing);
        JSONObject hours = post("/artisan/gethours.do", "id", "1").getJSONObject("result");
        assertEquals("08:30", hours.getString("STARTTIME"));
        assertEquals("18:00", hours.getString("ENDTIME"));

        SetWorkTimeActivity again = start(SetWorkTimeActivity.class);
        TextView start = again.findViewById(R.id.activity_set_work_time_start);
        // Waits until the loaded hours appear, so the end time can then be read directly.
        waitFor(() -> start.getText().toString().equals("08:30"));
        assertEquals("18:00", ((TextView) again.findViewById(R.id.activity_set_work_time_end)).getText().toString());
        // Only the end time changes, so the second save must keep 08:30 as the start.
        pick(again, R.id.activity_set_work_time_end, 19, 15);
        again.findViewById(R.id.activity_set_work_time_save).performClick();
        waitFor(again::isFinishing);
        assertEquals("19:15", post("/artisan/gethours.do", "id", "1").getJSONObject("result").getString("ENDTIME"));
    }
}
