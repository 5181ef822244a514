/*
 * Lists the items collected for one wave. Each row shows the name, the quantity as "X" plus the
 * number, and a checkbox that marks the item as loaded. The bean's checked flag is the source for
 * every bind, and each user toggle updates the row views, the bean and the cache together.
 */
package com.priletor.saas.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.WaveCollectBean;
import com.priletor.saas.driver.database.DbManager;

import java.util.List;

/**
 * Each row's checkbox state is saved to DbManager.waveCache, keyed by this adapter's waveId and the item's
 * code.
 */
public class RecyclerWaveCollectAdapter extends RecyclerView.Adapter {

    private List<WaveCollectBean.CollectBean> collectBeans;
    /**
     * Part of the cache key, so all rows of this adapter write under the same wave.
     */
    private String waveId;

    public RecyclerWaveCollectAdapter(List<WaveCollectBean.CollectBean> collectBeans,
            String waveId) {
        this.collectBeans = collectBeans;
        this.waveId = waveId;
    }

    public void bindHolder(final CollectViewHolder holder, int position) {
        final WaveCollectBean.CollectBean collectBean = collectBeans.get(position);
        holder.nameText.setText(collectBean.getName());
        // A quantity of 5 shows as "X5".
        holder.countText.setText("X" + collectBean.getQty());
        // a recycled holder still carries the previous item's listener
        holder.gotCheckBox.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so binding never writes to a bean or the cache.
        // Otherwise the previous item's listener would record this row's state against that other
        // item's bean and code.
        holder.gotCheckBox.setChecked(collectBean.isChecked());
        holder.gotText.setVisibility(collectBean.isChecked() ? View.VISIBLE : View.GONE);
        // Checked rows show 取消 with the got label visible; unchecked rows show 装车 and hide the
        // label.
        holder.gotCheckBox.setText(collectBean.isChecked() ? "取消" : "装车");
        holder.gotCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the text and visibility set at bind time, so the row looks the same
                // after a later rebind.
                holder.gotCheckBox.setText(isChecked ? "取消" : "装车");
                holder.gotText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The row's bean too, which the next bind reads.
                collectBean.setChecked(isChecked);
                //保存到缓存里面
                DbManager.waveCache.updateCollectionChecked(waveId, collectBean.getCode(), isChecked);
            }
        });
    }

    public CollectViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wave_collect, parent, false);
        return new CollectViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // No rows while the list is null.
        return collectBeans == null ? 0 : collectBeans.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder((CollectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the four views, found once per inflated row.
     */
    class CollectViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView gotText;
        private CheckBox gotCheckBox;
        private TextView countText;

        public CollectViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name_item_collect);
            gotText = (TextView) itemView.findViewById(R.id.tv_got_item_collect);
            gotCheckBox = (CheckBox) itemView.findViewById(R.id.cb_got_item_collect);
            countText = (TextView) itemView.findViewById(R.id.tv_count_item_collect);
        }
    }
}
