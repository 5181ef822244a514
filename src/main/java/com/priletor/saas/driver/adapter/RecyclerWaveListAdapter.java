/*
 * Lists waves, one row per WaveBean, showing its id and creation time. Tapping a row hands that
 * bean to the OnWaveClickListener passed in, which may be null.
 */
package com.priletor.saas.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.WaveListBean;

import java.util.List;

public class RecyclerWaveListAdapter extends RecyclerView.Adapter {

    private List<WaveListBean.WaveBean> waves;
    private OnWaveClickListener listener;

    public RecyclerWaveListAdapter(List<WaveListBean.WaveBean> waves,
            OnWaveClickListener listener) {
        this.waves = waves;
        this.listener = listener;
    }

    /**
     * Writes the id and date straight from the bean, with no formatting.
     */
    public void bindHolder(WaveViewHolder holder, int position) {
        final WaveListBean.WaveBean wave = waves.get(position);
        holder.numText.setText(wave.getWaveId());
        holder.dateText.setText(wave.getWaveCreated());
        // Rebound every time, so a recycled row reports the wave it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWaveClick(wave);
                }
            }
        });
    }

    public WaveViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wave_list, parent, false);
        return new WaveViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // No rows while the list is null.
        return waves == null ? 0 : waves.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((WaveViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the two text views, found once per inflated row.
     */
    class WaveViewHolder extends RecyclerView.ViewHolder {

        private TextView numText;
        private TextView dateText;

        public WaveViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.tv_num_item_wave);
            dateText = (TextView) itemView.findViewById(R.id.tv_date_item_wave);
        }
    }

    public interface OnWaveClickListener {
        void onWaveClick(WaveListBean.WaveBean wave);
    }
}
