/*
 * Tests the personal centre opened from the main screen's person tab. It covers showing the
 * student's fields, and the edit fragments for information, email and password. Each edit fragment
 * refuses bad input with a toast right after the click and, once the server confirms, returns to
 * the centre. Logout goes through the dialog held on the application. The edit fragments are
 * pushed on the fragment back stack, and tests watch its count return to zero. Saves are confirmed
 * by reading the server's student records through server.data().
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PersonnalActivityTest.BackPopsFragments.class)
public class PersonnalActivityTest extends Harness {
    /** Robolectric's onBackPressed only finishes; Android first pops the fragment back stack. */
    @Implements(Activity.class)
    public static class BackPopsFragments extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            // popBackStackImmediate returns true when it removed an entry. Only an empty stack
            // falls through to the default finish.
            if (!realActivity.getFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }

    private static final String S1 = "北京城市职业学院";
    /**
     * Kept so a test can reopen the centre from the main screen and check that the main screen
     * finished.
     */
    private SepaymainActivity main;

    private PersonnalActivity open(String school, String user) {
        main = login(school, user);
        click(main.findViewById(R.id.personlayout));
        return next(main, PersonnalActivity.class);
    }

    private JSONObject student(String code) throws Exception {
        JSONArray students = server.data().getJSONArray("students");
        // The loop has no upper bound, so an unknown code runs past the array and getJSONObject
        // throws JSONException.
        for (int i = 0; ; i++) {
            if (students.getJSONObject(i).getString("F_USER_CODE").equals(code)) {
                return students.getJSONObject(i);
            }
        }
    }

    private static void set(PersonnalActivity p, int id, String value) {
        ((TextView) p.findViewById(id)).setText(value);
    }

    /**
     * The toast is read straight after the click with no waiting, so it must come from a check
     * made before any server answer. The reset keeps an older toast from passing the assertion.
     */
    private static void refused(PersonnalActivity p, int button, String toast) {
        ShadowToast.reset();
        click(p.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits, because the confirming toast comes only after the server's answer.
     */
    private static void saved(PersonnalActivity p, int button, String toast) {
        click(p.findViewById(button));
        waitForToast(toast);
    }

    @Test
    public void showsTheStudentsFiguresWithoutNullOrEmptyOnesAndBackCloses() throws Exception {
        // The literal string "null" and an empty string both show as empty fields in the centre.
        student("s001").put("DEPARTMENTNAME", "null").put("CLASSNAME", "");
        PersonnalActivity p = open(S1, "s001");
        assertEquals("张三", text(p, R.id.personal_name));
        assertEquals("2013-09-01", text(p, R.id.personal_number));
        assertEquals("", text(p, R.id.personal_classname));
        assertEquals("", text(p, R.id.personal_department));
        assertEquals("软件技术", text(p, R.id.personal_technical));
        assertEquals("s001", text(p, R.id.personal_usercode));
        click(p.findViewById(R.id.personal_backview));
        assertTrue(p.isFinishing());
    }

    @Test
    public void informationLoadsFromTheServerRefusesUnchangedOrEmptyAndSavesTheAddress() throws Exception {
        PersonnalActivity p = open(S1, "s001");
        click(p.findViewById(R.id.personal_information_tablerow));
        assertEquals("修改信息", text(p, R.id.personal_titlename));
        // The edit fields are filled from a server request, so the test waits until the address
        // arrives.
        waitFor(() -> text(p, R.id.modify_address).length() > 0);
        assertEquals("张三", text(p, R.id.modify_name));
        assertEquals("北京市海淀区学院路1号", text(p, R.id.modify_address));

        // Submitting with nothing changed is refused first, then submitting an empty address. A
        // real change is saved, the fragment pops back to the centre, and the server record holds
        // the new address.
        refused(p, R.id.modify_information_btn, "没有改变任何值！");
        set(p, R.id.modify_address, "");
        refused(p, R.id.modify_information_btn, "修改值不能为空！");
        set(p, R.id.modify_address, "北京市朝阳区2号");
        saved(p, R.id.modify_information_btn, "修改完成！");
        waitFor(() -> p.getFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("个人中心", text(p, R.id.personal_titlename));
        assertEquals("北京市朝阳区2号", student("s001").getString("F_ADDRESS"));
    }

    @Test
    public void emailNeedsTheOldOneAValidNewOneAndUpdatesTheStudent() throws Exception {
        PersonnalActivity p = open("上海商贸职业学院", "s002");
        click(p.findViewById(R.id.personal_email_tablerow));
        set(p, R.id.modify_old_email, "wang@example.com");
        set(p, R.id.modify_email, "li@example.com");
        refused(p, R.id.modify_email_btn, "旧邮箱输入不正确！");
        set(p, R.id.modify_old_email, "lisi@example.com");
        set(p, R.id.modify_email, "lisi@example.com");
        refused(p, R.id.modify_email_btn, "没有改变任何值！");
        set(p, R.id.modify_email, "");
        refused(p, R.id.modify_email_btn, "邮箱不能为空！");
        set(p, R.id.modify_email, "li@example");
        refused(p, R.id.modify_email_btn, "邮箱格式不正确！请重新输入！");

        set(p, R.id.modify_email, "li@example.com");
        saved(p, R.id.modify_email_btn, "修改完成！");
        waitFor(() -> p.getFragmentManager().getBackStackEntryCount() == 0);
        // The save updates both the application's in-memory student and the server record.
        assertEquals("li@example.com", ((SEPAYApplication) p.getApplication()).student.email);
        assertEquals("li@example.com", student("s002").getString("F_EMAIL"));

        // the answer comes after the student has left the screen
        click(main.findViewById(R.id.personlayout));
        PersonnalActivity q = next(main, PersonnalActivity.class);
        click(q.findViewById(R.id.personal_email_tablerow));
        set(q, R.id.modify_old_email, "li@example.com");
        set(q, R.id.modify_email, "wu@example.com");
        // The reset stops the earlier "修改完成！" from satisfying the wait below.
        ShadowToast.reset();
        // A plain performClick followed by Back runs no looper tasks in between, so the fragment
        // is popped before the answer is handled. The toast and the in-memory email still arrive
        // afterwards.
        q.findViewById(R.id.modify_email_btn).performClick();
        q.onBackPressed();
        waitForToast("修改完成！");
        assertEquals("wu@example.com", ((SEPAYApplication) q.getApplication()).student.email);
    }

    @Test
    public void passwordChecksTheOldAndNewOnesThenLogsOutAndTheNewOneLogsIn() {
        PersonnalActivity p = open(S1, "s001");
        click(p.findViewById(R.id.personal_password_tablerow));
        set(p, R.id.modify_old_Password, "654321");
        // The checks run in this order: old password mismatch, empty new password, a space in it,
        // then length. "65432" has 5 characters and "123456789012345678901" has 21, so both fall
        // outside 6 to 20. Last comes a mismatched confirmation.
        refused(p, R.id.modify_password_btn, "输入的密码与旧密码不一致！");
        set(p, R.id.modify_old_Password, PASSWORD);
        refused(p, R.id.modify_password_btn, "输入密码不能为空！");
        set(p, R.id.modify_Password, "654 321");
        refused(p, R.id.modify_password_btn, "密码中不允许存在空格！请重新输入！");
        set(p, R.id.modify_Password, "65432");
        refused(p, R.id.modify_password_btn, "密码长度必须在6到20位之间！请重新输入！");
        set(p, R.id.modify_Password, "123456789012345678901");
        refused(p, R.id.modify_password_btn, "密码长度必须在6到20位之间！请重新输入！");
        set(p, R.id.modify_Password, "654321");
        set(p, R.id.modify_Password2, "654320");
        refused(p, R.id.modify_password_btn, "两次密码输入不一致！请重新输入！");

        set(p, R.id.modify_Password2, "654321");
        // A successful change signs out. The token becomes "0", both the main screen and the
        // centre finish, and LoginActivity starts. That the new password then signs in shows the
        // server stored it.
        saved(p, R.id.modify_password_btn, "修改完成，请重新登录！");
        assertEquals("0", Tools.getToken(p));
        assertTrue(main.isFinishing() && p.isFinishing());
        LoginActivity login = next(p, LoginActivity.class);
        chooseSchool(login, S1);
        fillLogin(login, "s001", "654321");
        waitFor(login::isFinishing);
        assertFalse(Tools.getToken(login).equals("0"));
    }

    @Test
    public void logoutDialogCancelsOrClearsEverythingAndOpensTheLoginForm() {
        main = login(S1, "s001");
        SEPAYApplication app = (SEPAYApplication) main.getApplication();
        click(main.findViewById(R.id.news_layout));
        // Opening the unpaid tab loads that list as well, so logout has two filled lists and two
        // refresh loops to clear.
        waitFor(() -> !app.unPaybillBeans.isEmpty() && !app.paybillBeans.isEmpty());
        click(main.findViewById(R.id.contacts_layout));
        click(main.findViewById(R.id.personlayout));
        PersonnalActivity p = next(main, PersonnalActivity.class);

        click(p.findViewById(R.id.login_out));
        // The dialog is held on the application object. Cancel only hides it and leaves the centre
        // open.
        assertTrue(app.dialog.isShowing());
        click(app.dialog.getWindow().findViewById(R.id.loginout_cancel));
        assertFalse(app.dialog.isShowing());
        assertFalse(p.isFinishing());

        click(p.findViewById(R.id.login_out));
        // Exit resets the token and empties both bill lists. It clears both start flags and
        // removes the pending refresh runnables from both handlers. It then finishes both screens
        // and starts the login form.
        click(app.dialog.getWindow().findViewById(R.id.exit));
        assertEquals("0", Tools.getToken(p));
        assertTrue(app.paybillBeans.isEmpty() && app.unPaybillBeans.isEmpty());
        assertFalse(app.sepaystart || app.unpaystart);
        assertFalse(app.unpaidHandler.hasCallbacks(app.unpaidRunnable) || app.sepaidHandler.hasCallbacks(app.sepaidRunnable));
        assertTrue(main.isFinishing() && p.isFinishing());
        next(p, LoginActivity.class);
    }
}
