/*
 * Drives LoadActivity as the launcher starts it. Without saved credentials, it opens LoginActivity
 * after two seconds. With them, it logs in against the stub server, stores the user and opens
 * MainActivity. When the server refuses the login, it shows the server's message, waits, then
 * opens LoginActivity with no user set.
 */
package com.ralvazo.easyhome;

import android.content.Intent;
import android.os.Looper;

import com.ralvazo.easyhome.activity.LoadActivity;
import com.ralvazo.easyhome.activity.LoginActivity;
import com.ralvazo.easyhome.activity.MainActivity;
import com.ralvazo.easyhome.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private static LoadActivity launch() {
        return Robolectric.buildActivity(LoadActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Writes through the same PreferenceUtils instance the app reads; AppTest clears that static
     * before each test, so saved logins do not carry over between tests.
     */
    private static void saveLogin(String user, String pwd) {
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setSettingUser(user);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setSettingPwd(pwd);
    }

    @Test
    public void withoutSavedLoginOpensLoginAfterTwoSeconds() {
        LoadActivity load = launch();
        // Nothing has started at 1.9 s; the next 0.1 s reaches the two-second mark, which pins the
        // hand-off to within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(load).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(load, LoginActivity.class);
    }

    @Test
    public void savedLoginLogsInAndOpensHome() throws Exception {
        saveLogin("13912345678", "abc123");
        LoadActivity load = launch();
        // The login answer arrives from the server asynchronously, so the test waits for
        // LoadActivity to finish.
        idleUntil(load::isFinishing);
        next(load, MainActivity.class);
        assertEquals("周师傅", Applicationc.getInstance().getLoginUser().getCname());
        // On success the password is also stored as the server password.
        assertEquals("abc123", PreferenceUtils.getInstance(load).getSettingServerPwd());
    }

    @Test
    public void refusedSavedLoginShowsServerMessageThenLogin() throws Exception {
        saveLogin("13912345678", "changed");
        LoadActivity load = launch();
        idleUntilToast("用户名或密码错误");
        // After the toast, two more seconds pass before LoginActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(load, LoginActivity.class);
        // A refused login leaves the Application's user null.
        assertNull(Applicationc.getInstance().getLoginUser());
    }
}
