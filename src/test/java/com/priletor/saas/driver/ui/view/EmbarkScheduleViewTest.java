package com.priletor.saas.driver.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.priletor.saas.driver.ui.fragment.ShipingMapsFragmentTest.loadedMap;
import static org.junit.Assert.assertEquals;

/** The loading-appointment panel at the top of the map tab; the seed driver's appointment is open for booking (status 6). */
@RunWith(RobolectricTestRunner.class)
public class EmbarkScheduleViewTest extends StandInTest {

    @Test
    public void rebookThroughTheTimePickerThenCancel() throws Exception {
        View root = loadedMap(startMain());
        View again = root.findViewById(R.id.statues_again_layout);
        waitFor("the rebook panel", () -> again.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.schedule_btn).getVisibility());

        root.findViewById(R.id.statues_again_btn).performClick();
        AlertDialog booking = (AlertDialog) ShadowDialog.getLatestDialog();
        booking.findViewById(R.id.time).performClick();
        Dialog pickerDialog = ShadowDialog.getLatestDialog();
        TimePicker picker = pickerDialog.findViewById(R.id.timepicker);
        waitFor("the time slots", () -> picker.getL2Time() != null);
        long chosen = picker.getL1Time().getTimeMillis() + picker.getL2Time().getTimeMillis();
        pickerDialog.findViewById(R.id.ok).performClick();
        booking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View cancel = root.findViewById(R.id.statues_cancel_layout);
        waitFor("the booked panel", () -> cancel.getVisibility() == View.VISIBLE);
        assertEquals("最早可装车时间：" + DateFormatter.format(chosen / 1000 * 1000, "MM月dd日 HH:mm"),
                ((TextView) root.findViewById(R.id.statues_cancel_time_txt)).getText().toString());

        root.findViewById(R.id.statues_cancel_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the rebook panel again", () -> again.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cancel.getVisibility());
    }

    /**
     * The panel follows what the dispatcher makes of the appointment, read again each time the
     * driver comes back to the app. A status the panel does not know hides it, and the rebook
     * button stands in.
     */
    @Test
    public void thePanelFollowsTheDispatcher() throws Exception {
        MainActivity main = startMain();
        View root = loadedMap(main);
        View panel = root.findViewById(R.id.schedule);
        waitFor("the rebook panel", () -> panel.getVisibility() == View.VISIBLE);
        long time = 1714550400L;
        String shown = "最早可装车时间：" + DateFormatter.format(time * 1000, "MM月dd日 HH:mm");

        server.setSchedule(4, time);
        comeBack(main);
        waitFor("the accepted panel", () -> root.findViewById(R.id.statues_accept_layout).getVisibility() == View.VISIBLE);
        assertEquals(shown, ((TextView) root.findViewById(R.id.statues_accept_time_txt)).getText().toString());

        server.setSchedule(5, time);
        comeBack(main);
        waitFor("the assigned panel", () -> root.findViewById(R.id.statues_assign_layout).getVisibility() == View.VISIBLE);
        assertEquals(shown, ((TextView) root.findViewById(R.id.statues_assign_time_txt)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.schedule_btn).getVisibility());

        server.setSchedule(2, 0);
        comeBack(main);
        waitFor("the panel to go", () -> panel.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.schedule_btn).getVisibility());
    }

    /** The driver leaves the app and comes back to it: the map tab reloads. */
    private static void comeBack(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }
}
