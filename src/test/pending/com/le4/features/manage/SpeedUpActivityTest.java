package com.le4.features.manage;

import android.view.View;
import android.widget.TextView;

import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.le4.features.manage.ManageTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeedUpActivityTest {

    @Test
    public void speedUpRunsAndEndsPerfect() {
        SpeedUpActivity activity = Robolectric.setupActivity(SpeedUpActivity.class);
        TextView state = activity.findViewById(R.id.speed_up_state);
        int before = Integer.parseInt(((TextView) activity.findViewById(R.id.speed_up_percent)).getText().toString());
        activity.findViewById(R.id.do_speed_up).performClick();
        idle(5000);
        assertEquals("状态完美", state.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_up_hint).getVisibility());
        int after = Integer.parseInt(((TextView) activity.findViewById(R.id.speed_up_percent)).getText().toString());
        assertTrue(before < after && after >= 95);
        assertFalse(activity.findViewById(R.id.do_speed_up).isClickable());
    }
}
