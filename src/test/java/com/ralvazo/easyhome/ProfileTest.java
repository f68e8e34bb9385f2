/*
 * Robolectric tests of the settings and my-info screens. Each edit opens a dialog; the test types
 * or picks a value, confirms, and then waits until the screen or the stored password shows the
 * server's answer. A network location is placed on the device before each test, and the logged-in
 * user is expected to carry it as longitude,latitude. Local checks on the phone pattern and
 * password length must refuse bad input with a toast before anything is saved. Logout must clear
 * the stored login and return result code 4097, which makes home open the login screen and finish.
 */
package com.ralvazo.easyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvazo.easyhome.activity.LoginActivity;
import com.ralvazo.easyhome.activity.MainActivity;
import com.ralvazo.easyhome.activity.MyInfoActivity;
import com.ralvazo.easyhome.activity.SettingActivity;
import com.ralvazo.easyhome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Before
    public void deviceLocation() {
        // Runs before every test, so the location kept on the user reads 118.75,32.0, longitude
        // first.
        deviceAt(LocationManager.NETWORK_PROVIDER, 118.75, 32.0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a row's edit dialog, types the value and confirms it. */
    private static void edit(Activity screen, int rowId, String value) {
        click(screen, rowId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void choose(Activity screen, int rowId, int item) {
        click(screen, rowId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list item at the given position, passing the same number as its id and a null
        // view, then confirms.
        dialog.getListView().performItemClick(null, item, item);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void settingsEditPhonePasswordAreaAndClearCache() throws Exception {
        SettingActivity settings = open("13912345678", "abc123", R.id.more_layout, SettingActivity.class);
        assertEquals("绑定手机：13912345678", text(settings, R.id.txPhone));
        edit(settings, R.id.bind_phone_layout, "13512345678");
        // Edits complete asynchronously, so the test waits for the label to change instead of
        // asserting at once.
        idleUntil(() -> text(settings, R.id.txPhone).equals("绑定手机：13512345678"));
        edit(settings, R.id.password_layout, "newpass");
        idleUntil(() -> "newpass".equals(PreferenceUtils.getInstance(settings).getSettingPwd()));
        edit(settings, R.id.address_layout, "玄武区 新街口");
        idleUntil(() -> text(settings, R.id.txAddress).equals("玄武区 新街口"));
        // The logged-in user carries the device location as longitude,latitude.
        assertEquals("118.75,32.0", Applicationc.getInstance().getLoginUser().getMap());
        click(settings, R.id.clear_cache_layout);
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phonePatternAndPasswordLengthAreRefused() throws Exception {
        SettingActivity settings = open("13912345678", "abc123", R.id.more_layout, SettingActivity.class);
        // A number starting with 140 fails the phone pattern, and the refusal toast is already
        // there when the next line reads it.
        edit(settings, R.id.bind_phone_layout, "14012345678");
        assertEquals("手机号码不匹配", ShadowToast.getTextOfLatestToast());
        MyInfoActivity info = open("13912345678", "abc123", R.id.my_info_layout, MyInfoActivity.class);
        edit(info, R.id.password_layout, "12345");
        assertEquals("密码是6位以上的数字或字母", ShadowToast.getTextOfLatestToast());
        // The five-character password is refused before it reaches preferences, so the old one
        // remains.
        assertEquals("abc123", PreferenceUtils.getInstance(info).getSettingPwd());
    }

    @Test
    public void logoutClearsLoginAndHomeOpensLogin() throws Exception {
        MainActivity main = home("13912345678", "abc123");
        click(main, R.id.more_layout);
        // The intent is kept before next() is called, because receiveResult needs the intent that
        // started settings.
        Intent toSettings = shadowOf(main).peekNextStartedActivity();
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.btn_logout);
        idleUntil(settings::isFinishing);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertNull(Applicationc.getInstance().getLoginUser());
        assertEquals("", PreferenceUtils.getInstance(settings).getSettingUser());
        assertEquals("", PreferenceUtils.getInstance(settings).getSettingPwd());
        // Logout finishes settings with 4097. Delivering that code back to main must start login
        // and finish main.
        assertEquals(4097, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(toSettings, 4097, null);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void myInfoEditsEachFieldAndShowsTheReturnedUser() throws Exception {
        MyInfoActivity info = open("13912345678", "abc123", R.id.my_info_layout, MyInfoActivity.class);
        assertEquals("性别：男", text(info, R.id.txSex));
        edit(info, R.id.bind_phone_layout, "18912345678");
        idleUntil(() -> text(info, R.id.txPhone).equals("绑定手机：18912345678"));
        edit(info, R.id.bind_token_layout, "320102199001019999");
        idleUntil(() -> text(info, R.id.txToken).equals("证件：320102199001019999"));
        edit(info, R.id.address_layout, "秦淮区");
        idleUntil(() -> text(info, R.id.txAddress).equals("秦淮区"));
        edit(info, R.id.password_layout, "secret9");
        idleUntil(() -> "secret9".equals(PreferenceUtils.getInstance(info).getSettingPwd()));
        // Item 1 of the sex list gives 女, and item 0 of the work-type list gives 水维修.
        choose(info, R.id.bind_sex_layout, 1);
        idleUntil(() -> text(info, R.id.txSex).equals("性别：女"));
        choose(info, R.id.bind_worker_type, 0);
        idleUntil(() -> text(info, R.id.txWorkType).equals("工作类型：水维修"));
        click(info, R.id.clear_cache_layout);
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        // Logging in again with the new password shows that the password change reached the
        // server.
        home("13912345678", "secret9");
        assertEquals("118.75,32.0", Applicationc.getInstance().getLoginUser().getMap());
    }
}
