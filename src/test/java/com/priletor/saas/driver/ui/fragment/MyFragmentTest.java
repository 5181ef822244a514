package com.priletor.saas.driver.ui.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.ui.activity.FindPasswordActivity;
import com.priletor.saas.driver.ui.activity.LoginActivity;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.MyAchievementActivity;
import com.priletor.saas.driver.ui.activity.MyRecordListActivity;
import com.priletor.saas.driver.ui.activity.WebViewActivity;
import com.priletor.saas.driver.ui.location.LocationPollBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My tab: version, the comment page, achievements, recordings, password reset and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends StandInTest {

    private MainActivity main;
    private View my;

    @Test
    public void showsVersionAndChannelAndTheCommentPageFromTheConfig() {
        main = startMain();
        waitFor("the config", () -> Tactic.getMenuCommentUrl() != null);
        openMyTab();

        assertEquals("版本号:1.0.0_test", ((TextView) my.findViewById(R.id.version_code)).getText().toString());
        View comment = my.findViewById(R.id.comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.performClick();
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("http://test-driver.example/h5/evaluation?uid=10001", page.getIntent().getStringExtra("url"));
        assertEquals("服务评价", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void achievementsShowTheirFourRows() {
        main = startMain();
        openMyTab();

        entry("我的业绩").performClick();
        MyAchievementActivity achievements = next(MyAchievementActivity.class);
        waitFor("the achievements", () -> achievements.findViewById(R.id.main).getVisibility() == View.VISIBLE);

        assertEquals("配送商品质量评分:4.8", row(achievements, R.id.achievement_score_quality));
        assertEquals("我的配送服务评分:4.9", row(achievements, R.id.achievement_score_service));
        assertEquals("月累计商品返仓率:0%", row(achievements, R.id.achievement_return_rate));
        assertEquals("月累计线路数量:1单", row(achievements, R.id.achievement_ship_total));
    }

    @Test
    public void recordingsAreListed() {
        RecordItem item = new RecordItem();
        item.setFileName("rec-1.mp3");
        item.setFilePath("/sdcard/driverRecord/rec-1.mp3");
        item.setShopSoId("S10001");
        item.setMarketName("惠民超市");
        item.setStartTime(System.currentTimeMillis() - 60000);
        item.setEndTime(System.currentTimeMillis());
        RecordStore.getInstance().add(item);
        main = startMain();
        openMyTab();

        entry("我的录音").performClick();
        MyRecordListActivity records = next(MyRecordListActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("录音超市：S10001 惠民超市",
                ((TextView) list.getChildAt(0).findViewById(R.id.record_market)).getText().toString());
    }

    @Test
    public void passwordResetReturnsToTheMyTab() {
        main = startMain();
        openMyTab();

        entry("修改密码").performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        FindPasswordActivity reset = next(FindPasswordActivity.class);
        assertEquals(HttpResponse.SUCCESS, ApiClient.sendFindPasswordCode(PHONE).getCode());
        ((EditText) reset.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) reset.findViewById(R.id.password)).setText("abc654321");
        ((EditText) reset.findViewById(R.id.code)).setText(server.smsCode(PHONE));
        reset.findViewById(R.id.submit).performClick();
        waitFor("the reset", reset::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(reset).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // No waybill chooser ("选择添加方式", a list) comes up over the My tab; the map tab's loading
        // spinner may still be up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null);
        }
        assertTrue(main.findViewById(R.id.tab_my).isSelected());
        assertEquals(HttpResponse.SUCCESS, ApiClient.login(PHONE, "abc654321").getCode());
    }

    @Test
    public void logoutClearsUserStopsLocationAndOpensLogin() {
        main = startMain();
        openMyTab();
        assertNotNull(pollAlarm());

        my.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(BaseApplication.getInstance().isLogin());
        assertNull(BaseApplication.getInstance().getToken());
        assertNull(pollAlarm());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    private void openMyTab() {
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = f.getView();
            }
        }
        assertNotNull(my);
    }

    /** The entries without an id, found by their text. */
    private View entry(String text) {
        View found = find(my, text);
        assertNotNull(text, found);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String row(MyAchievementActivity activity, int id) {
        View row = activity.findViewById(id);
        return ((TextView) row.findViewById(R.id.my_achievement_key)).getText().toString()
                + ((TextView) row.findViewById(R.id.my_achievement_value)).getText();
    }

    /** The location poll's alarm, or null once it is cancelled. */
    private static ShadowAlarmManager.ScheduledAlarm pollAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && LocationPollBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
