/*
 * Shows the materials to be recovered at one stop of a waybill and submits the recovery. init
 * reads the five extras, binds views and starts LoadRecyclePageTask, whose result is stored in
 * recyclePage and drawn by showRecyclePage. Pressing confirm turns each row's one or two Recycle
 * entries into JSON. LoadMoneyListTask has the server price them and shows a confirm dialog, and
 * confirming it starts SubmitRecycleTask, which reloads the page when it finishes. recyclePage is
 * shared by the tasks and by onDataChanged, which recomputes the total each time the adapter
 * reports a change.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.RecycleAdapter;
import com.priletor.saas.driver.adapter.RecycleListAdapter;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.Recycle;
import com.priletor.saas.driver.bean.RecycleMoneyList;
import com.priletor.saas.driver.bean.RecyclePage;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own confirm button through onClick and for item edits through onDataChanged,
 * which RecycleAdapter calls once it is given this activity in showRecyclePage.
 */
public class RecycleDetailActivity extends BaseActivity implements View.OnClickListener,
        RecycleListAdapter.OnDataChangedListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AppCompatTextView totalPriceView;
    private AppCompatTextView confirmButton;

    private RecycleAdapter adapter;
    private RecyclePage recyclePage;

    private String addressId;
    private String waybillNo;
    private String marketName;
    private String contactName;
    private String contactPhone;

    /**
     * The five extras use the same keys that readIntentExtras reads back. Starting an activity
     * from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so the flag is added
     * only in that case.
     */
    public static void start(Context context, String addressId, String waybillNo,
                             String marketName, String contactName, String contactPhone) {
        Intent intent = new Intent(context, RecycleDetailActivity.class);
        intent.putExtra("addressId", addressId);
        intent.putExtra("waybillNo", waybillNo);
        intent.putExtra("marketName", marketName);
        intent.putExtra("contactName", contactName);
        intent.putExtra("contactPhone", contactPhone);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent the screen is closed and every field stays null.
        if (intent == null) {
            finish();
        } else {
            addressId = intent.getStringExtra("addressId");
            waybillNo = intent.getStringExtra("waybillNo");
            marketName = intent.getStringExtra("marketName");
            contactName = intent.getStringExtra("contactName");
            contactPhone = intent.getStringExtra("contactPhone");
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        totalPriceView = (AppCompatTextView) findViewById(R.id.total_price);
        confirmButton = (AppCompatTextView) findViewById(R.id.confirm);

        // A RecyclerView lays out nothing until it has a layout manager, so this must be set
        // before the adapter arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        confirmButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadRecyclePage() {
        // Called from init, from the retry action on a network error and after every submission.
        // Each call starts a new task and shows the loading view again.
        new LoadRecyclePageTask(this, addressId, waybillNo).start();
    }

    private void showRecyclePage() {
        if (recyclePage != null) {
            // A page that is both delivered and in recycle mode cannot be recovered here, so only
            // a message is shown, and acknowledging it closes the screen. The content view is
            // never shown in this case.
            if (recyclePage.isDelivered() && recyclePage.isRecycle()) {
                DialogUtils.showMessageDialog(this, "线路已投包，无法回收物料，请安排下一个订单进行回收", "知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RecycleDetailActivity.this.finish();
                            }
                        }, false);
            } else {
                // A fresh adapter is built on every load, so a reload after submitting replaces
                // any edited quantities with the server's values.
                loadLayout.showContentOnly();
                adapter = new RecycleAdapter(this);
                adapter.setHeader(marketName, contactName, contactPhone, waybillNo,
                        recyclePage.getRecycleId(), recyclePage.getStatus(), recyclePage.isRecycle());
                adapter.setPage(recyclePage);
                adapter.setItemListener(this);
                recyclerView.setAdapter(adapter);
                // Outside recycle mode the server's money is shown as a fixed amount. In recycle
                // mode the total is left to onDataChanged, and only this mode shows the confirm
                // button.
                if (!recyclePage.isRecycle()) {
                    totalPriceView.setText("发券金额：￥" + recyclePage.getMoney());
                }
                confirmButton.setVisibility(recyclePage.isRecycle() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Each row always contributes recycle1, which must be non-null, and contributes recycle2 only
     * if present. For example, 3 rows of which 2 have a second item give 5 objects. A
     * JSONException drops the rest of that row, and an empty array sends no request.
     */
    private void submitRecycle() {
        if (recyclePage != null) {
            JSONArray jsonArray = new JSONArray();
            ArrayList<RecyclePage.RecycleItems> recycleList = recyclePage.getRecycles();
            for (int i = 0; i < recycleList.size(); i++) {
                RecyclePage.RecycleItems items = recycleList.get(i);
                Recycle recycle1 = items.getRecycle1();
                Recycle recycle2 = items.getRecycle2();

                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("recycle_sku_id", recycle1.getRecycleSkuId());
                    jsonObject1.put("qty", recycle1.getQty());
                    jsonArray.put(jsonObject1);

                    if (recycle2 != null) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("recycle_sku_id", recycle2.getRecycleSkuId());
                        jsonObject2.put("qty", recycle2.getQty());
                        jsonArray.put(jsonObject2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonArray.length() > 0) {
                new LoadMoneyListTask(this, jsonArray.toString()).start();
            }
        }
    }

    /**
     * Second step of a submission. It sends the item JSON to getRecycleMoney and, on success, asks
     * the driver to confirm the priced lines.
     */
    private class LoadMoneyListTask extends BaseNetTask {

        private String itemsJson;

        public LoadMoneyListTask(Context context, String itemsJson) {
            super(context, true, true, false);
            this.itemsJson = itemsJson;
        }

        @Override
        public HttpResponse<RecycleMoneyList> doInBackground() {
            return ApiClient.getRecycleMoney(itemsJson);
        }

        @Override
        public void onPostExecute(int status, BaseBean response) {
            // The response is cast to RecycleMoneyList, matching the type doInBackground returns.
            showMoneyConfirm(status, (RecycleMoneyList) response);
        }

        /**
         * Lines with qty 0 or less are left out of the dialog text, but submitMoneyList still
         * sends every line. The text is HTML: &nbsp; adds spacing, <br/> separates lines and the
         * total is shown in red. Html.fromHtml turns it into a Spanned.
         */
        public void showMoneyConfirm(int status, final RecycleMoneyList moneyList) {
            StringBuilder moneyText = new StringBuilder();
            for (int i = 0; i < moneyList.size(); i++) {
                RecycleMoneyList.RecycleMoney money = moneyList.get(i);
                if (money.getQty() > 0) {
                    moneyText.append(money.getName() + ":" + money.getQty() + money.getUnit()
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;总计：￥" + money.getMoney());
                    moneyText.append("<br/>");
                }
            }
            // The total line is always added, so the dialog has at least one line even when every
            // quantity is 0.
            moneyText.append("发券金额：<font color=red>￥" + moneyList.getTotal() + "</font>");

            Spanned messageSpan = Html.fromHtml(moneyText.toString());
            DialogUtils.showConfirmDialog(RecycleDetailActivity.this,
                    "请确认回收的瓶框数无误，如有差异需要您承担相应责任", messageSpan, "取消", "确认", null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button continues. The cancel slot has no listener,
                            // so cancelling just ends the flow with nothing sent.
                            submitMoneyList(moneyList);
                        }
                    }, false);
        }

        /**
         * Each line carries sku id, qty and the server's money, zero quantities included.
         * addressId and waybillNo are the activity's fields, and the recycle id is read from the
         * current recyclePage when confirm is pressed.
         */
        private void submitMoneyList(RecycleMoneyList moneyList) {
            JSONArray jsonArray = new JSONArray();
            for (RecycleMoneyList.RecycleMoney money : moneyList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("recycle_sku_id", money.getRecycleSkuId());
                    jsonObject.put("qty", money.getQty());
                    jsonObject.put("money", money.getMoney());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new SubmitRecycleTask(context, addressId, waybillNo, recyclePage.getRecycleId(),
                    moneyList.getTotal(), jsonArray.toString()).start();
        }
    }

    /**
     * Holds its own copies of the values given at construction, so the request sends what was
     * confirmed even if the activity's fields change later.
     */
    private class SubmitRecycleTask extends BaseNetTask {

        private String addressId;
        private String waybillNo;
        private String recycleId;
        private String total;
        private String itemsJson;

        public SubmitRecycleTask(Context context, String addressId, String waybillNo,
                                 String recycleId, String total, String itemsJson) {
            super(context, true, true, false);
            this.addressId = addressId;
            this.waybillNo = waybillNo;
            this.recycleId = recycleId;
            this.total = total;
            this.itemsJson = itemsJson;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.doRecycle(addressId, waybillNo, recycleId , total, itemsJson);
        }

        @Override
        public void onPostExecute(int status, BaseBean response) {
            onSubmitted(status, (ResponseState) response);
        }

        /**
         * The page is reloaded whatever the status, so the screen always shows the server's state
         * after a submission attempt.
         */
        public void onSubmitted(int status, ResponseState response) {
            loadRecyclePage();
        }
    }

    /**
     * Sums price times qty over recycle1 and any recycle2 of every row. Example: a row with price
     * 2.5 and qty 4 plus a second item with price 1 and qty 3 gives 10 + 3 = 13. With no page the
     * result is 0.
     */
    private float calculateTotalPrice() {
        float total = 0;
        if (recyclePage != null) {
            ArrayList<RecyclePage.RecycleItems> recycleList = recyclePage.getRecycles();
            for (RecyclePage.RecycleItems items : recycleList) {
                Recycle recycle1 = items.getRecycle1();
                Recycle recycle2 = items.getRecycle2();

                total += recycle1.getPrice() * recycle1.getQty();
                if (recycle2 != null) {
                    total += recycle2.getPrice() * recycle2.getQty();
                }
            }
        }
        return total;
    }

    @Override
    public void onDataChanged() {
        float totalPrice = calculateTotalPrice();
        totalPriceView.setText("发券金额：￥" + MoneyFormat.formatPrice(totalPrice));
        // Confirm is enabled only for a total above zero, so an all-zero selection cannot start a
        // submission.
        confirmButton.setEnabled(totalPrice > 0);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras are read first because the load task uses addressId and waybillNo. Views are
        // bound before loading because showRecyclePage writes to them.
        readIntentExtras();
        bindViews();
        setupToolbar();
        loadRecyclePage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recycle_detail;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            submitRecycle();
        }
    }

    /**
     * First step of the screen. The constructor shows the loading view right away. A null-data
     * result shows a message and closes the screen, and network failures show a retry view that
     * calls loadRecyclePage.
     */
    private class LoadRecyclePageTask extends BaseNetTask {

        private String addressId;
        private String waybillNo;

        public LoadRecyclePageTask(Context context, String addressId, String waybillNo) {
            super(context, false);
            this.addressId = addressId;
            this.waybillNo = waybillNo;
            loadLayout.showLoading(false);
        }

        @Override
        public HttpResponse<RecyclePage> doInBackground() {
            return ApiClient.getRecycleInfo(addressId, waybillNo);
        }

        @Override
        public void onPostExecute(int status, BaseBean response) {
            onPageLoaded(status, (RecyclePage) response);
        }

        @Override
        public void dataNull(int status, String msg) {
            if (TextUtils.isEmpty(msg)) {
                // Used when the server gives no message for an empty result.
                msg = "该超市没有可回收物料";
            }
            DialogUtils.showMessageDialog(RecycleDetailActivity.this, msg, "知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
        }

        @Override
        public void netErr(int status, String msg) {
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRecyclePage();
                }
            });
        }

        @Override
        public void netNull() {
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRecyclePage();
                }
            });
        }

        /**
         * The page is stored before showRecyclePage reads it. A null page leaves the current view
         * unchanged.
         */
        public void onPageLoaded(int status, RecyclePage page) {
            recyclePage = page;
            showRecyclePage();
        }
    }
}
