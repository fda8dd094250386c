/*
 * Static list of activities that callers register and unregister. finishAll finishes each one
 * still running and empties the list.
 */
package com.bs.sepay.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**管理所有打开的Activity*/
public class ActivityController {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	//关闭所有Activity
	public static void finishAll() {
		// Loops over a copy, so removeActivity calls made during finish cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
