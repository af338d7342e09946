/*
 * Drives login, registration and password reset end to end against the backend, then the exam
 * center's online test. Each flow waits for a screen to finish or for a toast, since answers
 * arrive on the main looper, and the started activity and saved preferences show that a login took
 * effect.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.privaza.craftsman.activity.ExamCenterActivity;
import com.privaza.craftsman.activity.ForgetPasswordActivity;
import com.privaza.craftsman.activity.HomeActivity;
import com.privaza.craftsman.activity.LoginActivity;
import com.privaza.craftsman.activity.OnlineTestActivity;
import com.privaza.craftsman.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class LoginTest extends AppTest {

    private static LoginActivity launch() {
        // Checks that the manifest's launcher entry is the login screen, then starts that screen
        // directly.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privaza.craftsman");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return start(LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.activity_login_phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_login_password_edit)).setText(password);
        login.findViewById(R.id.activity_login_login_button).performClick();
    }

    /**
     * Serves both the register and the password reset screen, which compiles only because
     * ForgetPasswordActivity is a RegisterActivity, and that screen must hold the same view ids.
     */
    private static void fillRegister(RegisterActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.activity_register_phone_edit)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_register_password_edit)).setText(password);
        activity.findViewById(R.id.activity_register_button).performClick();
    }

    @Test
    public void formChecksSendNothingAndPasswordVisibilitySwitches() {
        LoginActivity login = launch();
        // Each form check stops the login with its own toast: empty phone, empty password, then a
        // five-character password, one short of the six-character ones that log in elsewhere.
        logIn(login, "", "123456");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "12345");
        assertEquals("密码长度不足", ShadowToast.getTextOfLatestToast());
        // Gives any request that went out time to answer; exactly three toasts and no started
        // screen show that none of the checks reached the backend.
        settle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(nextStarted());

        EditText password = login.findViewById(R.id.activity_login_password_edit);
        // The eye button switches to plain text on the first tap and back to the password
        // variation on the second.
        login.findViewById(R.id.activity_login_password_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.activity_login_password_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void logInOpensHomeAndSavesTheUser() {
        LoginActivity login = launch();
        logIn(login, "13800000001", "654321");
        // A wrong password leaves the login screen open with a toast.
        waitForToast("账号密码不匹配，登录失败");

        logIn(login, "13800000001", "123456");
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login saves the user's id and name under userInfo, the same preferences
        // AppTest.signIn writes.
        assertEquals("1", login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("id", ""));
        assertEquals("张师傅", login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = launch();
        login.findViewById(R.id.activity_login_register).performClick();
        RegisterActivity register = startNext(RegisterActivity.class);
        fillRegister(register, "13700000007", "abcdef");
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A fresh register screen tries the same phone again, and the backend now refuses it.
        register = start(RegisterActivity.class);
        fillRegister(register, "13700000007", "abcdef");
        waitForToast("注册失败，该账号已存在");

        // The first login screen is still open, so the new account logs in from it.
        logIn(login, "13700000007", "abcdef");
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgetPasswordThenLogInWithTheNewOne() {
        LoginActivity login = launch();
        login.findViewById(R.id.activity_login_forget_password).performClick();
        ForgetPasswordActivity forget = startNext(ForgetPasswordActivity.class);
        fillRegister(forget, "13800000001", "newpass");
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The old password stops working once the reset has been stored.
        logIn(login, "13800000001", "123456");
        waitForToast("账号密码不匹配，登录失败");
        logIn(login, "13800000001", "newpass");
        waitFor(login::isFinishing);
    }

    @Test
    public void examCenterOpensTheOnlineTestWhoseBackCloses() {
        ExamCenterActivity exam = start(ExamCenterActivity.class);
        exam.findViewById(R.id.activity_exam_center_exam_layout).performClick();
        OnlineTestActivity test = startNext(OnlineTestActivity.class);
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its text among the window's views rather than by id.
        test.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertTrue(test.isFinishing());
    }
}
