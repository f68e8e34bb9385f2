/*
 * Robolectric tests of the worker's order screens: the open-order hall, appointments, history and
 * income. Each screen is opened from home with either WORKER, whose account has orders, or
 * NO_ORDERS, whose account has none. Helpers count real rows, read a row's text, simulate a
 * pull-to-refresh drag, and let another account take an order directly on the server so the app's
 * list goes stale. Within a test, a grab changes what later counts see, so step order matters.
 * Every empty account must get a dialog whose positive button leads to the hall.
 */
package com.ralvazo.easyhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvazo.easyhome.activity.HistoryOrderActivity;
import com.ralvazo.easyhome.activity.MyDateActivity;
import com.ralvazo.easyhome.activity.MyIncomeActivity;
import com.ralvazo.easyhome.activity.TaskCenterActivity;
import com.ralvazo.easyhome.activity.TaskRoomActivity;
import com.ralvazo.easyhome.model.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListsTest extends AppTest {
    private static final String WORKER = "13912345678";
    private static final String NO_ORDERS = "13787654321";

    /**
     * Subtracts header and footer views from the adapter count, so a refresh header is not counted
     * as an order. For example, an adapter of 4 with one header and one footer gives 2.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends one gesture, all at x 50: down at y 10, moves 20 ms apart to 300 and then 600, and up
     * at 600. This 590-pixel downward drag from the top triggers the refresh the tests below wait
     * for.
     */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
    }

    /** The worker grabs the order elsewhere, straight at the server. */
    private static void grab(String user, String orderid) throws Exception {
        // Opening the stream sends the GET. The body is read and discarded so the request
        // completes before the test goes on. The user and order id go into the query unencoded.
        try (InputStream in = new URL("http://www.service.example/index.php?c=wphone&a=knockorder&go=1&user="
                + user + "&orderid=" + orderid).openStream()) {
            in.readAllBytes();
        }
    }

    /**
     * Checks the latest dialog's message, presses its positive button, and expects the screen to
     * start TaskRoomActivity next.
     */
    private static void assertEmptyDialogOffersHall(android.app.Activity screen, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        next(screen, TaskRoomActivity.class);
    }

    @Test
    public void hallListsExpandsAndGrabs() throws Exception {
        TaskRoomActivity hall = open(WORKER, "abc123", R.id.task_room_layout, TaskRoomActivity.class);
        ListView list = hall.findViewById(R.id.proList);
        // The worker starts with two open orders, T-OPEN-1 first.
        assertEquals(2, count(list));
        View first = row(hall, R.id.proList, 0);
        assertEquals("T-OPEN-1", text(first, R.id.tx_order_no));
        assertEquals("故障：热水器不热", text(first, R.id.tx_guzhang));
        // Details start collapsed. The row is fetched again after the expand click because the
        // list may rebuild its row views.
        assertFalse(first.findViewById(R.id.expand_layout).isShown());
        first.findViewById(R.id.btn_expand).performClick();
        first = row(hall, R.id.proList, 0);
        assertTrue(first.findViewById(R.id.expand_layout).isShown());
        assertEquals("姓名：钱女士", text(first, R.id.tx_name));
        first.findViewById(R.id.btn_task).performClick();
        // A successful grab removes the order from the hall, taking the count from 2 to 1, and
        // moves on to the appointment screen.
        idleUntilToast("抢单成功");
        assertEquals(1, count(list));
        next(hall, MyDateActivity.class);
    }

    @Test
    public void orderTakenByAnotherIsRefusedAndRefreshReloads() throws Exception {
        TaskRoomActivity hall = open(WORKER, "abc123", R.id.task_room_layout, TaskRoomActivity.class);
        ListView list = hall.findViewById(R.id.proList);
        // Another account takes T-OPEN-1 first, so the hall's list is now stale.
        grab(NO_ORDERS, "T-OPEN-1");
        row(hall, R.id.proList, 0).findViewById(R.id.btn_task).performClick();
        idleUntilToast("订单已被抢或不存在");
        // The refusal starts no screen, and the stale list keeps both rows until the user
        // refreshes.
        assertNull(shadowOf(hall).getNextStartedActivity());
        assertEquals(2, count(list));
        pullDown(list);
        // After the pull, the reloaded list holds only T-OPEN-2.
        idleUntil(() -> count(list) == 1);
        assertEquals("T-OPEN-2", text(row(hall, R.id.proList, 0), R.id.tx_order_no));
    }

    @Test
    public void appointmentsOpenTaskCentreOrOfferHall() throws Exception {
        MyDateActivity dates = open(WORKER, "abc123", R.id.my_date_layout, MyDateActivity.class);
        View first = row(dates, R.id.prolist, 0);
        assertEquals("已预约", text(first, R.id.tx_task));
        first.findViewById(R.id.btn_task).performClick();
        // The booked order's row opens the task centre, with that Order passed as the serializable
        // extra named order.
        TaskCenterActivity centre = next(dates, TaskCenterActivity.class);
        assertEquals("T-BOOKED", ((Order) centre.getIntent().getSerializableExtra("order")).getOrderid());

        // Grabbing T-OPEN-2 for this worker on the server adds a second appointment, which appears
        // only after a refresh.
        grab(WORKER, "T-OPEN-2");
        pullDown(dates.findViewById(R.id.prolist));
        idleUntil(() -> count(dates.findViewById(R.id.prolist)) == 2);

        MyDateActivity none = open(NO_ORDERS, "xyz789", R.id.btn_date, MyDateActivity.class);
        assertEmptyDialogOffersHall(none, "您还有没预约，要去抢单吗？");
    }

    @Test
    public void historyRowsInStatesThreeAndFourAreNotActionable() throws Exception {
        HistoryOrderActivity history = open(WORKER, "abc123", R.id.my_order_layout, HistoryOrderActivity.class);
        assertEquals(3, count(history.findViewById(R.id.proList)));
        // Rows 1 and 2 are in states three and four. Each gets the disabled button background, and
        // its click is not handled, so performClick returns false.
        for (int i = 1; i <= 2; i++) {
            View done = row(history, R.id.proList, i);
            assertEquals(R.drawable.disable_round_button,
                    shadowOf(done.findViewById(R.id.btn_task).getBackground()).getCreatedFromResId());
            assertFalse(done.findViewById(R.id.btn_task).performClick());
        }
        assertEquals("已完成", text(row(history, R.id.proList, 1), R.id.tx_task));
        // Row 0 is still active and opens the task centre for T-BOOKED.
        row(history, R.id.proList, 0).findViewById(R.id.btn_task).performClick();
        TaskCenterActivity centre = next(history, TaskCenterActivity.class);
        assertEquals("T-BOOKED", ((Order) centre.getIntent().getSerializableExtra("order")).getOrderid());

        HistoryOrderActivity none = open(NO_ORDERS, "xyz789", R.id.my_order_layout, HistoryOrderActivity.class);
        assertEmptyDialogOffersHall(none, "您还有没订单，要去抢单吗？");
    }

    @Test
    public void incomeTableTotalsAndColoursUnsettled() throws Exception {
        MyIncomeActivity income = open(WORKER, "abc123", R.id.my_income_layout, MyIncomeActivity.class);
        assertEquals("145.5", ((TextView) income.findViewById(R.id.tx_income)).getText().toString());
        assertEquals("2", ((TextView) income.findViewById(R.id.tx_num)).getText().toString());
        TableLayout table = income.findViewById(R.id.table_layout);
        // Rows are counted from the end so that leading rows don't matter. The second-to-last row
        // is unsettled and drawn in the unpay colour; the last is settled and drawn in the normal
        // text colour.
        TableRow unsettled = (TableRow) table.getChildAt(table.getChildCount() - 2);
        assertEquals("T-DONE", text(unsettled, R.id.tx_no));
        assertEquals("100", text(unsettled, R.id.tx_income));
        assertEquals("未结算", text(unsettled, R.id.tx_state));
        assertEquals(income.getColor(R.color.unpay), ((TextView) unsettled.findViewById(R.id.tx_state)).getCurrentTextColor());
        TextView settled = table.getChildAt(table.getChildCount() - 1).findViewById(R.id.tx_state);
        assertEquals("已结算", settled.getText().toString());
        assertEquals(income.getColor(R.color.text_color), settled.getCurrentTextColor());

        MyIncomeActivity none = open(NO_ORDERS, "xyz789", R.id.my_income_layout, MyIncomeActivity.class);
        assertEmptyDialogOffersHall(none, "您还没有收益，要去抢单吗？");
    }
}
