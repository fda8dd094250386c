/*
 * Tests the main screen's paid-bill list and its notice ticker. It covers the header fields, the
 * ticker turning every 2 s, paging by pull-up (10 rows a page, 13 in all for s001) and reset by
 * pull-down. It also covers bill rows opening the detail screen or a long-press dialog with the
 * ticket view, notice taps, and failed loads that retry the same page. The unpaid tab's list and
 * the forced sign-out after a second login are tested too. firstPage and settle wait for page 1
 * without moving the looper clock, so the ticker's position stays known. opened waits for screens
 * that start only after a server answer.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.pullrefresh.ui.PullToRefreshListView;
import com.bs.sepay.tools.Tools;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

// a tall screen, so that every row of a page is laid out and the list's end is in view for a pull-up
@Config(qualifiers = "h2000dp")
public class SepaidfragmentTest extends Harness {
    private static final String SCHOOL = "北京城市职业学院";
    /**
     * The first three notices are shown in this order by the ticker, which starts on N101.
     */
    private static final String N101 = "关于2014-2015学年第二学期缴费的通知";
    private static final String N102 = "寒假放假安排";
    private static final String N103 = "网上缴费操作说明";

    @Test
    public void headerPagesAndNoticeTicker() {
        SepaymainActivity main = login(SCHOOL, "s001");
        ListView list = firstPage(main);
        TextView school = main.findViewById(R.id.schoolname);
        assertEquals(SCHOOL, school.getText().toString());
        assertNotEquals(Typeface.DEFAULT, school.getTypeface());
        assertEquals("计算机1301班", text(main, R.id.professionals));
        assertEquals("s001", text(main, R.id.schoolnumber));
        assertEquals("张三", text(main, R.id.studentname));

        assertEquals(N101, text(main, R.id.notice));
        // Each 2 s of clock time turns the ticker one step: N102, then N103, then back round to
        // N101.
        for (String title : new String[] {N102, N103, N101}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(title, text(main, R.id.notice));
        }

        PullToRefreshListView pull = main.findViewById(R.id.listview1);
        // Child 2 of the pull view is the footer, whose text tells whether more pages exist.
        TextView footer = (TextView) pull.getChildAt(2);
        // A drag from y 300 up to 100 is a pull-up that loads page 2, bringing 10 rows to 13. A
        // second pull-up at the end changes nothing. A pull-down from 100 to 300 reloads page 1
        // alone and resets the footer text.
        drag(pull, 300, 100);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("没有更多数据了", footer.getText().toString());
        drag(pull, 300, 100);
        assertEquals("没有更多数据了", footer.getText().toString());
        drag(pull, 100, 300);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("上拉加载更多", footer.getText().toString());

        click(main.findViewById(R.id.personlayout));
        assertEquals(PersonnalActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentWithoutBillsOrNotices() {
        // s007 at this school has no bills and no notices, so the screen toasts nonotice and the
        // notice line shows nonoticeid.
        SepaymainActivity main = login("杭州旅游职业学院", "s007");
        waitForToast(main.getString(R.string.nonotice));
        assertEquals(main.getString(R.string.nonoticeid), text(main, R.id.notice));
    }

    @Test
    public void billRowOpensDetailAndLongPressOpensTicket() {
        SepaymainActivity main = login(SCHOOL, "s001");
        ListView list = firstPage(main);
        click(list.getChildAt(0));
        Sepaidbilldetail detail = next(main, Sepaidbilldetail.class);
        assertEquals("单号:20150302130001", text(detail, R.id.billnumber));
        ListView lines = ((PullToRefreshListView) detail.findViewById(R.id.listview1)).getRefreshableView();
        waitFor(() -> lines.getAdapter().getCount() == 2);
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("收费期间:2014-2015学年", ((TextView) line.findViewById(R.id.dataduring)).getText().toString());
        assertEquals("收费项目:住宿费", ((TextView) line.findViewById(R.id.payitem)).getText().toString());
        assertEquals("金额(元):400.00", ((TextView) line.findViewById(R.id.money)).getText().toString());

        SEPAYApplication app = (SEPAYApplication) main.getApplication();
        // A long press opens the dialog held on the application. Its detail button starts the same
        // detail screen, with the billcode extra, and closes the dialog.
        list.getChildAt(0).performLongClick();
        assertEquals("20150302130001", dialogText(app, R.id.billnumber));
        click(app.dialog.getWindow().findViewById(R.id.billdetail));
        assertEquals("20150302130001", next(main, Sepaidbilldetail.class).getIntent().getStringExtra("billcode"));
        assertFalse(app.dialog.isShowing());

        list.getChildAt(0).performLongClick();
        // The ticket button, shown for row 0, opens a web view whose first content child loads the
        // server's ticket page for that pay number.
        assertEquals(View.VISIBLE, app.dialog.getWindow().findViewById(R.id.billdianzi).getVisibility());
        click(app.dialog.getWindow().findViewById(R.id.billdianzi));
        TicketWebviewactivity ticket = opened(main, TicketWebviewactivity.class);
        WebView web = (WebView) ((ViewGroup) ticket.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/sepay/n/ticket/page.do?payNo=20150302130001",
                shadowOf(web).getLastLoadedUrl());

        // Row 2, shown as 银行代扣, hides the ticket button in its dialog.
        list.getChildAt(2).performLongClick();
        assertEquals("银行代扣", ((TextView) list.getChildAt(2).findViewById(R.id.tx2)).getText().toString());
        assertEquals(View.GONE, app.dialog.getWindow().findViewById(R.id.billdianzi).getVisibility());

        loginElsewhere("1001", "s001");
        // After a second login elsewhere, the ticket request meets a token that is no longer
        // valid. The screen toasts toast_hint5 and resets the token to "0".
        list.getChildAt(0).performLongClick();
        click(app.dialog.getWindow().findViewById(R.id.billdianzi));
        waitForToast(main.getString(R.string.toast_hint5));
        assertEquals("0", Tools.getToken(main));
    }

    @Test
    public void noticeLineOpensDetailOrReloadsOrSignsOut() {
        SepaymainActivity main = login(SCHOOL, "s001");
        ListView list = firstPage(main);
        click(main.findViewById(R.id.notice));
        NoticeDetail detail = opened(main, NoticeDetail.class);
        assertEquals(N101, text(detail, R.id.titlename));
        String content = text(detail, R.id.noticedetail);
        // The notice detail shows the content as text, so no "<" from markup may remain.
        assertTrue(content, content.contains("请于2015年3月31日前缴清") && !content.contains("<"));

        PullToRefreshListView pull = main.findViewById(R.id.listview1);
        // The pull-up's wait moves the clock, so the ticker reaches N102. N102 has no content, and
        // tapping it toasts nonoticecontent. After that the list is back to its first 10 rows.
        drag(pull, 300, 100);
        waitFor(() -> list.getAdapter().getCount() == 13);
        waitFor(() -> N102.equals(text(main, R.id.notice)));
        click(main.findViewById(R.id.notice));
        waitForToast(main.getString(R.string.nonoticecontent));
        waitFor(() -> list.getAdapter().getCount() == 10);

        click(main.findViewById(R.id.news_layout));
        // The unpaid tab has its own notice line. Tapping it opens the detail, and after a second
        // login elsewhere the same tap toasts login_relogin and signs out.
        waitFor(() -> N101.equals(text(main, R.id.unnotice)));
        click(main.findViewById(R.id.unnotice));
        assertEquals(N101, text(opened(main, NoticeDetail.class), R.id.titlename));

        loginElsewhere("1001", "s001");
        click(main.findViewById(R.id.unnotice));
        waitForToast(main.getString(R.string.login_relogin));
        assertEquals("0", Tools.getToken(main));
    }

    @Test
    @Config(qualifiers = "h3000dp") // ten unpaid rows in view
    public void aFailedPullUpLoadsTheSamePageNextTime() throws Exception {
        // Eight copies of the fee at index 3 with new ids ("110" to "117") give the unpaid list
        // more than one page. Ten copies of a line give the bill at index 12 twelve lines, so its
        // detail also pages.
        JSONArray fees = server.data().getJSONArray("fees");
        for (int i = 0; i < 8; i++) {
            fees.put(new JSONObject(fees.getJSONObject(3).toString()).put("F_ID", "11" + i));
        }
        JSONArray lines = server.data().getJSONArray("bills").getJSONObject(12).getJSONArray("lines");
        for (int i = 0; i < 10; i++) {
            lines.put(lines.getJSONObject(0));
        }
        SepaymainActivity main = login(SCHOOL, "s001");
        ListView paid = firstPage(main);
        // The retry must load page 2 (13 rows), which shows the failed pull-up did not move the
        // page counter.
        failedPullUp(main.findViewById(R.id.listview1));
        waitFor(() -> paid.getAdapter().getCount() == 13);

        click(paid.getChildAt(0));
        Sepaidbilldetail detail = next(main, Sepaidbilldetail.class);
        PullToRefreshListView detailPull = detail.findViewById(R.id.listview1);
        // The detail shows 10 of its 12 lines on page 1, and after the failed pull-up and its
        // retry it shows all 12.
        waitFor(() -> detailPull.getRefreshableView().getAdapter().getCount() == 10);
        failedPullUp(detailPull);
        waitFor(() -> detailPull.getRefreshableView().getAdapter().getCount() == 12);

        click(main.findViewById(R.id.news_layout));
        // The unpaid list is reached through the unpaid fragment held on the application.
        PullToRefreshListView unpaidPull = ((SEPAYApplication) main.getApplication()).unpaidexpendfragment.getView()
                .findViewById(R.id.listview1);
        waitFor(() -> unpaidPull.getRefreshableView().getAdapter().getCount() == 10);
        failedPullUp(unpaidPull);
        waitFor(() -> unpaidPull.getRefreshableView().getAdapter().getCount() == 12);
    }

    // a pull-up while the server can't be reached, then another once it can
    private void failedPullUp(PullToRefreshListView pull) {
        ShadowToast.reset();
        // Points the app's requests at an address where they are expected to fail, so the pull-up
        // toasts checklongtime. The real address is restored before the second pull-up.
        System.setProperty("sepay.server", "http://127.0.0.1:1");
        drag(pull, 300, 100);
        waitForToast(pull.getContext().getString(R.string.checklongtime));
        System.setProperty("sepay.server", server.url());
        drag(pull, 300, 100);
    }

    @Test
    public void noticesThatShrinkBetweenATurnAndItsMessageRestartTheTicker() throws Exception {
        SepaymainActivity main = login(SCHOOL, "s001");
        firstPage(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(N102, text(main, R.id.notice));
        JSONArray notices = server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("notices");
        // Removing index 2 before index 1 takes out the entries that were at those places. In the
        // other order, the second remove would aim at a shifted position.
        notices.remove(2);
        notices.remove(1);
        // the clock reaches the next turn, and the reload's answer is queued after it, before its message
        ShadowSystemClock.advanceBy(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minusMillis(SystemClock.uptimeMillis()));
        // Counts the finished FinalHttp tasks before the reload. The loop then sleeps, for up to
        // about 5 s of real time, until one more finishes, without idling the looper. The answer's
        // message is therefore queued behind the ticker turn that is already due. The final idle
        // runs both, and the ticker must restart at N101 rather than step past the shrunk list.
        long answered = httpPool().getCompletedTaskCount();
        ((SEPAYApplication) main.getApplication()).sepaidfragment.sepaidlist();
        for (int i = 0; i < 500 && httpPool().getCompletedTaskCount() == answered; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(N101, text(main, R.id.notice));
    }

    @Test
    @Config(qualifiers = "h470dp") // a page of bills is longer than the list
    public void pullDownEmptiesTheListWithNotice() {
        SepaymainActivity main = login(SCHOOL, "s001");
        ListView list = firstPage(main);
        // h470dp makes a page of bills longer than the list, so the 300 px scroll between the
        // pull-down and its answer is possible. The list must still end with 10 rows.
        drag(main.findViewById(R.id.listview1), 100, 300);
        list.scrollListBy(300); // the user scrolls before the answer comes
        waitFor(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void longPressThenReleaseOpensOnlyTheDialog() {
        SepaymainActivity main = login(SCHOOL, "s001");
        View row = firstPage(main).getChildAt(0);
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty. The check at the end then sees only what this gesture starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that signing in opened
        }
        long t = SystemClock.uptimeMillis();
        // The finger goes down, the clock moves 1 s so the long press fires, and then the finger
        // lifts. Only the dialog may appear, so the release after a long press must not count as a
        // tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SEPAYApplication) main.getApplication()).dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // waits for page 1 without moving the clock, so the notice ticker has not turned yet
    private static ListView firstPage(SepaymainActivity main) {
        // 100 ms of clock time lets the delayed first load start, and settle then waits without
        // moving the clock any further.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview1)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle(() -> list.getAdapter().getCount() == 10);
        return list;
    }

    /**
     * Works like Harness.waitFor but calls idle() instead of moving the clock. The condition is
     * checked before the first sleep, and the loop gives up after 1000 rounds.
     */
    private static void settle(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /**
     * Peeks without consuming until the wanted screen is the one at the front of the queue, then
     * next takes it. A different screen at the front keeps the wait going until it times out.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(type.getName());
        });
        return next(from, type);
    }

    private static String dialogText(SEPAYApplication app, int id) {
        return ((TextView) app.dialog.getWindow().findViewById(id)).getText().toString();
    }

    /**
     * All three events share one timestamp and x 100. from greater than to moves the finger up,
     * which is a pull-up. to greater than from is a pull-down.
     */
    private static void drag(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
