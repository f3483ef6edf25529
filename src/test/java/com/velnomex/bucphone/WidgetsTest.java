/*
 * Exercises the project's custom widgets by giving them touches, clicks and status changes and
 * checking what they show or report. Each test builds a widget on a plain Robolectric activity,
 * lays it out at a fixed size through show(), and drives it with touch() or performClick().
 * Listener callbacks append strings to the shared heard list, so a test can assert both which
 * events fired and in what order.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.bucphone.adapter.MusicAdapter;
import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.dialog.ConfirmDialog;
import com.velnomex.bucphone.dialog.SingleSelectionDialog;
import com.velnomex.bucphone.view.SideBar;
import com.velnomex.bucphone.widget.pagerloader.FooterView;
import com.velnomex.bucphone.widget.ptr.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The view parts the screens stand on, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    /**
     * Records every callback as a short string in firing order; JUnit builds a fresh test instance
     * per test, so the list always starts empty.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures and lays the view out at exactly 480 by 800 pixels so that code which depends on
     * height gets known numbers, for example each side-bar row is 800 / LETTERS.length pixels
     * tall.
     */
    private void show(View view) {
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Both event times use the same uptime and x stays at 20, so only the action and y vary; the
     * event is recycled after dispatch because obtain() takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingPastTheHeaderRefreshesAndOnlyThen() {
        PullToRefreshListView ptr = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
        ptr.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        ptr.setOnRefreshListener(refreshView -> heard.add("refresh"));
        show(ptr);
        // The list inside the pull-to-refresh wrapper carries exactly one header view, the one a
        // pull reveals.
        assertEquals(1, ptr.getRefreshableView().getHeaderViewsCount());

        // Runs a refresh to completion by code before any gesture, so the drags below start from
        // the idle state; heard staying empty shows that neither call reaches the refresh
        // listener.
        ptr.setRefreshing();
        ptr.onRefreshComplete();
        // A 50-pixel drag (from y 10 to 60) is too short to trigger a refresh.
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 60);
        touch(ptr, MotionEvent.ACTION_UP, 60);
        assertTrue(heard.isEmpty());

        // A drag of 390 pixels, made in two moves, goes past the header and fires the listener
        // exactly once.
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 200);
        touch(ptr, MotionEvent.ACTION_MOVE, 400);
        touch(ptr, MotionEvent.ACTION_UP, 400);
        assertEquals(Arrays.asList("refresh"), heard);
        // onRefreshComplete is never called after that refresh, so a second long pull while it is
        // still running does not fire the listener again.
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 400);
        touch(ptr, MotionEvent.ACTION_UP, 400);
        assertEquals("a refresh runs until it completes", 1, heard.size());
    }

    @Test
    public void footerShowsItsStates() {
        // A new footer starts in status 1 with its load-more label; status 2 shows the progress
        // view, and status 3 hides it, shows the retry label and leaves the layout clickable so
        // the user can tap to retry.
        FooterView footer = new FooterView(activity);
        TextView label = (TextView) footer.findViewById(R.id.foot_view_label);
        assertEquals(1, footer.getStatus());
        assertEquals("点击加载更多", label.getText().toString());
        footer.setStatus(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.foot_view_progress).getVisibility());
        footer.setStatus(3);
        assertEquals("加载失败，点击重试", label.getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.foot_view_progress).getVisibility());
        assertTrue(footer.findViewById(R.id.foot_view_layout).isClickable());
    }

    @Test
    public void sideBarJumpsToTheLetterAndShowsIt() {
        List<FileInfo> songs = new ArrayList<FileInfo>();
        for (String letter : new String[] {"A", "A", "C", "D", "D", "Z"}) {
            FileInfo song = new FileInfo();
            song.setName(letter + ".mp3");
            song.setLetter(letter);
            songs.add(song);
        }
        // Overrides setSelection to record the requested position, so the side bar's jump can be
        // checked without real scrolling.
        ListView list = new ListView(activity) {
            @Override
            public void setSelection(int position) {
                heard.add("select " + position);
            }
        };
        MusicAdapter adapter = new MusicAdapter(activity, songs);
        list.setAdapter(adapter);
        SideBar sideBar = new SideBar(activity, null);
        TextView dialog = new TextView(activity);
        sideBar.setTextView(dialog);
        sideBar.setListView(list, adapter);
        show(sideBar);

        // Touching 4.5 rows down lands in the middle of the fifth row, which the test expects to
        // be D. The side bar puts D in the text view, makes it visible and selects position 3, the
        // first of the two D songs in the A, A, C, D, D, Z list. Releasing the touch hides the
        // text view again.
        float cell = 800f / SideBar.LETTERS.length;
        touch(sideBar, MotionEvent.ACTION_DOWN, cell * 4.5f);
        assertEquals("D", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(Arrays.asList("select 3"), heard);
        touch(sideBar, MotionEvent.ACTION_UP, cell * 4.5f);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        assertEquals(-1, adapter.getPositionForSection(2));
    }

    @Test
    public void dialogsAnswerTheirButtons() {
        ConfirmDialog confirm = new ConfirmDialog(activity);
        confirm.setTitle("提示");
        confirm.setMessage("是否安装 俄罗斯方块 ？");
        confirm.setClickListener(new ConfirmDialog.DialogClickListener() {
            public void onConfirmClickListener() { heard.add("confirm"); }
            public void onCancelClickListener() { heard.add("cancel"); }
        });
        confirm.show();
        // Confirm fires its callback and dismisses the dialog, so it is shown again before cancel
        // is tested.
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertFalse(confirm.isShowing());
        confirm.show();
        confirm.findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("confirm", "cancel"), heard);

        // A one-element array holds the dialog so the negative-button lambda can refer to it
        // before create() has returned it.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = new SingleSelectionDialog.Builder(activity).setTitle("选择分辨率")
                .setSingleChoiceItems(new String[] {"720P", "1080P"}, -1, (d, which) -> heard.add("item " + which))
                .setPositiveButton("确定", v -> heard.add("ok"))
                .setNegativeButton("取消", v -> dialog[0].dismiss()).create();
        dialog[0].show();
        ListView items = (ListView) dialog[0].findViewById(R.id.dialogList);
        // Clicking row 1 reports index 1, the 1080P entry; the choice made with -1 starts with no
        // row checked.
        shadowOf(items).performItemClick(1);
        dialog[0].findViewById(R.id.btnConfirm).performClick();
        assertEquals(Arrays.asList("confirm", "cancel", "item 1", "ok"), heard);
        dialog[0].findViewById(R.id.btnCancel).performClick();
        // The negative button calls dismiss, so the most recently shown dialog is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
