/*
 * Hosts the four-tab main screen and runs app-wide startup work. init reads the tabIndex extra,
 * binds the tab views, creates one fragment per tab and shows the chosen one, hiding the others in
 * the same transaction; onNewIntent does the same for an instance that is reused. Startup also
 * checks for upgrades, restarts location services and runs a cleanup task. That task's callback
 * warns about recordings not yet uploaded when the device is offline on a new day. A network
 * receiver lives from preInit to onDestroy, and MainHandler clears the double-back exit flag after
 * one second.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.elianshang.tools.NetworkUtils;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.ExpiredRecordCleanTask;
import com.priletor.saas.driver.bean.Upgrade;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.receiver.NetConnectedReceiver;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.tool.AppUpgrader;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.fragment.MyFragment;
import com.priletor.saas.driver.ui.fragment.ShipedListFragment;
import com.priletor.saas.driver.ui.fragment.ShipingMapsFragment;
import com.priletor.saas.driver.ui.fragment.WaybillListFragment;
import com.priletor.saas.driver.ui.location.LocationScheduler;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity implements OnClickListener{

    /**
     * Created once in createFragments and reused: showTab adds each fragment on its first display
     * and afterwards only hides or shows it.
     */
    private ShipingMapsFragment mapFragment;
    private WaybillListFragment waybillFragment;
	private Fragment shipedFragment;
    private MyFragment myFragment;

	private View shippingMapTab;
	private View waybillTab;
	private View shipedTab;
	private View myTab;
	/**
	 * Registered in preInit and unregistered in onDestroy.
	 */
	private NetConnectedReceiver netReceiver;
	private MainHandler handler;
	/**
	 * True for one second after a back press; a second press inside that window finishes the
	 * activity.
	 */
	private boolean exitPending = false;

	private void registerNetReceiver() {
		netReceiver = new NetConnectedReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
	}

	/**
	 * A non-Activity context needs NEW_TASK; from an Activity, CLEAR_TOP removes activities
	 * stacked above an existing MainActivity. The tab number travels in the tabIndex extra.
	 */
	public static void start(Context context, int tab) {
		Intent starter = new Intent(context, MainActivity.class);
		starter.putExtra("tabIndex", tab);
		if (!(context instanceof Activity)) {
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(starter);
	}

	private void selectTab(int index) {
		showTab(index);
	}

	/**
	 * For 0 to 3 exactly one tab view is marked selected; other values leave the tabs unchanged.
	 */
	private void updateTabSelection(int index) {
		switch (index) {
		case 0:
			shippingMapTab.setSelected(true);
			waybillTab.setSelected(false);
			shipedTab.setSelected(false);
			myTab.setSelected(false);
			break;
		case 1:
			shippingMapTab.setSelected(false);
			waybillTab.setSelected(true);
			shipedTab.setSelected(false);
			myTab.setSelected(false);
			break;
		case 2:
			shippingMapTab.setSelected(false);
			waybillTab.setSelected(false);
			shipedTab.setSelected(true);
			myTab.setSelected(false);
			break;
		case 3:
			shippingMapTab.setSelected(false);
			waybillTab.setSelected(false);
			shipedTab.setSelected(false);
			myTab.setSelected(true);
			break;
		}
	}

	private void unregisterNetReceiver() {
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
	}

	private void bindTabs() {
		shippingMapTab = findViewById(R.id.tab_shipping_map);
		waybillTab = findViewById(R.id.tab_waybill);
		shipedTab = findViewById(R.id.tab_shipped);
		myTab = findViewById(R.id.tab_my);
		shippingMapTab.setOnClickListener(this);
		waybillTab.setOnClickListener(this);
		shipedTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
	}

	private void createFragments() {
		waybillFragment = new WaybillListFragment();
        mapFragment = new ShipingMapsFragment();
		shipedFragment = new ShipedListFragment();
        myFragment = new MyFragment();
	}

	/**
	 * Index 0 is the map, 1 waybills, 2 shipped and 3 the "my" page. The target fragment is chosen
	 * first so that hiding the rest and showing it happen in one commit.
	 */
	public void showTab(int tabIndex) {
		synchronized (this) {
			updateTabSelection(tabIndex);
            Fragment fragment = null;
            if (tabIndex == 0) {
                fragment = mapFragment;
            } else if (tabIndex == 1) {
                fragment = waybillFragment;
            } else if (tabIndex == 2) {
                fragment = shipedFragment;
            } else if (tabIndex == 3) {
                fragment = myFragment;
            }
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            // Only the chosen tab's fragment stays visible.
            for (Fragment other : new Fragment[]{mapFragment, waybillFragment, shipedFragment, myFragment}) {
                // Fragments that were never added are not in the manager, so they are skipped.
                if (other != fragment && other.isAdded()) {
                    fts.hide(other);
                }
            }
            // The first display adds the fragment into main_content, and later ones only show it,
            // so a fragment stays attached while hidden between tab switches.
            if (!fragment.isAdded()) {
                fts.add(R.id.main_content, fragment);
            } else {
                fts.show(fragment);
            }
            fts.commit();
		}
	}

	@Override
	protected void init(Bundle b) {
		// Defaults to tab 0 when no extra is given.
		int tabIndex = getIntent().getIntExtra("tabIndex", 0);
		bindTabs();
		createFragments();
		selectTab(tabIndex);

		AppUpgrader.checkUpgrade(this);
		LocationScheduler.restartServices(this);
		// This callback runs when the cleanup task finishes, and it only warns when no network is
		// available.
		new ExpiredRecordCleanTask(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
					try {
						long lastUploadTime = PatchStore.getInstance().getLastUploadTime();
						long now = ServerTimeOffset.getServerTime();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(lastUploadTime));
						// Days are compared by day of year. For example, a last upload stamped on
						// day 120 checked on day 121 triggers the check, while two times on day
						// 121 do not.
						int lastDate = calendar.get(Calendar.DAY_OF_YEAR);
						calendar.setTime(new Date(now));
						int nowDate = calendar.get(Calendar.DAY_OF_YEAR);

						//跨天且还有未上传的录音时提示
						if (lastDate != nowDate) {
							// The notice appears only when recordings are pending. It then stamps
							// the current server time, so while records remain it shows at most
							// once per day; with none pending, the stored time is left unchanged.
							int count = RecordStore.getInstance().getPendingRecords().size();
							if (count > 0) {
								DialogUtils.showSingleButtonDialog(MainActivity.this,
										"提示",
										"还有录音未上传，请尽快连接wifi",
										"知道了",
										null, false);
								//设置查询时间
								PatchStore.getInstance().setLastUploadTime(ServerTimeOffset.getServerTime());
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}).execute(0);

		// Created at the end of init, and onBackPressed sends its delayed message through it.
		handler = new MainHandler(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}
	
	@Override
	protected void preInit(Bundle b) {
		super.preInit(b);
		// Registered before init so connectivity changes are heard from the start; onDestroy
		// unregisters it.
		registerNetReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is the upgrade return; a forced upgrade exits the app instead of continuing.
		if (requestCode == 12) {
			if (Upgrade.getInstance().isForceUpgrade()) {
				AppUpgrader.exitApp();
			}
		} else if (requestCode == 1
				|| requestCode == 18) {
			// For requests 1 and 18, an OK result carries the scanned or typed code in the code
			// extra and adds it as a waybill. Any other result offers both ways to add one again,
			// and choosing the scan option reissues request 1.
			if (resultCode == RESULT_OK) {
				String code = data.getStringExtra("code");
				if (waybillFragment != null) {
					waybillFragment.addWaybill(code);
				}
			} else {
				DialogUtils.showListDialog(this, "选择添加方式",
						new CharSequence[] { "扫描线路条形码", "输入运输单条形码号" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									CaptureActivity.start(MainActivity.this,
											1);
								} else if (which == 1) {
									AddTransportActivity
											.start(MainActivity.this);
								}
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Trace: the first press sets the flag and queues message 1 for 1000 ms. A second press
		// before that message arrives finishes the activity; otherwise the handler clears the flag
		// and the next press starts over.
		if (!exitPending) {
			exitPending = true;
			handler.sendEmptyMessageDelayed(1, 1000);
			ToastUtil.show(this, "再次点击将退出客户端");
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shippingMapTab) {
			showTab(0);
		}else if(v == waybillTab){
			showTab(1);
		}else if(v == shipedTab){
			showTab(2);
		}else if(v == myTab){
			showTab(3);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNetReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A null intent falls back to tab 0, the same as a missing extra.
		int index = intent != null ? intent.getIntExtra("tabIndex",
				0) : 0;
		showTab(index);
	}

	/**
	 * Static and holding only a weak reference, so the delayed exit message does not keep a
	 * destroyed activity alive; once the activity is gone, the message is ignored.
	 */
	static class MainHandler extends Handler {
		private WeakReference<MainActivity> activityRef;

		public MainHandler(MainActivity activity) {
			this.activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity activity = activityRef.get();
			// Only message 1, which onBackPressed sends, is handled.
			if (activity != null && msg.what == 1) {
				activity.exitPending = false;
			}
		}
	}
}
