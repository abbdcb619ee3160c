/*
 * Opens FragmentActivity with the menu_mid_data title and waits for its two topic columns. It then
 * taps the first column and checks that the started intent targets CourseHomePageActivity and
 * carries that column's id col1 and its display name.
 */
package com.alvotia.dlpartyun.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.FragmentActivity;

import org.junit.Test;

/** The topic columns that the all-functions menu opens in FragmentActivity. */
public class LearningProjectTest extends AppTest {

    @Test
    public void columnsAreListedAndOpenTheirLearningHub() {
        FragmentActivity host = start(new Intent(app(), FragmentActivity.class).putExtra("title", R.string.menu_mid_data));
        ListView list = host.findViewById(R.id.listview_refresh);
        // Both conditions are awaited because the rows appear only after the screen starts. A
        // click before the adapter holds both columns would find nothing at position 0.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent hub = idleUntilStarted();
        assertEquals(CourseHomePageActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("col1", hub.getStringExtra("newsCateId"));
        assertEquals("党建要闻", hub.getStringExtra("menuShow"));
    }
}
