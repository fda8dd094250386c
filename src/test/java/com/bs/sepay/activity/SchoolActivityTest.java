/*
 * Drives SchoolActivity as LoginActivity opens it. The four schools must arrive sorted by the
 * pinyin of their names. Touching the side letter bar must smooth-scroll the list. Typing must
 * filter the names by substring, and the delete button must clear the filter. Tapping a row must
 * send that school back to the login form as its result.
 */
package com.bs.sepay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bs.sepay.Harness;
import com.bs.sepay.R;
import com.bs.sepay.entity.SchoolBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SchoolActivityTest extends Harness {

    @Test
    public void schoolsSortByPinyinFilterAndReturnTheTappedOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.schoolname).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        List<?> given = pick.intent.getExtras().getParcelableArrayList(LoginActivity.SCHOOL_NAME_LIST);
        // Waits until all four schools from the server are in the list the chooser will receive.
        waitFor(() -> given.size() == 4);
        SchoolActivity chooser = Robolectric.buildActivity(SchoolActivity.class, pick.intent).setup().get();
        ListView list = chooser.findViewById(R.id.schoolListView);
        View bar = chooser.findViewById(R.id.side_bar);
        EditText edit = chooser.findViewById(R.id.shcoolNameEdit);
        View delete = chooser.findViewById(R.id.deleteBtn);
        assertEquals(Arrays.asList("北京城市职业学院", "广州科技职业学院", "杭州旅游职业学院", "上海商贸职业学院"),
                names(list));

        // With four schools, a touch at 3.5/4 of the bar's height is expected to scroll to row 3,
        // and one at 1.5/4 to row 1.
        touch(bar, 3.5f / 4);
        assertEquals(3, shadowOf(list).getSmoothScrolledPosition());
        touch(bar, 1.5f / 4);
        assertEquals(1, shadowOf(list).getSmoothScrolledPosition());

        // "州" matches two of the four names, so the filtered list has only rows 0 and 1. The bar
        // touch at a quarter then lands on row 0.
        edit.setText("州");
        assertEquals(Arrays.asList("广州科技职业学院", "杭州旅游职业学院"), names(list));
        assertEquals(View.VISIBLE, delete.getVisibility());
        touch(bar, 0.25f);
        assertEquals(0, shadowOf(list).getSmoothScrolledPosition());

        // Clearing the text restores all four rows and hides the delete button again.
        click(delete);
        assertEquals("", edit.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, delete.getVisibility());

        // In the unfiltered list, row 2 is 杭州旅游职业学院. The chooser sets SCHOOL_CHOICE_RESULT, and
        // the result is handed to the login screen by hand, as in Harness.chooseSchool.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(LoginActivity.SCHOOL_CHOICE_RESULT, shadowOf(chooser).getResultCode());
        shadowOf(login).receiveResult(pick.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals("杭州旅游职业学院", text(login, R.id.schoolname));
    }

    /** Touches the side bar at the given fraction of its height. */
    private static void touch(View bar, float at) {
        // y comes from the bar's laid-out height, so the fraction maps to the same letter whatever
        // the screen size. Down and up are sent at the same point, x 5.
        float y = bar.getHeight() * at;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /**
     * Reads the SchoolBean items in the order the adapter shows them.
     */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SchoolBean) adapter.getItem(i)).getSchoolname());
        }
        return names;
    }
}
