/*
 * Base class for the app's activities. On creation it stores the application object, opens the
 * local database, builds a loading dialog and an alert builder, and reads screen metrics. It then
 * loads the user row flagged isLastLogin='1' into the protected user fields. ifrightpsword sends
 * that row's stored password to the server and deletes the row when the answer is state 0. iflogin
 * copies the same row into sepayApplication.curUser and reports whether such a row exists. Tasks
 * started through putAsyncTask are tracked and cancelled in onDestroy, and the token checks post
 * the stored token and usercode with the session cookie.
 */
package com.bs.sepay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bs.sepay.R;
import com.bs.sepay.dialog.FlippingLoadingDialog;
import com.bs.sepay.entity.UserBean;
import com.bs.sepay.tools.ActivityController;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FinalActivity {
    protected NetWorkUtils mNetWorkUtils;
    protected FinalDb finalDb;
    protected SEPAYApplication sepayApplication;
    protected AlertDialog.Builder mAlertBuilder;
    protected String userid = null;
    protected String userphone = null;
    protected String useremail = null;
    protected String usercode = null;
    protected String usertoken = null;
    protected String username = null;
    protected String password = null;
    protected Boolean ifrightpassword = false;
    /**
     * Written by checkToken's response callback. Each element of the response array overwrites it,
     * so the last element's tokenRight decides the value; for example, answers true then false
     * leave it false.
     */
    private Boolean trylogin = true;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected FlippingLoadingDialog mLoadingDialog;
    protected float mDensity;
    /**
     * Holds the tasks started by putAsyncTask; clearAsyncTask cancels those still running and
     * empties the list when the activity is destroyed.
     */
    protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

    /**
     * Both ifrightpsword and iflogin reassign this list, so after onCreate it holds the rows from
     * iflogin's query.
     */
    protected List<UserBean> userList1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sepayApplication = (SEPAYApplication) getApplication();
        mNetWorkUtils = new NetWorkUtils(this);
        // 初始化数据库
        finalDb = FinalDb.create(this, "bcweb_db");
        // 进度条
        mLoadingDialog = new FlippingLoadingDialog(this, getString(R.string.loading_dialog_hint1));
        // 屏幕宽高
        DisplayMetrics metric = new DisplayMetrics();
        // Kept as pixels plus density for subclasses; for example, a screen 1080 pixels wide at
        // density 3.0 is 360 dp wide.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mDensity = metric.density;
        // dialog
        mAlertBuilder = new AlertDialog.Builder(this);
        //密码是否正确
        ifrightpsword();
        // Sets the user fields again, this time including usertoken, and fills
        // sepayApplication.curUser; the returned flag is not used here.
        iflogin();
        //将Activity加入到物理栈
        ActivityController.addActivity(this);
    }

    protected void onDestroy() {
        // Cancelling before the superclass teardown means AsyncTask calls onCancelled instead of
        // onPostExecute, so no task delivers its result to the destroyed activity.
        clearAsyncTask();
        super.onDestroy();
        //将Activity移除物理栈
        ActivityController.removeActivity(this);
    }

    // ////////////////////////////
    // / 异步事务
    // ////////////////////////////

    protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
        // execute() returns the same task, so the list holds the running task; every task here
        // takes no parameters.
        mAsyncTasks.add(asyncTask.execute());
    }

    /**
     * Skips null entries and tasks already cancelled, interrupts the thread of any task still
     * running (cancel(true)), and then empties the list.
     */
    protected void clearAsyncTask() {
        Iterator<AsyncTask<Void, Void, Boolean>> iterator = mAsyncTasks.iterator();
        while (iterator.hasNext()) {
            AsyncTask<Void, Void, Boolean> asyncTask = iterator.next();
            if (asyncTask != null && (!asyncTask.isCancelled())) {
                asyncTask.cancel(true);
            }
        }
        mAsyncTasks.clear();
    }

    // ////////////////////////////
    // / 工具函数集合
    // ////////////////////////////

    public void showLoadingDialog(String text) {
        // A null text keeps whatever text the dialog last had, which starts as the
        // loading_dialog_hint1 string.
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The isShowing check lets this be called even when the dialog was never shown.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    protected void showLogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the fixed tag "bcweb".
     */
    protected void showLogError(String msg) {
        showLogError("bcweb", msg);
    }

    /**
     * Probes clazz's table with findAll. Only if that throws does it save a new instance built by
     * the no-argument constructor; instantiation errors are logged and otherwise ignored.
     */
    protected void initTable(Class<?> clazz) {
        try {
            finalDb.findAll(clazz);
        } catch (Exception e) {
            try {
                finalDb.save(clazz.newInstance());
            } catch (InstantiationException e1) {
                showLogError(e1.getMessage());
            } catch (IllegalAccessException e1) {
                showLogError(e1.getMessage());
            }
        }
    }

    //判断保存的密码是否正确，不正确则删除该用户
    public void ifrightpsword() {
        // The query already filters on isLastLogin='1', and the loop checks the flag again, so
        // only flagged rows are used.
        userList1 = finalDb.findAllByWhere(UserBean.class, "isLastLogin='1'");
        if (userList1.size() > 0) {
            for (int i = 0; i < userList1.size(); i++) {
                if (userList1.get(i).getIsLastLogin().equals("1")) {
                    userphone = userList1.get(i).getPhonenumber();
                    useremail = userList1.get(i).getEmailnumber();
                    usercode = userList1.get(i).getUserCode();
                    userid = userList1.get(i).getUserId();
                    // The username tries phone, then email, then user code. If all three are
                    // empty, username keeps its earlier value, which is null the first time.
                    if (!Tools.isNullStr(userphone)) {
                        username = userphone;
                    } else if (!Tools.isNullStr(useremail)) {
                        username = useremail;
                    } else if (!Tools.isNullStr(usercode)) {
                        username = usercode;
                    }

                    final UserBean checkeduser = userList1.get(i);//本次校验的用户，回调时userList1可能已被重新赋值
                    FinalHttp fh = new FinalHttp();
                    AjaxParams ajp = new AjaxParams();
                    ajp.put("username", username);
                    // One request goes out per flagged row, and each uses the username and
                    // password of its own row.
                    ajp.put("password", userList1.get(i).getPsword());
                    fh.post(Tools.url("androidlogin/checkpassword.do"), ajp, new AjaxCallBack<Object>() {
                        public void onSuccess(Object t) {
                            try {
                                JSONObject obj = new JSONObject(t.toString());
                                String state = String.valueOf(obj.get("state"));
                                // State 1 keeps the row and state 0 deletes every row with this
                                // user's id. Any other state, or a parse error, leaves the
                                // database unchanged.
                                if (state.equals("1")) {
                                } else if (state.equals("0")) {
                                    finalDb.deleteByWhere(UserBean.class, "userId='" + checkeduser.getUserId() + "'");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }


    }

    //判断是否用户已经登陆
    public Boolean iflogin() {
        Boolean login;
        // Returns true whenever at least one flagged row exists; no server check is made here.
        userList1 = finalDb.findAllByWhere(UserBean.class, "isLastLogin='1'");
        // A single UserBean is filled across the loop, so with several flagged rows curUser ends
        // up with the last row's values.
        UserBean userbean = new UserBean();
        if (userList1.size() > 0) {
            for (int i = 0; i < userList1.size(); i++) {
                if (userList1.get(i).getIsLastLogin().equals("1")) {
                    userid = userList1.get(i).getUserId();
                    userbean.setUserId(userid);
                    userphone = userList1.get(i).getPhonenumber();
                    userbean.setPhonenumber(userphone);
                    useremail = userList1.get(i).getEmailnumber();
                    userbean.setEmailnumber(useremail);
                    usercode = userList1.get(i).getUserCode();
                    userbean.setUserCode(usercode);
                    usertoken = userList1.get(i).getToken();
                    userbean.setToken(usertoken);
                    sepayApplication.curUser = userbean;
                }
            }
            login = true;
        } else {
            login = false;
        }
        return login;
    }

    //读取登录缓存中的用户标记，默认为"0"
    public String ifloginpay(Activity activity) {
        SharedPreferences login_sharedPrefrences = activity.getSharedPreferences("LOGIN_BUFFER",
                activity.MODE_PRIVATE);
        return login_sharedPrefrences.getString("user", "0");
    }

    //验证token
    public Boolean checkToken() {
        // Uses the usercode of sepayApplication.student, the token from Tools.getToken and the
        // application's sessionid as the JSESSIONID cookie.
        String user = sepayApplication.student.getUsercode();
        String token = Tools.getToken(BaseActivity.this);
        FinalHttp fh = new FinalHttp();
        AjaxParams ajp = new AjaxParams();
        String sessionid = sepayApplication.sessionid;
        fh.addHeader("Cookie", "JSESSIONID=" + sessionid);
        ajp.put("token", token);
        ajp.put("user", user);
        fh.post(Tools.url("checktoken/checktoken.do"), ajp, new AjaxCallBack<Object>() {
            String tokenRight = "";

            public void onSuccess(Object t) {
                try {
                    JSONArray arr = new JSONArray(t.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject p = arr.getJSONObject(i);
                        tokenRight = p.getString("tokenRight");
                        if (tokenRight.equals("false")) {
                            trylogin = false;

                        } else {//每次校验都按本次结果设置
                            trylogin = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return trylogin;
    }

    //token失效时发送广播强制下线
    public void forceOffline() {
        // Sends the same request as checkToken. A tokenRight of false broadcasts the offline
        // notice and deletes the cached user once for each such element; a true answer does
        // nothing.
        String user = sepayApplication.student.getUsercode();
        String token = Tools.getToken(BaseActivity.this);
        FinalHttp fh = new FinalHttp();
        AjaxParams ajp = new AjaxParams();
        String sessionid = sepayApplication.sessionid;
        fh.addHeader("Cookie", "JSESSIONID=" + sessionid);
        ajp.put("token", token);
        ajp.put("user", user);
        fh.post(Tools.url("checktoken/checktoken.do"), ajp, new AjaxCallBack<Object>() {
            String tokenRight = "";

            public void onSuccess(Object t) {
                try {
                    JSONArray arr = new JSONArray(t.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject p = arr.getJSONObject(i);
                        tokenRight = p.getString("tokenRight");
                        if (tokenRight.equals("false")) {
                            //发送广播
                            Tools.OffLinesendBroascast(BaseActivity.this);
                            //删除已登陆的用户
                            Tools.deleteUserBuffer(BaseActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
