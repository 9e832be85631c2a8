package com.le4.market;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.testsupport.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldSearchActivityTest {

    @Before
    public void server() {
        // Runs before each test, so the server is running whatever an earlier test class left
        // behind.
        StandInServer.ensureRunning();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tagsShowThenAKeywordListsItsApps() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // 8 app tags then 8 game tags; each half opens with its most downloaded app.
        waitFor(() -> text(a, R.id.search_gametext8).length() > 0);
        assertEquals("微信", text(a, R.id.search_apptext1));
        assertEquals("社交", text(a, R.id.search_apptext2));
        assertEquals("王者荣耀", text(a, R.id.search_gametext1));

        // A tag with an app id opens that app's detail page.
        a.findViewById(R.id.search_apptext1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra("app_id"));

        EditText box = a.findViewById(R.id.search_edittext);
        box.setText("视频");
        // Acts like the keyboard's search key, which starts the search without any button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = a.findViewById(R.id.search_listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Three results for this keyword, although the wait above only needed one row laid out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("腾讯视频", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
    }
}
