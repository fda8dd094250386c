/*
 * Base class for the app's fragments. It keeps the application object and a loading dialog, offers
 * a blocking POST helper, and opens a school notice's details. noticedetail posts the notice id
 * with the student's usercode, the token and the session cookie. On state 1 it starts NoticeDetail
 * with the title, id and content; on state 2 it shows a toast and reloads
 * sepayApplication.sepaidfragment; on state 0 it logs the user out. The loading dialog is
 * dismissed after every reply, so it pairs with a showLoadingDialog call made before the request.
 */
package com.bs.sepay.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.bs.sepay.R;
import com.bs.sepay.activity.NoticeDetail;
import com.bs.sepay.dialog.FlippingLoadingDialog;
import com.bs.sepay.tools.Tools;

import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Holds the result for httppostpublic. The callback writes it and the caller reads it after
     * the latch opens; all calls on this fragment share it.
     */
    private String returndata;
    protected SEPAYApplication sepayApplication;
    protected FlippingLoadingDialog mLoadingDialog;
    /**
     * Holds the content handed to NoticeDetail; it falls back to the nonotice string when the
     * server's F_CONTENT is empty.
     */
    private String noticedetail=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity is available here because a fragment's onCreate runs after it is attached.
        sepayApplication = (SEPAYApplication) getActivity().getApplication();
        // 进度条
        mLoadingDialog = new FlippingLoadingDialog(getActivity(), getString(R.string.loading_dialog_hint1));
    }
    // ////////////////////////////
    // / 工具函数集合
    // ////////////////////////////

    public void showLoadingDialog(String text) {
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    //调用服务器方法：等到应答后返回。应答在主线程回调，须在后台线程调用
    public String httppostpublic(AjaxParams ajp, String url, FinalHttp fh) {
        // The latch has a count of one, so whichever callback fires releases await(). A failure
        // yields "nothing", the same value returned when the wait is interrupted.
        final CountDownLatch answered = new CountDownLatch(1);
        fh.post(url, ajp, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                super.onSuccess(t);
                returndata = t.toString();
                answered.countDown();
            }

            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                returndata = "nothing";
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see it.
            Thread.currentThread().interrupt();
            returndata = "nothing";
        }
        return returndata;
    }

    //校园公告详情
    public void noticedetail(final String noticeid, final String noticecontent) {
        FinalHttp fh = new FinalHttp();
        AjaxParams ajp = new AjaxParams();
        ajp.put("noticeid", noticeid);
        ajp.put("userid", sepayApplication.student.getUsercode());
        ajp.put("token", Tools.getToken(getActivity()));
        fh.addHeader("Cookie", "JSESSIONID=" + sepayApplication.sessionid);
        String url = Tools.url("userbilldata/noticedetail.do");
        fh.post(url, ajp, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                try {
                    JSONObject obj = new JSONObject(t.toString());
                    String state = String.valueOf(obj.get("state"));
                    String msg = String.valueOf(obj.get("msg"));
                    if (state.equals("1")) {
                        JSONArray responseData = obj.getJSONArray("data");
                        // Only the first element of the data array is read.
                        if (Tools.isNullStr(String.valueOf(responseData.getJSONObject(0).get("F_CONTENT")))) {
                            noticedetail = getString(R.string.nonotice);
                        } else {
                            noticedetail = String.valueOf(responseData.getJSONObject(0).get("F_CONTENT"));
                        }
                        //开启新的公告详情
                        Intent intent = new Intent(getActivity(), NoticeDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", noticecontent);
                        bundle.putString("noticeid", noticeid);
                        bundle.putString("noticedetail", noticedetail);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (state.equals("2")) {
                        sepayApplication.showShortToast(R.string.nonoticecontent);
                        sepayApplication.sepaidfragment.init();
                    } else if (state.equals("0")) {
                        //发送广播
                        Tools.OffLinesendBroascast(getActivity());
                        //删除已登陆的用户
                        Tools.deleteUserBuffer(getActivity());

                        sepayApplication.showShortToast(R.string.login_relogin);
                    }
                } catch (JSONException e) {
                    // A malformed reply shows toast_hint4; the dialog is still dismissed below.
                    sepayApplication.showShortToast(R.string.toast_hint4);
                    e.printStackTrace();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {// 加载失败
                sepayApplication.showShortToast(R.string.checklongtime);
                dismissLoadingDialog();
            }
        });
    }
}
