/*
 * Shows a list of launchable apps, each with an icon and a title, and starts the tapped app's
 * launcher activity. setApps only swaps the list reference and issues no change notification.
 * Binding copies the package and class names into the holder, and onClick builds the launch intent
 * from them.
 */
package com.priletor.saas.driver.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.activity.YougongLauncher;

import java.util.List;

public class LauncherListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setApps is called; getItemCount then reports zero.
     */
    private List<YougongLauncher.AppInfo> apps;

    public LauncherListAdapter() {
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.launcher_item, parent, false);
        return new AppViewHolder(itemView);
    }

    public void bindAppViewHolder(AppViewHolder holder, int position) {
        holder.bind(apps.get(position));
    }

    public void setApps(List<YougongLauncher.AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }


    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView titleView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);

            itemView.setOnClickListener(this);
        }

        private String packageName, activityName;

        public void bind(YougongLauncher.AppInfo app) {
            // A null entry leaves the views and the stored names exactly as the holder's previous
            // binding set them.
            if (app != null) {
                iconView.setImageDrawable(app.getIcon());
                packageName = app.getPackageName();
                // One specific package gets a fixed title in place of its own label.
                if("com.lkl.cloudpos.payment".equals(packageName)){
                    titleView.setText("重打印");
                }else {
                    titleView.setText(app.getLabel());
                }
                activityName = app.getClassName();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the start goes through the application object rather than
            // through an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            ComponentName cn = new ComponentName(packageName, activityName);
            intent.setComponent(cn);

            Logger.log("info", "点击了应用:" + packageName + ",启动的activity:" + activityName);

            // API 15 and below start the app without options. From API 16 on, a scale-up animation
            // from the tapped row's measured bounds is passed as options.
            if (Build.VERSION.SDK_INT <= 15) {
                BaseApplication.getInstance().startActivity(intent);
            } else {
                ActivityOptions opt = null;
                if (Build.VERSION.SDK_INT >= 16) {
                    opt = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                }
                BaseApplication.getInstance().startActivity(intent, opt.toBundle());
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }
}
