/*
 * Robolectric tests of the login screen. A correct phone and password must be stored in
 * preferences, as both the login and the server password, and must leave a logged-in user with id
 * 7. Empty fields are refused one at a time, phone before password. A wrong password must keep the
 * screen open with no user set.
 */
package com.ralvazo.easyhome;

import com.ralvazo.easyhome.activity.LoginActivity;
import com.ralvazo.easyhome.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTest {

    @Test
    public void loginSavesCredentialsAndOpensHome() throws Exception {
        home("13912345678", "abc123");
        PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("13912345678", prefs.getSettingUser());
        assertEquals("abc123", prefs.getSettingPwd());
        // The server password preference is expected to match the typed password as well, so a
        // login keeps both stored values in step.
        assertEquals("abc123", prefs.getSettingServerPwd());
        assertEquals(7, Applicationc.getInstance().getLoginUser().id.intValue());
    }

    @Test
    public void missingFieldsAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, only the phone message shows. The password check is reached only
        // once a phone is typed.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.inPhone, "13912345678");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.inPwd, "wrong1");
        click(login, R.id.btn_login);
        // The wrong-password answer arrives asynchronously, so the test waits for the toast
        // instead of reading it at once.
        idleUntilToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertNull(Applicationc.getInstance().getLoginUser());
    }
}
