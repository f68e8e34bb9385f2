package com.ralvazo.easyhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralvazo.easyhome.activity.LoginActivity;
import com.ralvazo.easyhome.activity.MainActivity;
import com.ralvazo.easyhome.activity.RegisterActivity;
import com.ralvazo.easyhome.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets the server replacement on src/test/resources/test-data.json, fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("src/test/resources/test-data.json");
        // the app keeps its preferences in a static; a new test has a new Application
        Field prefs = PreferenceUtils.class.getDeclaredField("mPreferenceUtils");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The device's last known location, as its location service reports it. */
    protected static void deviceAt(String provider, double longitude, double latitude) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(provider);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(provider, fix);
    }

    /** Runs the main looper until the condition holds, as server answers arrive. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void idleUntilToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that the activity started, opened as Android opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    /** Presses a dialog button; the dialog answers on the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list as it is on screen, once a frame has laid it out. */
    protected static View row(Activity screen, int listId, int i) {
        android.widget.ListView list = screen.findViewById(listId);
        list.setSelection(list.getHeaderViewsCount() + i);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Opens a screen from the home screen's button, once its list has loaded. */
    protected static <T extends Activity> T open(String user, String pass, int button, Class<T> screen)
            throws InterruptedException {
        MainActivity main = home(user, pass);
        click(main, button);
        T opened = next(main, screen);
        idleUntil(AppTest::progressDone);
        return opened;
    }

    private static boolean progressDone() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d instanceof android.app.AlertDialog;
    }

    /** RegisterActivity, opened from LoginActivity's register button. */
    protected static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        return next(login, RegisterActivity.class);
    }

    /** Fills every field of the register form but the work type, sex and agreement. */
    protected static void fill(RegisterActivity reg, String phone) {
        type(reg, R.id.inPhone, phone);
        type(reg, R.id.inPwd, "pass12");
        type(reg, R.id.etPwdConfirm, "pass12");
        type(reg, R.id.etAddress, "江宁区");
        type(reg, R.id.etToken, "320115199202021111");
        type(reg, R.id.etEmail, "孙师傅");
    }

    /** Logs in through LoginActivity and returns the home screen once its counts arrive. */
    protected static MainActivity home(String user, String pass) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.inPhone, user);
        type(login, R.id.inPwd, pass);
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        idleUntil(AppTest::progressDone);
        return main;
    }
}
