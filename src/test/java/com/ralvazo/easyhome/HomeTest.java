/*
 * Checks the home screen after logging in through the stub server. It covers the worker's number,
 * name, two progress values, order counts and default avatar. It checks that each of nine buttons
 * starts its screen, and that the duty button flips its label both ways after a toast each time. A
 * second worker's name line and starting duty label are checked as well.
 */
package com.ralvazo.easyhome;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvazo.easyhome.activity.HistoryOrderActivity;
import com.ralvazo.easyhome.activity.MainActivity;
import com.ralvazo.easyhome.activity.MyDateActivity;
import com.ralvazo.easyhome.activity.MyIncomeActivity;
import com.ralvazo.easyhome.activity.MyInfoActivity;
import com.ralvazo.easyhome.activity.SettingActivity;
import com.ralvazo.easyhome.activity.TaskRoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsWorkerCountsAndOpensEachScreen() throws Exception {
        MainActivity main = home("13912345678", "abc123");
        assertEquals("工号：7", text(main, R.id.tx_gonghao));
        assertEquals("姓名：周师傅", text(main, R.id.tx_name));
        // The expected numbers are this worker's values in test-data.json.
        assertEquals(60, ((ProgressBar) main.findViewById(R.id.pb_water)).getProgress());
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.pb_home)).getProgress());
        assertEquals("2", text(main, R.id.txNewOrder));
        assertEquals("1", text(main, R.id.txYorder));
        assertEquals(R.drawable.face,
                shadowOf(((ImageView) main.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId());
        // buttons and screens are paired by index, so an added button needs its screen at the same
        // position.
        int[] buttons = {R.id.btn_qiandan, R.id.btn_qiandan2, R.id.task_room_layout, R.id.btn_date,
                R.id.my_date_layout, R.id.my_order_layout, R.id.my_income_layout, R.id.my_info_layout, R.id.more_layout};
        Class<?>[] screens = {TaskRoomActivity.class, TaskRoomActivity.class, TaskRoomActivity.class,
                MyDateActivity.class, MyDateActivity.class, HistoryOrderActivity.class, MyIncomeActivity.class,
                MyInfoActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // getNextStartedActivity consumes each intent, so each pass sees only the screen its
            // click started.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dutyButtonTogglesBothWays() throws Exception {
        MainActivity main = home("13912345678", "abc123");
        assertEquals("上班", text(main, R.id.btn_work_status));
        click(main, R.id.btn_work_status);
        // Waits for the server's answer toast before reading the label, which changes only after
        // that answer.
        idleUntilToast("上班");
        assertEquals("下班", text(main, R.id.btn_work_status));
        // Going on duty also sets the logged-in user's zid to 1.
        assertEquals(1, Applicationc.getInstance().getLoginUser().getZid());
        click(main, R.id.btn_work_status);
        idleUntilToast("下班");
        assertEquals("上班", text(main, R.id.btn_work_status));
    }

    @Test
    public void workerWithoutNameShowsPhone() throws Exception {
        MainActivity main = home("13787654321", "xyz789");
        // With no name for this worker, the phone number takes its place after the same prefix.
        assertEquals("姓名：13787654321", text(main, R.id.tx_name));
        // Unlike the first worker, this one's button starts as 下班.
        assertEquals("下班", text(main, R.id.btn_work_status));
    }
}
