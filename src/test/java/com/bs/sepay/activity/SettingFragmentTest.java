/*
 * Robolectric tests of the settings tab. Its four rows are shown, and the settings page opened
 * from one of them closes by either back control. The feedback form refuses the words insert,
 * update, drop, truncate and delete, and blank text, before posting to the test server. The about
 * page shows the version name, and a version check is made against the server. Each test first
 * calls openSettings, which logs in, opens the tab and sets the shared main field the tests click
 * through.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingFragmentTest extends Harness {
    /**
     * Set by openSettings; null until a test calls it.
     */
    private SepaymainActivity main;

    private void openSettings() {
        main = login("北京城市职业学院", "s001");
        click(main.findViewById(R.id.setting_layout));
    }

    /**
     * True once no task is running in the harness's HTTP pool, so the test knows the version
     * request has finished before checking that nothing was shown.
     */
    private static boolean httpIdle() {
        return httpPool().getActiveCount() == 0;
    }

    @Test
    public void rowsShowAndSettingSettingClosesByItsButtonAndArea() {
        openSettings();
        for (int row : new int[] {R.id.setting_versionupdate_tablerow, R.id.setting_advice_tablerow,
                R.id.setting_aboutus_tablerow, R.id.setting_setting_tablerow}) {
            assertTrue(main.findViewById(row).isShown());
        }
        // Runs twice and reopens the settings page each time, because clicking either back control
        // finishes that instance.
        for (int back : new int[] {R.id.backview, R.id.backlayout}) {
            click(main.findViewById(R.id.setting_setting_tablerow));
            SettingSetting setting = next(main, SettingSetting.class);
            click(setting.findViewById(back));
            assertTrue(setting.isFinishing());
        }
    }

    @Test
    public void updateIsSilentAtHomeToastsTheLatestAndOffersTheDownloadOfANewerOne() throws Exception {
        AtomicInteger asked = new AtomicInteger(), code = new AtomicInteger(1);
        // The version entry's optInt ignores its key and fallback, counts each lookup and returns
        // code. This lets the test see when the version was looked up and decide which code the
        // server reports.
        server.data().put("version", new JSONObject() {
            @Override
            public int optInt(String name, int fallback) {
                asked.incrementAndGet();
                return code.get();
            }
        });
        openSettings();
        // Opening the tab makes one version lookup by itself; the test waits for that count and an
        // idle pool together.
        waitFor(() -> asked.get() == 1 && httpIdle());
        // Runs any callback the request posted to the main thread, so the null checks below cannot
        // pass just because it had not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The check made on opening must stay silent when nothing newer exists: no toast and no
        // dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(main.findViewById(R.id.setting_versionupdate_tablerow));
        // With code still 1, a manual check only toasts that the app is up to date.
        waitForToast("当前已是最新版本！");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A reported code of 2 makes the next manual check offer a dialog; its positive button
        // starts a view intent for the APK on the test server.
        code.set(2);
        click(main.findViewById(R.id.setting_versionupdate_tablerow));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/sepay/n/update/sepay.apk", download.getDataString());
    }

    @Test
    public void adviceRefusesSensitiveWordsAndEmptyTextElseIsSent() throws Exception {
        openSettings();
        click(main.findViewById(R.id.setting_advice_tablerow));
        SettingAdvice advice = next(main, SettingAdvice.class);
        TextView text = advice.findViewById(R.id.setting_advice_advice);
        text.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's action key comes with no key event
        // Each keyword, placed inside an otherwise ordinary sentence, must be refused with the
        // sensitive-words toast.
        for (String word : new String[] {"insert", "update", "drop", "truncate", "delete"}) {
            text.setText("please " + word + " it");
            // Reset on each round so the assertion checks this click's toast, not the one for the
            // previous word.
            ShadowToast.reset();
            click(advice.findViewById(R.id.setting_advice_button));
            assertEquals("您输入的意见中含有敏感词汇，请修改！", ShadowToast.getTextOfLatestToast());
        }
        // Whitespace alone counts as empty.
        text.setText("  ");
        click(advice.findViewById(R.id.setting_advice_button));
        assertEquals("输入意见不得为空！", ShadowToast.getTextOfLatestToast());

        text.setText("希望增加分期缴费");
        click(advice.findViewById(R.id.setting_advice_button));
        waitForToast("提交成功！");
        assertTrue(advice.isFinishing());
        // The server stores accepted advice; a single entry shows that none of the refused
        // attempts were sent.
        JSONArray advices = server.data().getJSONArray("advices");
        assertEquals(1, advices.length());
        assertEquals("s001", advices.getJSONObject(0).getString("usercode"));
        assertEquals("希望增加分期缴费", advices.getJSONObject(0).getString("advice"));
    }

    @Test
    public void aboutShowsTheManifestsVersionName() {
        openSettings();
        click(main.findViewById(R.id.setting_aboutus_tablerow));
        assertEquals("当前版本号：1.0", text(next(main, SettingAboutus.class), R.id.version));
    }
}
