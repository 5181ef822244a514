/*
 * Builds a home-screen grid of launcher activities from what the package manager reports. Each
 * resume starts an AppLoadTask: loadApps queries the launcher activities, removeHidden drops
 * hiddenPackages and moves allowedPackages to the front, and splitByAllowed separates the
 * selfPackages entries from the rest. showApps puts the rest into a two-column RecyclerView and
 * binds the own entries to the header view, whose click starts that app. A count kept in
 * PatchStore skips the rebuild while the filtered app count is unchanged, and init resets that
 * count to 0. A minute-tick receiver and every resume restart the location services.
 */
package com.priletor.saas.driver.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.LauncherListAdapter;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.location.LocationScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Desktop Activity
 *
 * 主要功能：
 * <p/>
 * 1. 除允许展示的桌面应用App之外的其他App;
 * 2. App排版;
 */
@SuppressLint("Registered")
public class YougongLauncher extends BaseActivity {

    /**
     * 需要隐藏的APP
     */
    public static final String[] hiddenPackages = {
            "com.landicorp.maintainlkl",
            "com.lkl.cloudpos.launcher",
            "com.landicorp.maintenance",
            "wosai.com.membermarketing",
            "com.centerm.gtms",
            "com.lakala.cloudpos.autoactive",
            "com.lakala.cloudpos.help",
            "com.lakala.cloudpos.tektool",
            "com.android.dialer",
            "com.android.contacts",
            "com.android.settings",
            "com.android.browser",
            "com.android.calculator2",
            "com.android.email",
            "com.android.gallery3d",
            "com.android.music",
            "org.codeaurora.snapcam",
            "com.android.soundrecorder",
            "com.android.providers.downloads.ui",
            "com.android.stk"
    };
    /**
     * 需要优先展示的APP
     */
    private final static String[] allowedPackages = {
            "com.priletor.saas.driver",
            "com.autonavi.minimap",
            "com.centerm.lklapplicationshop",
            "com.lakala.cloudpos.poskeeper",
            "com.lkl.cloudpos.payment"
    };
    /**
     * 单独展示在顶部的自有APP
     */
    private final static String[] selfPackages = {"com.priletor.saas.driver"};

    /**
     * Grid for every app outside selfPackages; showApps gives it a new adapter on each rebuild.
     */
    private RecyclerView recyclerView;


    /**
     * Set in init and unregistered in onDestroy only when non-null, so onDestroy does not fail if
     * init never ran.
     */
    private TimeTickReceiver timeTickReceiver;

    /**
     * 注册定时定位服务
     */
    private void registerTimeTickReceiver() {
        // ACTION_TIME_TICK is delivered once a minute and only to receivers registered at runtime,
        // which is why it is registered here instead of in the manifest.
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
    }

    private void bindAppItems(List<AppInfo> apps) {
        for (AppInfo app : apps) {

            // The same header view is looked up on every pass, so each app rebinds it and the last
            // app in the list is the one its click launches.
            View header = findViewById(R.id.launcher_header);

            AppItemHolder item = new AppItemHolder(header);
            item.bind(app);
        }
    }

    /**
     * 通过自己定义的包名列表将所有的桌面应用分成两组
     */
    private ArrayList<List<AppInfo>> splitByAllowed(List<ResolveInfo> infos) {
        LinkedList<AppInfo> other = new LinkedList<AppInfo>();
        List<AppInfo> own = new ArrayList<AppInfo>();

        PackageManager pm = getPackageManager();

        // Only selfPackages decides the split; allowedPackages has already been used for ordering
        // in removeHidden.
        List<String> self = Arrays.asList(selfPackages);

        for (ResolveInfo ri : infos) {
            AppInfo app = new AppInfo();
            app.setClassName(ri.activityInfo.name);
            app.setIcon(ri.loadIcon(pm));
            // loadLabel may return any CharSequence, so it is converted to a String.
            app.setLabel(ri.loadLabel(pm).toString());
            app.setPackageName(ri.activityInfo.packageName);

            // A package can have several launcher activities, so one package may add more than one
            // entry here.
            if (self.contains(app.getPackageName())) {
                own.add(app);
            } else {
                other.add(app);
            }
        }

        // Index 0 is always the own list and index 1 the rest; showApps reads them by these
        // positions.
        ArrayList<List<AppInfo>> list = new ArrayList<>();
        list.add(own);
        list.add(other);

        return list;
    }

