/*
 * Test helper that scrolls a list to one end and runs the main looper until the list gets there.
 * It then calls the list's own scroll listener with SCROLL_STATE_IDLE, as a real scroll stop
 * would, so whatever the app does when scrolling stops is triggered.
 */
package com.velnomex.bucphone;

import android.widget.AbsListView;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** Scrolls the user ends: the list stands at its end or its top, and its scroll listener hears it stop. */
class AbsListViewScroll {

    static void toEnd(AbsListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        // Waits up to 50 steps of 20 ms, about one second, for layout to show the last item.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() != list.getCount() - 1; i++) {
            AppTestBase.run(20);
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        idle(list);
    }

    static void toTop(AbsListView list) throws InterruptedException {
        list.setSelection(0);
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() != 0; i++) {
            AppTestBase.run(20);
        }
        // toTop makes no assertion; it gives the list another 50 ms before signalling idle.
        AppTestBase.run(50);
        idle(list);
    }

    private static void idle(AbsListView list) {
        // Reads the private listener field by reflection because AbsListView has no getter for it;
        // the list must already have a listener set.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
