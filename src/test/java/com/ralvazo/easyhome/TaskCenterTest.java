/*
 * Robolectric tests of the task centre, walking the booked order T-BOOKED through its steps: start
 * repair, end work hours, enter a part and price, submit the amount, and end the order. Each step
 * is a click that waits for a toast, after which the main button text, the visible sections and
 * the step icons are checked. toAmountEntered runs the shared first half, so later tests start
 * with a part priced at 25 already entered. Out-of-order or incomplete clicks must be refused with
 * a toast and leave the step unchanged.
 */
package com.ralvazo.easyhome;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.easyhome.activity.MyDateActivity;
import com.ralvazo.easyhome.activity.TaskCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskCenterTest extends AppTest {

    /**
     * The task centre is always reached from the first appointment row, so it carries the Order
     * that list passes.
     */
    private static TaskCenterActivity openBookedOrder() throws InterruptedException {
        MyDateActivity dates = open("13912345678", "abc123", R.id.my_date_layout, MyDateActivity.class);
        row(dates, R.id.prolist, 0).findViewById(R.id.btn_task).performClick();
        return next(dates, TaskCenterActivity.class);
    }

    private static String text(TaskCenterActivity centre, int id) {
        return ((TextView) centre.findViewById(id)).getText().toString();
    }

    private static boolean shown(TaskCenterActivity centre, int id) {
        return centre.findViewById(id).isShown();
    }

    /**
     * Returns the drawable resource an ImageView was built from, so step icons can be compared by
     * id.
     */
    private static int mark(TaskCenterActivity centre, int id) {
        return shadowOf(((ImageView) centre.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Booked order through repair, work hours and part price, to the amount entered but not submitted. */
    private static TaskCenterActivity toAmountEntered() throws InterruptedException {
        TaskCenterActivity centre = openBookedOrder();
        click(centre, R.id.btn_doing);
        idleUntilToast("开始维修");
        click(centre, R.id.btn_finish_task);
        idleUntilToast("工时已结束");
        type(centre, R.id.et_peijian_name, "密封圈");
        type(centre, R.id.et_price, "25");
        // Submitting the part only fills in the price locally; the amount is sent when btn_doing
        // is clicked again.
        click(centre, R.id.btn_submit_price);
        return centre;
    }

    @Test
    public void orderRunsFromBookedToDoneWithCash() throws Exception {
        TaskCenterActivity centre = openBookedOrder();
        assertEquals("T-BOOKED", text(centre, R.id.tx_order_no));
        assertEquals("开始维修", text(centre, R.id.btn_doing));
        assertTrue(shown(centre, R.id.date_content_layout));
        assertFalse(shown(centre, R.id.price_layout));
        // The repair-step icon changes from chuli2 to chuli once repair starts.
        assertEquals(R.drawable.chuli2, mark(centre, R.id.img_doing));

        click(centre, R.id.btn_doing);
        idleUntilToast("开始维修");
        assertEquals("提交订单金额", text(centre, R.id.btn_doing));
        assertTrue(shown(centre, R.id.doing_content_layout));
        assertFalse(shown(centre, R.id.gongshi_layout));
        assertEquals(R.drawable.chuli, mark(centre, R.id.img_doing));

        click(centre, R.id.btn_finish_task);
        idleUntilToast("工时已结束");
        // Work hours come back priced at 30 yuan, and the end-hours button then hides.
        assertEquals("30元", text(centre, R.id.tx_gongshi_price));
        assertFalse(shown(centre, R.id.btn_finish_task));

        type(centre, R.id.et_peijian_name, "密封圈 #2");
        type(centre, R.id.et_price, "25");
        click(centre, R.id.btn_submit_price);
        assertTrue(shown(centre, R.id.peijian_layout));
        assertFalse(shown(centre, R.id.has_input_price_layout));
        // The total is work hours plus part, 30 + 25 = 55.0. It is shown with a decimal here, but
        // as 55 once submitted.
        assertEquals("55.0元", text(centre, R.id.tx_total_price));

        click(centre, R.id.btn_doing);
        idleUntilToast("金额已提交");
        assertEquals("结束订单", text(centre, R.id.btn_doing));
        // With cash payment, the paid amount equals the total and the payment icon switches to
        // fukuan.
        assertEquals("55元", text(centre, R.id.tx_payed));
        assertEquals(R.drawable.fukuan, mark(centre, R.id.img_pay));

        click(centre, R.id.btn_doing);
        idleUntilToast("订单已完成");
        assertEquals("完成", text(centre, R.id.btn_doing));
        // Once the order is done, the button row hides and the paid section shows.
        assertFalse(shown(centre, R.id.btn_layout));
        assertTrue(shown(centre, R.id.has_pay_layout));
    }

    @Test
    public void onlinePaymentLeavesNothingPaidAndNoEndButton() throws Exception {
        TaskCenterActivity centre = toAmountEntered();
        // Choosing online payment before submitting leaves the paid amount at 0 and hides the end
        // button.
        click(centre, R.id.rb_net);
        click(centre, R.id.btn_doing);
        idleUntilToast("金额已提交");
        assertEquals("55元", text(centre, R.id.tx_total_price));
        assertEquals("0元", text(centre, R.id.tx_payed));
        assertFalse(shown(centre, R.id.btn_layout));
        // Opening the same order again must resume after the work-hour step rather than show it
        // again.
        TaskCenterActivity reopened = openBookedOrder();
        assertFalse(shown(reopened, R.id.btn_finish_task) || shown(reopened, R.id.gongshi_layout));
    }

    @Test
    public void missingPartOrPriceAndSubmitOutsideRepairAreRefused() throws Exception {
        TaskCenterActivity centre = openBookedOrder();
        // The price button is clicked directly because its section is hidden before repair starts.
        centre.findViewById(R.id.btn_submit_price).performClick();
        assertEquals("订单未能付款", ShadowToast.getTextOfLatestToast());
        click(centre, R.id.btn_doing);
        idleUntilToast("开始维修");
        // Submitting during repair, before work hours end, is refused.
        click(centre, R.id.btn_doing);
        assertEquals("维修还没有结束", ShadowToast.getTextOfLatestToast());
        click(centre, R.id.btn_finish_task);
        idleUntilToast("工时已结束");
        click(centre, R.id.btn_doing);
        assertEquals("请输入配件名称和价格", ShadowToast.getTextOfLatestToast());
        click(centre, R.id.btn_submit_price);
        // The part name is checked before the price. Neither refusal shows the part line or
        // advances the main button.
        assertEquals("请配件名称", ShadowToast.getTextOfLatestToast());
        type(centre, R.id.et_peijian_name, "密封圈");
        click(centre, R.id.btn_submit_price);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals("提交订单金额", text(centre, R.id.btn_doing));
        View partLine = centre.findViewById(R.id.peijian_layout);
        assertFalse(partLine.isShown());
    }
}