    /**
     * 去掉需要隐藏的桌面应用，优先显示需要优先显示的应用
     */
    private List<ResolveInfo> removeHidden(List<ResolveInfo> res) {
        // Mutates res in place and returns it. A package must not be in both lists, since a second
        // remove() on the same element throws IllegalStateException.
        List<String> hidden = Arrays.asList(hiddenPackages);

        Iterator<ResolveInfo> iterator = res.iterator();
        List<String> visible = Arrays.asList(allowedPackages);
        List<ResolveInfo> shown = new ArrayList<>();
        while (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();

            if (visible.contains(ri.activityInfo.packageName)) {
                shown.add(ri);
                iterator.remove();
            }

            if (hidden.contains(ri.activityInfo.packageName)) {
                iterator.remove();
            }
        }
        // Allowed entries keep their query order and go before all others, e.g. query order A, X
        // (allowed), B, Y (allowed) becomes X, Y, A, B.
        res.addAll(0, shown);
        return res;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Resetting the saved count makes the first load after creation rebuild the lists, unless
        // the filtered query returns zero apps, which then equals the saved 0.
        PatchStore.getInstance().setSavedCount(0);

        registerTimeTickReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitys_launcher;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key delivered to this activity, so Back and other keys do nothing here.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //// 每次获取新的Apps
        new AppLoadTask().start();

        //// 开启服务
        LocationScheduler.restartServices(this);

    }

    /**
     * 接收系统广播 判断服务运行状态
     */
    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so the receiver reacts only to the minute tick.
            if (context != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                LocationScheduler.restartServices(context);
            }
        }
    }

    /**
     * Data for one launcher entry: its label and icon for display, and the package and activity
     * class name that onClick turns into a ComponentName.
     */
    public static class AppInfo {
        /**
         * APP 描述
         */
        private String label;

        /**
         * APP ICON
         */
        private Drawable icon;

        /**
         * APP 第一次启动时的现实页面
         */
        private String className;

        /**
         * APP 包名
         */
        private String packageName;

        public String getLabel() {
            return label;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getClassName() {
            return this.className;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return this.packageName;
        }

    }


    /**
     * Click handler for one app view: bind stores the target package and class, and onClick starts
     * it with a launcher intent.
     */
    class AppItemHolder implements View.OnClickListener {

        private String packageName;
        private String className;

        ImageView icon;
        TextView title;

        /**
         * A null info leaves the previous target in place; bind must have run before a click,
         * because onClick builds the ComponentName from these fields.
         */
        public void bind(AppInfo info) {
            if (info != null) {
                this.packageName = info.getPackageName();
                this.className = info.getClassName();
            }
        }

        public AppItemHolder(View itemView) {
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.title);

            // The whole item view is the click target, not only the icon or title.
            itemView.setOnClickListener(this);
        }

        @Override
        @TargetApi(16)
        public void onClick(View v) {
            Intent action = new Intent(Intent.ACTION_MAIN);
            action.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the start goes through the application context, not an
            // activity; RESET_TASK_IF_NEEDED brings the app to its launch state the way a home
            // screen does.
            action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            action.setComponent(new ComponentName(this.packageName, this.className));

            ActivityOptions options;
            // ActivityOptions exists only from API 16, so older devices start without the
            // animation.
            if (Build.VERSION.SDK_INT <= 15) {
                BaseApplication.getInstance().startActivity(action);
            } else {
                // The new activity scales up from the clicked view's top-left corner across its
                // measured width and height.
                options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                BaseApplication.getInstance().startActivity(action, options.toBundle());
            }
        }
    }

    /**
     * Loads and filters the app list in compute and hands the result to showApps in onResult.
     */
    class AppLoadTask extends AsyncJob {

        @Override
        public void onResult(Object result) {
            // The result is null when loadApps found no change; showApps then leaves the current
            // screen as it is.
            ArrayList<List<AppInfo>> arrayList= (ArrayList<List<AppInfo>>) result;

            showApps(arrayList);
        }

        @Override
        public Object compute() {
            return loadApps();
        }


        public void showApps(ArrayList<List<AppInfo>> arrayList) {
            if (arrayList != null) {
                LauncherListAdapter adapter = new LauncherListAdapter();
                adapter.setApps(arrayList.get(1));

                // A new two-column layout manager is set on each rebuild together with the new
                // adapter.
                recyclerView.setLayoutManager(new GridLayoutManager(YougongLauncher.this, 2));
                recyclerView.setAdapter(adapter);

                List<AppInfo> own = arrayList.get(0);

                if (own != null && own.size() > 0) {
                    bindAppItems(own);
                }
            }
        }


        public ArrayList<List<AppInfo>> loadApps() {
            ArrayList<List<AppInfo>> arrayList = null;
            PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

            apps = removeHidden(apps);

            // Only the count is compared, e.g. saved 12 and 12 apps now returns null even if one
            // app was swapped for another; 13 saves 13 and rebuilds.
            if (PatchStore.getInstance().getSavedCount() != apps.size()) {
                PatchStore.getInstance().setSavedCount(apps.size());
                arrayList = splitByAllowed(apps);

            }

            return arrayList;
        }

    }

}
