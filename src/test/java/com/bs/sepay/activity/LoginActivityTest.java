/*
 * Runs LoginActivity against the SepayServer in these cases: a wrong then a right password, the
 * local form checks that stop a login before any request, sign-in from a stored token with its
 * refused and failed paths, and the forced sign-out after the same student signs in elsewhere.
 * Each case builds fresh activities. The server's data is changed in place where a case needs the
 * server to refuse something.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class LoginActivityTest extends Harness {
    /**
     * The first test expects this school to resolve to school code "1001", the code that
     * loginElsewhere is given.
     */
    private static final String SCHOOL = "北京城市职业学院";

    @Test
    public void wrongThenRightPasswordOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooseSchool(login, SCHOOL);
        assertEquals(SCHOOL, text(login, R.id.schoolname));
        fillLogin(login, "s001", "wrong");
        // The wrong password is refused with toast_hint3, and the form stays open for a second
        // try.
        waitForToast(login.getString(R.string.toast_hint3));
        assertFalse(login.isFinishing());

        fillLogin(login, "s001", PASSWORD);
        waitFor(login::isFinishing);
        next(login, SepaymainActivity.class);
        SEPAYApplication app = (SEPAYApplication) login.getApplication();
        assertEquals("s001", app.student.getUsercode());
        assertEquals("1001", app.schoolcode);
        // After a good login, the stored password is the same fixed string that
        // Harness.loginElsewhere sends. The token no longer holds "0", which later tests treat as
        // the signed-out value.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Tools.getPwd(login));
        assertFalse(Tools.getToken(login).equals("0"));
    }

    @Test
    public void formChecksSendNothingAndRefusalsToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields set errors on both inputs, and with no toast and no dialog nothing was
        // sent.
        fillLogin(login, "", "");
        assertEquals(login.getString(R.string.login_login_hint1),
                String.valueOf(((TextView) login.findViewById(R.id.login_activity_Account)).getError()));
        assertEquals(login.getString(R.string.login_login_hint2),
                String.valueOf(((TextView) login.findViewById(R.id.login_activity_Password)).getError()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        fillLogin(login, "s001", PASSWORD);
        // Filled fields with no school chosen are refused by this toast before any request.
        assertEquals("请选择学校！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        chooseSchool(login, "广州科技职业学院");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the click toasts toast_hint1 before any dialog. The saved
        // NetworkInfo is put back afterwards so the next click can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        fillLogin(login, "s006", PASSWORD);
        assertEquals(login.getString(R.string.toast_hint1), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(network);
        // s006 at this school is refused by the server with the same toast as a wrong password.
        fillLogin(login, "s006", PASSWORD);
        waitForToast(login.getString(R.string.toast_hint3));
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedTokenSignsInWithoutTheForm() {
        // The first login leaves a token stored, so the next LoginActivity never shows the form
        // and finishes on its own.
        login(SCHOOL, "s001");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(again.findViewById(R.id.login_activity_login));
        waitFor(again::isFinishing);
        next(again, SepaymainActivity.class);
        assertEquals("s001", ((SEPAYApplication) again.getApplication()).student.getUsercode());
    }

    @Test
    public void refusedOrFailedAutoLoginShowsTheForm() throws Exception {
        login(SCHOOL, "s001");
        // Changing F_PWD of the first stored student on the server makes the stored sign-in fail.
        // The screen then toasts login_relogin and shows the form.
        server.data().getJSONArray("students").getJSONObject(0).put("F_PWD", "0");
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast(refused.getString(R.string.login_relogin)));
        assertNotNull(refused.findViewById(R.id.login_activity_login));
        assertFalse(refused.isFinishing());

        // With the server stopped, the stored sign-in cannot reach it at all, so the toast is
        // toast_hint2 instead.
        server.stop();
        LoginActivity failed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast(failed.getString(R.string.toast_hint2)));
        assertNotNull(failed.findViewById(R.id.login_activity_login));
        assertFalse(failed.isFinishing());
    }

    @Test
    public void loginElsewhereForcesOffline() throws Exception {
        SepaymainActivity main = login(SCHOOL, "s001");
        loginElsewhere("1001", "s001");

        // The next request, here the unpaid tab's, carries the token that is no longer valid. The
        // main screen finishes, the token resets to "0", and the login screen is started through
        // the application, which is why the intent is read from the application's shadow.
        click(main.findViewById(R.id.news_layout));
        waitFor(main::isFinishing);
        assertEquals("0", Tools.getToken(main));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
