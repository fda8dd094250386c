/*
 * Binds each unpaid bill in Results to a list row that shows a checkbox, the period, the fee item,
 * the amount owed and any instalment amount, and opens a detail dialog from the row's detail icon.
 * Selection lives in each bean's isCheck flag and clickability in its ifCheck flag; the bulk
 * methods change those flags, and getView applies them on the next bind. After a row toggle,
 * ifallcheck scans the application's unPaybillBeans to set the select-all image and the pay
 * button's state. The dialog takes an instalment amount no larger than the amount owed, stores it
 * on the bean as a labelled string, and refreshes the fragment's billAdapter.
 */
package com.bs.sepay.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.activity.Unpaidexpendfragment;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.dialog.FlippingLoadingDialog;
import com.bs.sepay.entity.UnPaybillBean;
import com.bs.sepay.tools.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

//缴费界面账单
public class UnPaybilladater extends BaseAdapter {
    /**
     * Holds the bean of the row being bound; getView overwrites it on each call, so the detail
     * listener resets it for its own position before reading it.
     */
    private UnPaybillBean data;
    private ArrayList<UnPaybillBean> list = new ArrayList<UnPaybillBean>();
    private LayoutInflater inflater = null;
    /**
     * Shared across calls and repointed on every getView, so a listener that needs its own row's
     * views must capture them in a local, as rowholder does.
     */
    private ViewHolder holder;
    /**
     * ifallcheck sets icheck when it finds at least one checked bean and inocheck when it finds at
     * least one unchecked bean; every branch that runs resets both to false for the next scan.
     */
    public Boolean icheck = false;//全选状态时检验checkall控件使用
    public Boolean inocheck = false;//全选状态时检验checkall控件使用
    private ArrayList<UnPaybillBean> Results;//数据源
    private Context context;//上下文
    /**
     * Assigned only in getView, so ifallcheck and every listener depend on at least one row having
     * been bound first.
     */
    private SEPAYApplication sepayApplication;
    protected FlippingLoadingDialog mLoadingDialog;
    protected AlertDialog.Builder mAlertBuilder;
    private Unpaidexpendfragment unpaidexpendfragment;
    /**
     * Points to the amount field of the most recently opened detail dialog; the confirm handler
     * reads this field, not a local.
     */
    private EditText fqmoney;  //分期金额
    private TextView billdianzi,billdetail;
    private String ticketurl;
    private InputFilter filter;
    private AlertDialog dialog;
    //用于记录每个RadioButton的状态
    private static HashMap<Integer, Boolean> isSelected;



    public UnPaybilladater(ArrayList<UnPaybillBean> Results, Context context) {
        this.Results = Results;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The map is static, so each new adapter replaces it for all instances, and getIsSelected
        // returns the newest one.
        isSelected = new HashMap<Integer, Boolean>();
        unpaidexpendfragment = new Unpaidexpendfragment();
    }

    //初始化RadioButton
    private void initDate(){
        // Marks positions 0 to getCount()-1 as false; for example, three bills give {0:false,
        // 1:false, 2:false}.
        for(int i=0; i< getCount();i++) {
            getIsSelected().put(i,false);
        }
    }
    public int getCount() {
        return Results.size(); // 返回数组的长度
    }

    @Override
    public Object getItem(int position) {
        return Results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot in Results, not the bill.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        sepayApplication = (SEPAYApplication) context.getApplicationContext();
        data = (UnPaybillBean) getItem(position);
        // Only a new view is inflated and has its views cached in a ViewHolder; a recycled view
        // reuses the holder in its tag, which is why every field below is set again on each bind.
        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.unpaybillitem, null);
            holder.ck = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.tx1 = (TextView) convertView.findViewById(R.id.dataduring);
            holder.tx2 = (TextView) convertView.findViewById(R.id.payitem);
            holder.tx3= (TextView) convertView.findViewById(R.id.money);
            holder.fqtextmoney = (TextView) convertView.findViewById(R.id.fqmoney);
            holder.detail =(ImageView)convertView.findViewById(R.id.detail);
            // 为view设置标签
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置文字
        holder.tx1.setText("收费期间:"+data.getF_year());
        holder.tx2.setText("收费项目:"+data.getF_name());
        holder.tx3.setText("应缴金额:"+data.getF_arrearagemoney());
        // Shows the stored instalment string as it is, such as "分期金额:100.13"; this adapter makes
        // the view visible only in the confirm handler.
        holder.fqtextmoney.setText(data.getFqmoney());

