package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends Harness {
    private static final String SCHOOL = "北京城市职业学院";

    @Test
    public void wrongThenRightPasswordOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooseSchool(login, SCHOOL);
        assertEquals(SCHOOL, text(login, R.id.schoolname));
        fillLogin(login, "s001", "wrong");
        waitForToast(login.getString(R.string.toast_hint3));
        assertFalse(login.isFinishing());

        fillLogin(login, "s001", PASSWORD);
        waitFor(login::isFinishing);
        next(login, SepaymainActivity.class);
        SEPAYApplication app = (SEPAYApplication) login.getApplication();
        assertEquals("s001", app.student.getUsercode());
        assertEquals("1001", app.schoolcode);
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Tools.getPwd(login));
        assertFalse(Tools.getToken(login).equals("0"));
    }
}
