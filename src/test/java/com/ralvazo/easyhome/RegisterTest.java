/*
 * Robolectric tests of the registration form, with a GPS fix placed on the device. The success
 * paths register and then log in with the new account, to check that the server stored the work
 * type, sex, name and location. This includes values containing &, = and #, which must arrive
 * whole. formChecksInOrder fills one field at a time and expects each click to stop at the next
 * missing or wrong field. A phone that is already registered must get the server's message and
 * keep the form open.
 */
package com.ralvazo.easyhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvazo.easyhome.activity.RegisterActivity;
import com.ralvazo.easyhome.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    @Before
    public void deviceLocation() {
        // GPS is used this time, so the stored location is expected as 118.5,32.25, longitude
        // first.
        deviceAt(LocationManager.GPS_PROVIDER, 118.5, 32.25);
    }

    @Test
    public void registerWithWorkTypeSexAgreementAndLocation() throws Exception {
        RegisterActivity reg = openRegister();
        fill(reg, "13511112222");
        click(reg, R.id.tvType);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third work type, which fills etWorkType with 家电维修.
        types.getListView().performItemClick(null, 2, 2);
        press(types, DialogInterface.BUTTON_POSITIVE);
        assertEquals("家电维修", ((EditText) reg.findViewById(R.id.etWorkType)).getText().toString());
        click(reg, R.id.rb_female);
        // Ticking the box shows the agreement dialog. The box is expected to be checked only after
        // its positive button is pressed.
        click(reg, R.id.cb_xieyi);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(agreement).getMessage().toString().contains("协议"));
        press(agreement, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((CheckBox) reg.findViewById(R.id.cb_xieyi)).isChecked());
        click(reg, R.id.btn_register);
        idleUntilToast("注册成功");
        assertTrue(reg.isFinishing());

        // The login with pass12 and the 孙师傅 name check succeed only if fill entered those values.
        home("13511112222", "pass12");
        User user = Applicationc.getInstance().getLoginUser();
        assertEquals("家电维修", user.getFaulttype());
        assertEquals("女", user.getSex());
        assertEquals("孙师傅", user.getCname());
        assertEquals("118.5,32.25", user.getMap());
    }

    @Test
    public void passwordAndNameWithQueryCharactersArriveWhole() throws Exception {
        RegisterActivity reg = openRegister();
        fill(reg, "13511113333");
        // Characters that split or end a URL query are typed here, so the later login and name
        // check fail if they are sent unencoded.
        type(reg, R.id.inPwd, "p&ss=1 #");
        type(reg, R.id.etPwdConfirm, "p&ss=1 #");
        type(reg, R.id.etEmail, "孙&师傅");
        ((CheckBox) reg.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(reg, R.id.btn_register);
        idleUntilToast("注册成功");
        home("13511113333", "p&ss=1 #");
        assertEquals("孙&师傅", Applicationc.getInstance().getLoginUser().getCname());
    }

    @Test
    public void formChecksInOrder() {
        RegisterActivity reg = openRegister();
        // Each step names what to type before the click and the toast expected after it. With only
        // a phone, the password is missing. With 12345 in both password fields, the six-character
        // rule fires. 123456 against 12345 gives the mismatch. Then come address, ID card and
        // name, with the agreement last.
        String[][] steps = {
                {"", "请输入手机号"}, {"inPhone", "请输入密码"}, {"inPwd", "请输入确认密码"},
                {"etPwdConfirm", "请输入6位数字或字母"}, {"longPwd", "确认密码不正确"}, {"same", "请输入常住地址"},
                {"etAddress", "请输入身份证"}, {"etToken", "请输入姓名"}, {"etEmail", "请先同意协议"}};
        for (String[] step : steps) {
            switch (step[0]) {
                case "inPhone": type(reg, R.id.inPhone, "13511112222"); break;
                case "inPwd": type(reg, R.id.inPwd, "12345"); break;
                case "etPwdConfirm": type(reg, R.id.etPwdConfirm, "12345"); break;
                case "longPwd": type(reg, R.id.inPwd, "123456"); break;
                case "same": type(reg, R.id.etPwdConfirm, "123456"); break;
                case "etAddress": type(reg, R.id.etAddress, "江宁区"); break;
                case "etToken": type(reg, R.id.etToken, "320115199202021111"); break;
                case "etEmail": type(reg, R.id.etEmail, "孙师傅"); break;
                default: break;
            }
            click(reg, R.id.btn_register);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // No step got past validation, so the form is still open.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void takenPhoneGetsServerMessage() throws Exception {
        RegisterActivity reg = openRegister();
        // This phone already belongs to the worker account used in the other tests.
        fill(reg, "13912345678");
        ((CheckBox) reg.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(reg, R.id.btn_register);
        idleUntilToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }
}
