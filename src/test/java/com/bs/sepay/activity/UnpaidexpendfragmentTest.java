/*
 * Robolectric tests of the unpaid-bills tab and the payment flow it starts. They cover the owed
 * total and rows, stop notices that replace the pay area, and the priority rule that opens a bill
 * for ticking only after those before it. They also cover the instalment dialog's amount checks
 * and paying through the check screen until the bill moves to the paid tab. unpaidTab logs a
 * student in and stores the application and the tab's root view in shared fields. The row, box and
 * dialog helpers all read those fields, so unpaidTab must run first.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.entity.PaybillBean;
import com.bs.sepay.entity.UnPaybillBean;
import com.bs.sepay.pullrefresh.ui.PullToRefreshListView;
import com.bs.sepay.tools.Tools;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UnpaidexpendfragmentTest extends Harness {
    private static final String BEIJING = "北京城市职业学院";
    /**
     * Gives the tests the shared dialog, the unpaid bill list and both tab fragments.
     */
    private SEPAYApplication app;
    /**
     * Root view of the unpaid fragment, replaced on each unpaidTab call.
     */
    private View tab;

    private SepaymainActivity unpaidTab(String school, String user) {
        Tools.deleteUserBuffer(RuntimeEnvironment.getApplication());
        SepaymainActivity main = login(school, user);
        app = (SEPAYApplication) main.getApplication();
        click(main.findViewById(R.id.news_layout));
        tab = app.unpaidexpendfragment.getView();
        // The owed total is filled in only after loading, so a non-empty total marks the tab as
        // ready for the helpers.
        waitFor(() -> !text(R.id.professionals).isEmpty());
        return main;
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static ListView list(View fragment) {
        return ((PullToRefreshListView) fragment.findViewById(R.id.listview1)).getRefreshableView();
    }

    /**
     * Builds a row view from the adapter and joins the texts of the given ids with single spaces,
     * so one string compares several labels at once.
     */
    private static String row(ListView list, int i, int... ids) {
        View v = list.getAdapter().getView(i, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(((TextView) v.findViewById(id)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private String row(int i) {
        return row(list(tab), i, R.id.dataduring, R.id.payitem, R.id.money);
    }

    /**
     * Each call asks the adapter for a new view with nothing to reuse, so what is read or clicked
     * reflects the adapter's current state.
     */
    private View rowView(int i) {
        return list(tab).getAdapter().getView(i, null, list(tab));
    }

    private void tick(int i) {
        View box = rowView(i).findViewById(R.id.checkBox1);
        // Ticking a closed box would be a mistake in the test itself, so the box must be enabled
        // before it is clicked.
        assertTrue(box.isEnabled());
        click(box);
    }

    /** x ticked, o selectable, - closed */
    private String boxes() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
            CheckBox c = rowView(i).findViewById(R.id.checkBox1);
            b.append(c.isChecked() ? 'x' : c.isEnabled() ? 'o' : '-');
        }
        return b.toString();
    }

    /**
     * Identifies the select-all image by the drawable resource it was created from, which the
     * tests compare with R.drawable ids.
     */
    private int checkall() {
        return shadowOf(((ImageView) tab.findViewById(R.id.checkall)).getDrawable()).getCreatedFromResId();
    }

    private String payButton() {
        Button b = tab.findViewById(R.id.paymoney);
        // Enabled flag and text colour as hex ARGB. For example, "false ff9a9a9a" is grey with
        // nothing ticked and "true ffffffff" is white once a bill is ticked.
        return b.isEnabled() + " " + Integer.toHexString(b.getCurrentTextColor());
    }

    /**
     * Visibility of the pay area, then of the stop area, then the stop message. "0 8 " means
     * View.VISIBLE, View.GONE and no message.
     */
    private String stop() {
        return tab.findViewById(R.id.paylayout).getVisibility() + " " + tab.findViewById(R.id.stoppaylayout).getVisibility()
                + " " + text(R.id.stoppaytext);
    }

    /**
     * Looks ids up in the application's shared dialog, which the instalment dialog and the
     * pay-result dialog both use.
     */
    private View inDialog(int id) {
        return app.dialog.getWindow().findViewById(id);
    }

    /**
     * Opens the instalment dialog for row i and returns its amount field.
     */
    private EditText detail(int i) {
        click(rowView(i).findViewById(R.id.detail));
        return (EditText) inDialog(R.id.fqpaymoney);
    }

    /**
     * Clears toasts, confirms the amount, and expects the given string resource as the refusal
     * message.
     */
    private void refused(EditText money, String amount, int toast) {
        money.setText(amount);
        ShadowToast.reset();
        click(inDialog(R.id.fqsure));
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsWhatIsOwed() {
        unpaidTab(BEIJING, "s001");
        assertEquals("5,530.50", text(R.id.professionals));
        assertEquals(4, list(tab).getAdapter().getCount());
        assertEquals("收费期间:2014-2015学年 收费项目:学费 应缴金额:4,000.00", row(0));
        assertEquals("收费期间:2014-2015学年 收费项目:体检费 应缴金额:80.00", row(3));
        // Pay area visible, stop area gone, no stop message.
        assertEquals(View.VISIBLE + " " + View.GONE + " ", stop());

        // A student who owes nothing gets the placeholder text and an empty list; pressing pay
        // then only toasts that there is nothing to pay.
        unpaidTab("杭州旅游职业学院", "s007");
        assertEquals("暂无欠费金额", text(R.id.professionals));
        assertEquals(0, list(tab).getAdapter().getCount());
        click(tab.findViewById(R.id.paymoney));
        waitForToast(app.getString(R.string.nopayprograme));
    }

    @Test
    public void stopNoticesHideThePayArea() throws Exception {
        unpaidTab("广州科技职业学院", "s003");
        assertEquals(View.GONE + " " + View.VISIBLE + " 学籍异动，缴费卡已停用，请联系财务处", stop());
        unpaidTab(BEIJING, "s004");
        assertEquals(View.GONE + " " + View.VISIBLE + " 银行正在扣款，暂时不能缴费！", stop());
        // Index 4 of the server's students holds s005. Its F_BACKFIELD3 gets a comma-separated
        // start and end date that ends today, so today falls in the settlement pause.
        JSONObject s005 = server.data().getJSONArray("students").getJSONObject(4);
        s005.put("F_BACKFIELD3", "2015-01-01," + LocalDate.now());
        unpaidTab("上海商贸职业学院", "s005");
        assertEquals(View.GONE + " " + View.VISIBLE + " 财务结算期间暂停缴费", stop());
    }

    @Test
    public void priorityOpensBillsInTurn() {
        unpaidTab(BEIJING, "s001");
        // For s001 only the first bill is selectable at first (o, then three closed rows), and
        // each tick opens the next one.
        assertEquals("o---", boxes());
        assertEquals(R.drawable.nocheck, checkall());
        assertEquals("false ff9a9a9a", payButton());
        tick(0);
        assertEquals("xo--", boxes());
        assertEquals("true ffffffff", payButton());
        tick(1);
        assertEquals("xxo-", boxes());
        tick(2);
        assertEquals("xxxo", boxes());
        // Unticking the first bill clears every later tick and closes those rows again.
        tick(0);
        assertEquals("o---", boxes());
        // Select-all ticks all four rows regardless of order, and a second click returns to the
        // starting state.
        click(tab.findViewById(R.id.checkall));
        assertEquals("xxxx", boxes());
        assertEquals(R.drawable.check, checkall());
        assertEquals("true ffffffff", payButton());
        click(tab.findViewById(R.id.checkall));
        assertEquals("o---", boxes());
        assertEquals(R.drawable.nocheck, checkall());
        assertEquals("false ff9a9a9a", payButton());

        unpaidTab("上海商贸职业学院", "s002");
        // Both of s002's bills are selectable from the start.
        assertEquals("oo", boxes());
    }

    @Test
    public void instalmentAmountIsCheckedAndKeepsTheNextPriorityClosed() {
        unpaidTab(BEIJING, "s001");
        detail(1);
        assertEquals(View.GONE, inDialog(R.id.fqpayitem).getVisibility());
        click(inDialog(R.id.cancle));
        tick(0);
        tick(1);
        assertEquals("xxo-", boxes());
        EditText money = detail(0);
        assertEquals(View.VISIBLE, inDialog(R.id.fqpayitem).getVisibility());
        assertEquals("4,000.00", money.getText().toString());
        // Refused in turn: non-numeric text, 4000.01 (more than the 4,000.00 owed) and zero, each
        // with its own message.
        refused(money, "12a", R.string.unnormalmoney);
        refused(money, "4000.01", R.string.morefq);
        refused(money, "0", R.string.zeromoney);
        money.setText("");
        // Typed one character at a time. The spaces and the newline are dropped, and the third
        // decimal digit is refused, so "1 0\n0.501" becomes 100.50.
        for (String c : new String[] {"1", " ", "0", "\n", "0", ".", "5", "0", "1"}) {
            money.getText().append(c);
        }
        assertEquals("100.50", money.getText().toString());
        // Confirming closes the dialog and shows the instalment on row 0.
        click(inDialog(R.id.fqsure));
        assertFalse(app.dialog.isShowing());
        assertEquals("分期金额:100.50", row(list(tab), 0, R.id.fqmoney));
        // With the first bill only partly paid, row 2 stays closed (xx-- instead of xxo-), and
        // select-all is greyed out and disabled.
        assertEquals("xx--", boxes());
        assertEquals(R.drawable.nochecknocliable, checkall());
        assertFalse(tab.findViewById(R.id.checkall).isEnabled());
    }

    @Test
    public void aFeeWithoutAnAmountOwedCountsAsZero() {
        SepaymainActivity main = unpaidTab("上海商贸职业学院", "s002");
        tick(0);
        // a fee whose F_ARREARAGEMONEY comes as null, which the list reads as "null"
        app.unPaybillBeans.add(new UnPaybillBean("null", "ZS", "0.00", "203", "201401", "1", "0.00", "住宿费", "0.00",
                "1", "s002", "2014-2015学年", "3", "0.00", "0.00", "0.00", "0.00", 3, true, true));
        // An amount of 1 is refused as more than owed, because the added fee's null amount counts
        // as zero.
        refused(detail(2), "1", R.string.morefq);
        click(tab.findViewById(R.id.paymoney));
        PaybillCheck check = next(main, PaybillCheck.class);
        // The check screen's total equals the first ticked bill's amount alone, so the added fee
        // adds nothing to it.
        assertEquals(app.unPaybillBeans.get(0).getF_arrearagemoney(), text(check, R.id.allpaymoney));
    }

    /**
     * Clicks pay and waits until the shared dialog shows the pay-result view. It checks that a
     * page on the test server's gateway was started and that the dialog shows 1100.00 without a
     * thousands separator. It returns the order number shown.
     */
    private String gopay(PaybillCheck check) {
        click(check.findViewById(R.id.gopay));
        waitFor(() -> app.dialog.isShowing() && inDialog(R.id.payno) != null);
        Intent page = shadowOf(check).getNextStartedActivity();
        assertEquals(TicketWebviewactivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("ticketurl").startsWith(server.url() + "/sepay/n/gateway/pay.do?"));
        assertEquals("1100.00", ((TextView) inDialog(R.id.paymoney)).getText().toString());
        return ((TextView) inDialog(R.id.payno)).getText().toString();
    }

    private PaybillBean firstPaid() {
        ListView paid = list(app.sepaidfragment.getView());
        // Null while the paid list is empty, so waitFor can poll it without an exception.
        return paid.getAdapter().isEmpty() ? null : (PaybillBean) paid.getAdapter().getItem(0);
    }

    @Test
    public void payTickedBills() throws Exception {
        SepaymainActivity main = unpaidTab(BEIJING, "s001");
        // An instalment of 100 on the 4,000.00 fee, plus the second bill, gives the 1,100.00 total
        // checked below, so the second bill owes 1,000.00.
        detail(0).setText("100");
        click(inDialog(R.id.fqsure));
        tick(0);
        tick(1);
        click(tab.findViewById(R.id.paymoney));
        PaybillCheck check = next(main, PaybillCheck.class);
        ListView items = check.findViewById(R.id.paylist);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("学费 应缴金额(元):4,000.00 分期金额:100.00", row(items, 0, R.id.payitem, R.id.money, R.id.fqmoney)
                .replace("收费项目:", ""));
        assertEquals("1,100.00", text(check, R.id.allpaymoney));
        click(check.findViewById(R.id.readtext));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.agreebook)).getText().toString()
                .startsWith("北京城市职业学院网上缴费协议"));
        ShadowDialog.getLatestDialog().dismiss();
        // The first click disables pay and the second enables it again, so pay follows the
        // agreement box.
        click(check.findViewById(R.id.checkread));
        assertFalse(check.findViewById(R.id.gopay).isEnabled());
        click(check.findViewById(R.id.checkread));
        assertTrue(check.findViewById(R.id.gopay).isEnabled());

        // bank deducting starts after login (s004 has no pay button to reach this screen)
        JSONObject s001 = server.data().getJSONArray("students").getJSONObject(0);
        // F_ISDEDUCT "0" on the server blocks paying; "1" is put back so the later attempts reach
        // the gateway.
        s001.put("F_ISDEDUCT", "0");
        click(check.findViewById(R.id.gopay));
        waitForToast("银行正在扣款，暂时不能缴费！");
        s001.put("F_ISDEDUCT", "1");

        // Three attempts, each with a new order. The first is left unmarked and reports no result,
        // the second is marked 2 and fails, and the third is marked 1 and succeeds.
        gopay(check);
        click(inDialog(R.id.paysuccess));
        waitForToast("未收到e缴通的成功缴费结果");
        server.markOrder(gopay(check), 2);
        click(inDialog(R.id.paysuccess));
        waitForToast("支付失败");
        String paid = gopay(check);
        server.markOrder(paid, 1);
        click(inDialog(R.id.paysuccess));
        waitForToast("支付成功");
        assertTrue(check.isFinishing());
        // After success the unpaid list drops from four rows to three, and the paid tab's first
        // entry carries the new order number.
        waitFor(() -> list(tab).getAdapter().getCount() == 3 && firstPaid() != null && firstPaid().getBillnumber().equals(paid));
        // The tuition fee remains with 3,900.00 owed: 4,000.00 less the 100.00 instalment just
        // paid.
        assertEquals("收费期间:2014-2015学年 收费项目:学费 应缴金额:3,900.00", row(0));
        assertEquals("网上缴费", firstPaid().getStytle());
    }
}
