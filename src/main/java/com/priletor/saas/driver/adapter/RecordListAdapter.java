/*
 * Lists recordings with their start time, duration and market. setRecords replaces the list
 * without notifying the view. Each bound row formats the record's millisecond timestamps into a
 * date line and an hours:minutes:seconds length.
 */
package com.priletor.saas.driver.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.record.RecordItem;

import java.text.ParseException;
import java.util.ArrayList;

public class RecordListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setRecords is called; getItemCount then reports zero.
     */
    private ArrayList<RecordItem> records;
    private Context context;

    public RecordListAdapter(Context context) {
        this.context = context;
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_item, parent, false);
        return new RecordViewHolder(itemView);
    }

    public void bindRecordViewHolder(RecordViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    public void setRecords(ArrayList<RecordItem> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{

        private AppCompatTextView startTimeView;
        private AppCompatTextView durationView;
        private AppCompatTextView marketView;

        public RecordViewHolder(View itemView) {
            super(itemView);

            findViews();
        }

        private void findViews(){
            startTimeView = (AppCompatTextView) this.itemView.findViewById(R.id.record_start_time);
            durationView = (AppCompatTextView) this.itemView.findViewById(R.id.record_duration);
            marketView = (AppCompatTextView) this.itemView.findViewById(R.id.record_market);
        }

        public void bind(RecordItem record){
            if(record != null){

                long startTime = record.getStartTime();
                long endTime = record.getEndTime();
                try {
                    startTimeView.setText("录音时间：" + DateFormatter.format(startTime, "yyyy.MM.dd HH:mm:ss"));

                    // An end time of zero or less hides the duration line.
                    if(endTime > 0){
                        // The millisecond difference becomes whole seconds and is then split up:
                        // 3725000 ms is 3725 s, shown as 01:02:05. Hours do not wrap, so a
                        // 100-hour length prints as 100.
                        long duration = (endTime - startTime) / 1000;
                        int second = (int) (duration % 60);
                        int minute = (int) (duration / 60 % 60);
                        int hour = (int) (duration / 3600);
                        String formatText = String.format("%02d:%02d:%02d", hour, minute, second);
                        durationView.setText("录音时长：" + formatText);
                        durationView.setVisibility(View.VISIBLE);
                    }
                    else{
                        durationView.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                marketView.setText("录音超市：" + record.getShopSoId() + " " + record.getMarketName());
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordViewHolder((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }
}