        //监听CheckBox并根据原来的状态来设置新的状态
        holder.ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the bean's flag, then ifallcheck rescans the application's bean list, and
                // when ifyouxian is set the position is handed to the fragment's youxianji.
                if (Results.get(position).isCheck){
                    Results.get(position).isCheck = false;
                } else {
                    Results.get(position).isCheck = true;
                }
                    ifallcheck();//检验是否全选并设置全选按钮的状态
                if(sepayApplication.ifyouxian){
                    sepayApplication.unpaidexpendfragment.youxianji(position);
                }
            }
        });
        holder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (Results.get(position).isCheck){
                    Results.get(position).isCheck = true;
                } else {
                    Results.get(position).isCheck = false;
                }
            }
        });
        // The enabled and checked states come from the bean's ifCheck and isCheck flags, so
        // changes from ifclickall, checkAll and the other bulk methods appear only when rows are
        // bound again.
        holder.ck.setEnabled(Results.get(position).ifCheck);
        holder.ck.setChecked(Results.get(position).isCheck);
        final ViewHolder rowholder = holder;//本行的控件，确认分期时holder可能已指向别的行
        //点击详情出现弹出框
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the bean for this position because the shared data field may have moved
                // to another row since this listener was attached.
                data = (UnPaybillBean) getItem(position);
                Window window=sepayApplication.dialog(context, R.layout.unpaidbilldetail);
                // Clearing these two flags and asking for a visible soft input lets the dialog's
                // amount field take focus and raise the keyboard.
                sepayApplication.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                sepayApplication.dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                final TextView f_year = (TextView)window.findViewById(R.id.f_year);
                final TextView f_name = (TextView)window.findViewById(R.id.f_name);
                final TextView f_money = (TextView)window.findViewById(R.id.f_money);
                final TextView f_freemoney = (TextView)window.findViewById(R.id.f_freemoney);
                final TextView f_paymoney = (TextView)window.findViewById(R.id.f_paymoney);
                final TextView f_arrearagemoney = (TextView)window.findViewById(R.id.f_arrearagemoney);
                View fqpayitem=window.findViewById(R.id.fqpayitem);
                final View line=window.findViewById(R.id.fqbtnline);
                final View fqbtn=window.findViewById(R.id.fqbtnlayout);
                final TextView cancle = (TextView) window.findViewById(R.id.cancle);
                final TextView fqsure=(TextView)window.findViewById(R.id.fqsure);
                fqmoney=(EditText)window.findViewById(R.id.fqpaymoney);
                // A stored value has the form label, colon, amount (see the confirm handler), so
                // index 1 is the amount: "分期金额:100.13" gives "100.13". Without a stored value, the
                // field starts at the full amount owed.
                if(!Tools.isNullStr(data.getFqmoney())){//若已设置分期，则回显数据
                    String[] money1= String.valueOf(data.getFqmoney()).split(":");
                    fqmoney.setText(money1[1]);
                }else if(Tools.isNullStr(data.getFqmoney())){
                    fqmoney.setText(data.getF_arrearagemoney());
                }

                fqmoney.setInputType(InputType.TYPE_CLASS_PHONE);
                //设置输入框禁止输入空格和回车
                filter=new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning "" discards the insertion and null keeps it; the test is on
                        // the whole inserted chunk, so only a lone space or newline is dropped,
                        // while pasted text that contains spaces passes.
                        if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
                            return "";
                        else
                            return null;
                    }
                };
                fqmoney.setFilters(new InputFilter[]{filter});
                //限制输入框截取有效数字小数点后面两位
                Tools.setPricePoint(fqmoney);
                // "1" shows the instalment input, its divider and its buttons, and "0" hides them;
                // any other value leaves the visibility the layout gives.
                if(data.getF_isinstalment().equals("1")){
                    fqpayitem.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    fqbtn.setVisibility(View.VISIBLE);
                }else if (data.getF_isinstalment().equals("0")){
                    fqpayitem.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    fqbtn.setVisibility(View.GONE);
                }
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sepayApplication.dialog.dismiss();
                    }
                });
                //确认分期按钮
                fqsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commas are thousands separators in the amount owed, so "1,234.50" parses
                        // as 1234.5; a fee without an amount owed counts as 0.
                        String owed=Results.get(position).getF_arrearagemoney();
                        BigDecimal needpaymoney=new BigDecimal(Tools.isNullStr(owed) ? "0" : owed.replace(",", ""));
                        // The integer part is 0 or up to ten digits without a leading zero, and
                        // any number of decimals may follow: "0.5" and "1234.505" match, while
                        // "00.5", "-1" and an eleven-digit integer do not.
                        Pattern pMoney = Pattern.compile("^(([1-9]\\d{0,9})|0)(\\.\\d+)?$");
                        //判断输入正则和是否大于应缴金额
                        if(!pMoney.matcher(  String.valueOf(fqmoney.getText()).replace(",", "")).matches()){
                            sepayApplication.showShortToast(R.string.unnormalmoney);
                        }
                        else {
                            BigDecimal fqmoneytext=new BigDecimal(String.valueOf(fqmoney.getText()).replace(",", ""));
                            // The comparison uses the unrounded input, so with 1,234.50 owed an
                            // entry of 1234.504 is rejected as too large even though it would
                            // round to 1234.50.
                            if(fqmoneytext.compareTo(needpaymoney)>0){
                                sepayApplication.showShortToast(R.string.morefq);
                            }
                            else if(fqmoneytext.signum()>0){//若输入的金额不大于应缴金额，则在列表上显示分期金额，并修改数据
                                rowholder.fqtextmoney.setVisibility(View.VISIBLE);
                                // Rounding is half-up to two decimals on the exact decimal amount,
                                // so an input like 0.004 passes the check above but rounds to 0.00
                                // and gets the zero-amount toast here.
                                BigDecimal money=fqmoneytext.setScale(2, BigDecimal.ROUND_HALF_UP);
                                if(money.signum()>0){
                                    // Stores the label, a colon and the two-decimal amount, so
                                    // 100.126 becomes "分期金额:100.13"; this is the string later
                                    // split on the colon to prefill the dialog, and notifying
                                    // billAdapter binds the rows again so the list shows it.
                                    Results.get(position).setFqmoney("分期金额:"+ money.toPlainString());
                                    // Under ifyouxian, the fragment's fenqibutton gets the
                                    // position before the list is refreshed and the dialog closes.
                                    if(sepayApplication.ifyouxian){
                                        sepayApplication.unpaidexpendfragment.fenqibutton(position);
                                    }
                                    sepayApplication.unpaidexpendfragment.billAdapter.notifyDataSetChanged();
                                    sepayApplication.dialog.dismiss();
                                }else {
                                    sepayApplication.showShortToast(R.string.zeromoney);
                                }
                            }else {
                                // Reached for zero inputs such as "0" or "0.00", which match the
                                // pattern but are not positive.
                                sepayApplication.showShortToast(R.string.zeromoney);
                            }
                        }
                    }
                });
                f_year.setText("收费期间："+data.getF_year());
                f_name.setText("收费项目："+data.getF_name());
                f_money.setText("收费标准（元）："+data.getF_money());
                f_freemoney.setText("减免金额（元）："+data.getF_freemoney());
                f_paymoney.setText("已缴金额（元）："+data.getF_paymoney());
                f_arrearagemoney.setText("应缴金额（元）："+data.getF_arrearagemoney());
            }
        });
        return convertView;
    }
    /**
     * Caches one row's views in the convert view's tag, so getView skips findViewById on recycled
     * rows.
     */
    public static class ViewHolder {
        ImageView detail;
        CheckBox ck;
        TextView tx1;
        TextView tx2;
        TextView tx3;
        TextView fqtextmoney;
    }
    /**
     * Returns the static map shared by all instances; setIsSelected swaps it for every instance at
     * once.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        UnPaybilladater.isSelected = isSelected;
    }
    //使所有item的checkbox可点击
    public void ifclickall(){
        // Only the flags change; getView applies them to the checkboxes on the next bind, so
        // callers need a data-set refresh to see the result.
        for(UnPaybillBean msg: Results){
            msg.ifCheck=true;
        }
    }
    //使所有item的checkbox不可点击
    public void ifcanotclickall(){
        for(UnPaybillBean msg: Results){
            msg.ifCheck=false;
        }

    }
    //checkbox全部选中
    public void checkAll(){
        // Has the same deferred effect as ifclickall, but for the checked state that getView
        // passes to setChecked.
        for(UnPaybillBean msg: Results){
            msg.isCheck=true;
        }
    }
    //checkbox全部取消
    public void noCheckAll(){
        for(UnPaybillBean msg: Results){
            msg.isCheck=false;
        }
    }
    //判断checkbox是否全选，如果全选按钮图片则为选中状态
    public void ifallcheck(){
        // Scans the application's bean list, not Results, so that list decides the outcome. For
        // [checked, unchecked, checked], both flags end true, and the mixed branch shows the
        // nocheck image with paying still enabled.
        for (int i = 0; i < sepayApplication.unPaybillBeans.size(); i++) {
            if (sepayApplication.unPaybillBeans.get(i).isCheck== true) {
                icheck = true;
            } else if (sepayApplication.unPaybillBeans.get(i).isCheck == false) {
                inocheck = true;
            }
        }
        if (icheck.equals(true) && inocheck.equals(true)) {
            sepayApplication.checkall.setImageResource(R.drawable.nocheck);
            sepayApplication.unpaidexpendfragment.paymoney.setEnabled(true);
            sepayApplication.unpaidexpendfragment.paymoney.setTextColor(context.getResources().getColor(R.color.white));
            icheck = false;
            inocheck = false;
        } else if (icheck.equals(true) && inocheck.equals(false)) {
            sepayApplication.checkall.setImageResource(R.drawable.check);
            sepayApplication.unpaidexpendfragment.paymoney.setEnabled(true);
            sepayApplication.unpaidexpendfragment.paymoney.setTextColor(context.getResources().getColor(R.color.white));
            icheck = false;
            inocheck = false;
        } else if (icheck.equals(false) && inocheck.equals(true)) {
            sepayApplication.checkall.setImageResource(R.drawable.nocheck);
            sepayApplication.unpaidexpendfragment.paymoney.setEnabled(false);
            sepayApplication.unpaidexpendfragment.paymoney.setTextColor(context.getResources().getColor(R.color.textcolor));
            icheck = false;
            inocheck = false;
        } else if (icheck.equals(false) && inocheck.equals(false)) {

        }
    }




    /**
     * Pairs a name with a type flag whose values are TYPE_CHECKED (1) or TYPE_NOCHECKED (0).
     */
    class A {
        public static final int TYPE_CHECKED = 1;
        public static final int TYPE_NOCHECKED = 0;
        String name;
        int type;

        public A(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

}
