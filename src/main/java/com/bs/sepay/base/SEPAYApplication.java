/*
 * Application object holding state shared across screens: the session id, the current user and
 * student, school, bill and notice lists, and references to live fragments, activities, handlers
 * and runnables, all read and written directly by other classes. It also provides toast helpers, a
 * double-press exit, a token check that logs the user out, builders for custom-layout dialogs and
 * a blocking POST helper. dialog and dialogcant both reuse the single dialog field, so each call
 * replaces the reference held from the previous one.
 */
package com.bs.sepay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.frontia.FrontiaApplication;
import com.bs.sepay.R;
import com.bs.sepay.activity.NoticeDetail;
import com.bs.sepay.activity.PersonalEmail;
import com.bs.sepay.activity.PersonalPassword;
import com.bs.sepay.activity.Sepaidfragment;
import com.bs.sepay.activity.Unpaidexpendfragment;
import com.bs.sepay.entity.NoticeBean;
import com.bs.sepay.entity.PaybillBean;
import com.bs.sepay.entity.PaybillDetailBean;
import com.bs.sepay.entity.SchoolBean;
import com.bs.sepay.entity.StudentBean;
import com.bs.sepay.entity.UnPaybillBean;
import com.bs.sepay.entity.UserBean;
import com.bs.sepay.tools.ToastShowtime;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SEPAYApplication extends FrontiaApplication {

    /**
     * Holds the result for httppostpublic; every call writes this same field.
     */
    private String					 	 returndata;
    private Activity activity;
    private int index;
    /**
     * The window in milliseconds within which a second exit press closes the app.
     */
    private static final int INTERVAL = 2000;// 退出时间
    public ToastShowtime toastShowtime;
    public String sessionid;
    public UserBean curUser;
    protected AlertDialog.Builder mAlertBuilder;
    /**
     * Time of the last exit press that showed the hint; 0 means no press has happened yet.
     */
    private long mExitTime;
    public AlertDialog dialog;
    public String todaydate;
    public String stoppaydate;
    public String stopreasonone;
    public String stopreasontwo;
    public NoticeDetail noticeDetail;
    public Boolean sepaystart=false;//控制已支付界面线程开启
    public Boolean unpaystart=false;
    public List<SchoolBean> schoolList=new ArrayList<SchoolBean>();
    public List<StudentBean> studentBeans = new ArrayList<StudentBean>();
    public ArrayList<PaybillBean> paybillBeans = new ArrayList<PaybillBean>();
    public PaybillBean guihu;
    public ArrayList<PaybillDetailBean> detailBeans = new ArrayList<PaybillDetailBean>();
    public ArrayList<UnPaybillBean> unPaybillBeans = new ArrayList<UnPaybillBean>();
    public ArrayList<UnPaybillBean> checkedUnPaybillBeans = new ArrayList<UnPaybillBean>();
    public ArrayList<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
    public String agreebook;
    public String schoolcode;
    public String schoolname;
    public StudentBean student = new StudentBean();
    public Boolean ifhomeupdate;//控制登录界面home页面更新
    public String ifstoppay;//判断校园卡是否挂失
    public Boolean ifyouxian = false;//判断手机是否优信用户
    public Sepaidfragment sepaidfragment;
    public Unpaidexpendfragment unpaidexpendfragment;
    public PersonalEmail personalemail;
    public PersonalPassword personalpassword;
    public ImageView checkall ;
    public Handler sepaidHandler;
    public Runnable sepaidRunnable;
    public Handler unpaidHandler;
    public Runnable unpaidRunnable;
    

    @Override
    public void onCreate() {
        // 强制设置退出时间
        mExitTime = 0;
        // The toast helper has to exist before any showShortToast or showLongToast call.
        toastShowtime = new ToastShowtime(this);
        super.onCreate();
    }

    public void showShortToast(int resId) {
        toastShowtime.ToastShowtime(getString(resId));
    }

    public void showShortToast(String text) {
        toastShowtime.ToastShowtime(text);
    }

    public void showLongToast(int resId) {
        toastShowtime.ToastLongtime(getString(resId));
    }

    public void showLongToast(String text) {
        toastShowtime.ToastLongtime(text);
    }

    // ////////////////////////////
    // / 获取设备信息
    // ////////////////////////////

    public  PackageInfo getPackageInfo() throws Exception {
        PackageManager packageManager = getPackageManager();
        return packageManager.getPackageInfo(getPackageName(), 0);
    }

    /**
     * A first press, or one more than INTERVAL ms after the last hint, shows toast_hint6 and
     * records the time. A second press within 2000 ms finishes the given activity and ends the
     * process. For example, presses at t=0 and t=1500 quit, while presses at t=0 and t=2500 show
     * the hint again.
     */
    public void exit(Activity context) {
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
            showShortToast(R.string.toast_hint6);
            mExitTime = System.currentTimeMillis();
        } else {
            context.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    //token失效时发送广播强制下线
    public void forceOffline(Context context) {
        // Performs the same check as BaseActivity.forceOffline but uses the given context for the
        // token, the broadcast and the deletion, so it works without a BaseActivity.
        String user=student.getUsercode();
        String token= Tools.getToken(context);
        FinalHttp fh = new FinalHttp();
        AjaxParams ajp = new AjaxParams();
        fh.addHeader("Cookie", "JSESSIONID="+sessionid);
        ajp.put("token", token);
        ajp.put("user", user);
        fh.post(Tools.url("checktoken/checktoken.do"),ajp,new AjaxCallBack<Object>() {
            String tokenRight = "";
            public void onSuccess(Object t) {
                try {
                    JSONArray arr=new JSONArray(t.toString());
                    for(int i=0;i<arr.length();i++) {
                        JSONObject p = arr.getJSONObject(i);
                        tokenRight= p.getString("tokenRight");
                        if(tokenRight.equals("false")){
                            //发送广播
                            Tools.OffLinesendBroascast(context);
                            //删除已登陆的用户
                            Tools.deleteUserBuffer(context);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //弹出自定义布局的对话框，点击外部可关闭
    public Window dialog(Context context, int layid) {
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mAlertBuilder = new AlertDialog.Builder(context);
        dialog = mAlertBuilder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layid);
        dialog.setCanceledOnTouchOutside(true);
        return window;

    }

    //弹出自定义布局的对话框，不可取消
    public Window dialogcant(Context context, int layid) {
        // Works like dialog, but setCancelable(false) also ignores the back key, so only the
        // layout's own controls, acting through the dialog field, can close it.
        mAlertBuilder = new AlertDialog.Builder(context);
        dialog = mAlertBuilder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layid);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return window;

    }
    //调用服务器方法：等到应答后返回。应答在主线程回调，须在后台线程调用
    public String httppostpublic(AjaxParams ajp, String url) {
        // Works like BaseFragment.httppostpublic but builds its own FinalHttp, so no session
        // cookie header is added. It reports failure or interruption as "1" instead of "nothing".
        final CountDownLatch answered = new CountDownLatch(1);
        FinalHttp fh = new FinalHttp();
        fh.post(url, ajp, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                returndata = t.toString();
                answered.countDown();
            }

            public void onFailure(Throwable t, String strMsg) {
                returndata = "1";
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            returndata = "1";
        }
        return returndata;
    }
}
