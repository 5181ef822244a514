package com.priletor.saas.driver.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lsh123.zxing.CompoundBarcodeView;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.CaptureActivity;
import com.priletor.saas.driver.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaybillListFragmentTest extends StandInTest {

    @Test
    public void explore() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_waybill).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WaybillListFragment f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments()) {
            if (x instanceof WaybillListFragment) f = (WaybillListFragment) x;
        }
        final View root = f.getView();
        final RecyclerView list = root.findViewById(R.id.recyclerView);
        waitFor("list", () -> list.getAdapter() != null);
        System.out.println("rows " + list.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        CaptureActivity cap = next(CaptureActivity.class);
        ((CompoundBarcodeView) cap.findViewById(R.id.barcodeView)).onCodeScanned("6900003");
        System.out.println("finishing " + cap.isFinishing());
        shadowOf(main).receiveResult(cap.getIntent(), shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        waitFor("alert", () -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        System.out.println("msg " + msg.getText());
        waitFor("3 rows", () -> list.getAdapter().getItemCount() == 5);
    }
}
