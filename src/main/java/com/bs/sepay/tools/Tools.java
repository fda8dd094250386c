/*
 * Static helpers for the app: building server URLs, keeping the login in a private preferences
 * file, caching the school list as JSON, and sending the offline broadcast. It also formats money
 * and checks email and price input. Login values are written together by updateUserBuffer and read
 * back one by one, each getter returning a fixed default when nothing is stored.
 */
package com.bs.sepay.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.bs.sepay.entity.SchoolBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**工具类*/
public class Tools {
	private static final String LOGIN_BUFFER = "LOGIN_BUFFER";
	private static final String SCHOOL_BUFFER = "SCHOOL_BUFFER";
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	//服务器地址：系统属性sepay.server，每次调用时读取；默认走https，令牌、会话和密码不以明文传输
	public static String url(String path) {
		// The property is read on every call, so a change applies to the next request. path is
		// appended after the fixed prefix with no added slash.
		return System.getProperty("sepay.server", "https://203.0.113.10:9081") + "/sepay/n/" + path;
	}

	// ////////////////////////////
	// / 登录缓存
	// ////////////////////////////

	//保存登录的用户
	public static void updateUserBuffer(Context context, String user, String token, String pwd, String school,
			String schoolname) {
		SharedPreferences.Editor editor = loginBuffer(context).edit();
		editor.putString("user", user);
		editor.putString("token", token);
		editor.putString("pwd", pwd);
		editor.putString("school", school);
		editor.putString("schoolname", schoolname);
		// commit writes synchronously, so the values are stored before this returns.
		editor.commit();
	}

	//删除已登录的用户
	public static void deleteUserBuffer(Context context) {
		loginBuffer(context).edit().clear().commit();
	}

	//没有登录时为"0"
	public static String getToken(Context context) {
		return loginBuffer(context).getString("token", "0");
	}

	public static String getUsercode(Context context) {
		return loginBuffer(context).getString("user", "");
	}

	public static String getPwd(Context context) {
		return loginBuffer(context).getString("pwd", "");
	}

	public static String getSchool(Context context) {
		return loginBuffer(context).getString("school", "");
	}

	public static String getSchoolname(Context context) {
		return loginBuffer(context).getString("schoolname", "");
	}

	private static SharedPreferences loginBuffer(Context context) {
		return context.getSharedPreferences(LOGIN_BUFFER, Context.MODE_PRIVATE);
	}

	//保存学校列表：[{code, name}]
	public static void setSchoolBuffer(List<SchoolBean> schools, Context context) {
		// A JSONException stops the loop, but the array built so far is still saved, so the cache
		// can hold part of the list.
		JSONArray array = new JSONArray();
		try {
			for (SchoolBean school : schools) {
				JSONObject obj = new JSONObject();
				obj.put("code", school.getSchoolcode());
				obj.put("name", school.getSchoolname());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.getSharedPreferences(SCHOOL_BUFFER, Context.MODE_PRIVATE).edit()
				.putString("schools", array.toString()).commit();
	}

	//发送强制下线广播
	public static void OffLinesendBroascast(Context context) {
		Intent intent = new Intent("com.bs.sepay.OFFLINE");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	//null、空串或"null"
	public static boolean isNullStr(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		// The test runs on trimmed text, so "  null " also counts as empty.
		return s.length() == 0 || s.equals("null");
	}

	//金额：千分位，两位小数，如1,234.50
	public static String priceformat(float price) {
		return format("#,##0.00", price);
	}

	//金额：两位小数，如1234.50
	public static String priceformat2(float price) {
		return format("0.00", price);
	}

	private static String format(String pattern, float price) {
		// Locale.US fixes the separators to ',' and '.' whatever the device locale.
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Going through String.valueOf rounds the float's shortest decimal text, not its binary
		// value. So 2.675f gives 2.68, and 1234.5f with "#,##0.00" gives 1,234.50.
		return df.format(new BigDecimal(String.valueOf(price)));
	}

	//邮箱格式校验
	public static boolean checkEmail(String email) {
		// Surrounding spaces are trimmed first. The domain must end in a dot and at least two
		// letters.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	//输入框：小数点后最多两位（保留原有的过滤器）
	public static void setPricePoint(EditText editText) {
		InputFilter point = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (start == end) {
					return null;//删除
				}
				// Rebuilds the text as it would be after the edit. For example, typing 5 after
				// "12.34" gives "12.345", three decimals, so the input is dropped.
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				if (dot >= 0 && result.length() - dot - 1 > 2) {
					return "";
				}
				return null;
			}
		};
		// setFilters replaces the whole array, so existing filters such as a length limit are
		// copied in first.
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = point;
		editText.setFilters(filters);
	}
}
