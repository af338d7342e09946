/*
 * Follows user 1's orders through the home screen's tabs: waiting orders are accepted and set out,
 * a servicing order is started and ended, and finished orders are listed. Order states are read
 * back from the backend through orderStatus, and the tests step them 1 waiting, 2 accepted, 3 set
 * out, 4 in service, 5 ended. Lists and fragments load asynchronously, so row and shown wait
 * before views are read.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privaza.craftsman.activity.HomeActivity;
import com.privaza.craftsman.adapter.OrderListViewAdapter;
import com.privaza.craftsman.bean.OrderListData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class OrdersTest extends AppTest {

    /**
     * Searches the backend's lists for artisan 1 in status groups 1, 3 and 5 and returns the
     * STATUS of the order with that ID, or null when no list has it; the tests find orders in all
     * five states this way.
     */
    private static String orderStatus(String id) {
        try {
            for (String group : new String[] {"1", "3", "5"}) {
                JSONArray orders = post("/order/list.do", "artisan", "1", "status", group).getJSONArray("result");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getString("ID").equals(id)) {
                        return order.getString("STATUS");
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the adapter exists and holds exactly count rows, then builds a fresh row view
     * for the position instead of one attached to the list.
     */
    private static View row(ListView list, int count, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter().getView(position, null, list);
    }

    /** A view of a fragment, once its transaction has run. */
    private static <T extends View> T shown(HomeActivity home, int id) {
        waitFor(() -> home.findViewById(id) != null);
        return home.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the latest dialog is showing, then confirms it through the button of its custom
     * layout given by okId.
     */
    private static void confirm(int okId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(okId).performClick();
    }

    private static HomeActivity home() {
        signIn("1");
        return start(HomeActivity.class);
    }

    @Test
    public void waitingOrdersAreAcceptedAndSetOut() throws Exception {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fragment_wait_service_list_view);
        View fresh = row(list, 2, 0);
        assertEquals("李女士", text(fresh, R.id.order_list_view_item_customer_name));
        assertEquals("13900000011", text(fresh, R.id.order_list_view_item_phone));
        assertEquals("朝阳区建国路1号", text(fresh, R.id.order_list_view_item_address));
        // The time is compared with the backend's own BOOKSTARTDT for the first waiting order
        // rather than a fixed text.
        assertEquals(post("/order/list.do", "artisan", "1", "status", "1").getJSONArray("result")
                .getJSONObject(0).getString("BOOKSTARTDT"), text(fresh, R.id.order_list_view_item_time));

        // Setting out an order not yet accepted only shows a dialog and leaves the status at 1;
        // the accept button then moves it to 2.
        fresh.findViewById(R.id.order_list_view_item_set_out).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1", orderStatus("21"));
        fresh.findViewById(R.id.order_list_view_item_is_accept).performClick();
        waitFor(() -> "2".equals(orderStatus("21")));

        // order 23 is still on the way
        View accepted = row(list, 2, 1);
        assertEquals("空调清洗", text(accepted, R.id.order_list_view_item_goods_name));
        accepted.findViewById(R.id.order_list_view_item_set_out).performClick();
        confirm(R.id.set_out_layout_ok);
        // Setting out is refused while another order is still on the way, so order 22 stays
        // accepted.
        waitForToast("有服务中的订单尚未完成");
        assertEquals("2", orderStatus("22"));

        // Moving order 23 through service to its end straight on the backend clears the way, so
        // the same set out now succeeds.
        post("/order/serve.do", "id", "23");
        post("/order/end.do", "id", "23");
        accepted.findViewById(R.id.order_list_view_item_set_out).performClick();
        confirm(R.id.set_out_layout_ok);
        waitFor(() -> "3".equals(orderStatus("22")));
        // A successful set out switches home to the servicing tab, seen through its static view
        // and fragment.
        waitFor(() -> HomeActivity.servicingView.getVisibility() == View.VISIBLE);
        assertTrue(HomeActivity.servicingFragment.isVisible());
    }

    @Test
    public void listsAnsweredWithAnErrorAreShownEmpty() {
        HomeActivity home = home();
        ListView waiting = home.findViewById(R.id.fragment_wait_service_list_view);
        // Both tabs first load normally, two waiting and three finished orders, so the later empty
        // state comes from the new answers.
        row(waiting, 2, 0);
        home.findViewById(R.id.activity_home_finish_layout).performClick();
        ListView finished = shown(home, R.id.fragment_finish_list_view);
        row(finished, 3, 0);
        // the saved user is no longer known to the backend
        signIn("99");
        // Reopening each tab reloads its list for user 99; the error answer empties the list and
        // shows its no-order layout.
        home.findViewById(R.id.activity_home_wait_service_layout).performClick();
        View noWaiting = home.findViewById(R.id.fragment_wait_service_no_order_layout);
        waitFor(() -> noWaiting.getVisibility() == View.VISIBLE);
        assertEquals(0, waiting.getCount());
        home.findViewById(R.id.activity_home_finish_layout).performClick();
        View noFinished = home.findViewById(R.id.fragment_finish_no_order_layout);
        waitFor(() -> noFinished.getVisibility() == View.VISIBLE);
        assertEquals(0, finished.getCount());
    }

    @Test
    public void aReusedRowShowsNothingOfTheOrderBefore() {
        OrderListData full = new OrderListData();
        full.setSTATUS("1");
        full.setPRODUCT_NAME("家庭保洁");
        full.setUSER_NAME("李女士");
        full.setADDR("朝阳区建国路1号");
        full.setBOOKSTARTDT("2026-12-18 10:00:00");
        full.setUSER_MOBILE("13900000011");
        // an order of a customer who left no name, address, time or phone
        OrderListData bare = new OrderListData();
        bare.setSTATUS("1");
        // The adapter is built directly with two orders, the second holding only a status.
        OrderListViewAdapter adapter = new OrderListViewAdapter(home(), Arrays.asList(full, bare));
        View row = adapter.getView(0, null, null);
        assertEquals("李女士", text(row, R.id.order_list_view_item_customer_name));
        // Reuses the first row for the bare order: every text field must end empty rather than
        // keep the first order's values, so the adapter has to write empty text where a value is
        // missing.
        adapter.getView(1, row, null);
        for (int id : new int[] {R.id.order_list_view_item_goods_name, R.id.order_list_view_item_customer_name,
                R.id.order_list_view_item_address, R.id.order_list_view_item_time, R.id.order_list_view_item_phone}) {
            assertEquals("", text(row, id));
        }
    }

    @Test
    public void servicingStartsAndEnds() {
        HomeActivity home = home();
        home.findViewById(R.id.activity_home_servicing_layout).performClick();
        TextView customer = shown(home, R.id.fragment_service_customer_name);
        waitFor(() -> customer.getText().toString().equals("赵女士"));
        View flow = home.findViewById(R.id.fragment_servicing_service_flow);
        assertEquals(View.VISIBLE, flow.getVisibility());

        // Ending before the service has started does nothing, not even a dialog.
        home.findViewById(R.id.fragment_servicing_end_service_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home.findViewById(R.id.fragment_servicing_start_service_button).performClick();
        confirm(R.id.start_service_layout_ok);
        waitFor(() -> "4".equals(orderStatus("23")));
        TextView started = home.findViewById(R.id.fragment_servicing_start_service_time);
        // The start time is filled in once the start has been stored.
        waitFor(() -> !started.getText().toString().isEmpty());

        home.findViewById(R.id.fragment_servicing_end_service_button).performClick();
        confirm(R.id.end_service_layout_ok);
        waitFor(() -> "5".equals(orderStatus("23")));
        waitFor(() -> flow.getVisibility() == View.GONE);

        // A freshly started home screen, with order 23 ended, keeps the service flow hidden as
        // well.
        HomeActivity again = home();
        again.findViewById(R.id.activity_home_servicing_layout).performClick();
        View flowAgain = shown(again, R.id.fragment_servicing_service_flow);
        waitFor(() -> flowAgain.getVisibility() == View.GONE);
    }

    @Test
    public void finishedOrdersAreListedWithTheCommentBox() {
        HomeActivity home = home();
        home.findViewById(R.id.activity_home_finish_layout).performClick();
        View finished = row(shown(home, R.id.fragment_finish_list_view), 3, 0);
        assertEquals("家庭保洁", text(finished, R.id.finish_order_list_view_item_goods_name));
        assertEquals("赵女士", text(finished, R.id.finish_order_list_view_item_customer_name));
        View commentBox = finished.findViewById(R.id.finish_order_list_view_item_comment_layout);
        // The first tap on the comment button opens the comment box; the second closes it and
        // shows the submit toast.
        finished.findViewById(R.id.finish_order_list_view_item_comment).performClick();
        assertEquals(View.VISIBLE, commentBox.getVisibility());
        finished.findViewById(R.id.finish_order_list_view_item_comment).performClick();
        assertEquals(View.GONE, commentBox.getVisibility());
        assertEquals("提交评论", ShadowToast.getTextOfLatestToast());

        // User 11 gets no finished orders, so its finished tab shows the empty layout.
        signIn("11");
        HomeActivity customer = start(HomeActivity.class);
        customer.findViewById(R.id.activity_home_finish_layout).performClick();
        View none = shown(customer, R.id.fragment_finish_no_order_layout);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }
}
