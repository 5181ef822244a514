/*
 * An AlertDialog with a progress bar in one of two layouts: style 1 adds a megabyte counter and a
 * percentage, and any other style adds a message text. Setters called before onCreate store their
 * values in fields because the bar does not exist yet. onCreate inflates the layout, then replays
 * those values through the same setters. In style 1, changes made once the bar exists post message
 * 0 to a Handler, which redraws the texts from the bar. setStyle only takes effect before
 * onCreate.
 */
package com.fenvetia.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dodola.rocoo.Hack;
import com.fenvetia.support.SupportResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {

    /**
     * Only the value 1 selects the numbered layout.
     */
    private int style = 0;

    private ProgressBar progressBar;
    private TextView messageView; //无进度条样式时的文本

    // 获取进度条的大小
    private TextView progressNumberView;
    /**
     * The two %s slots take the current and maximum megabytes, for example "1.50M/10.00M".
     */
    private String progressNumberFormat;

    // 获取进度条的百分比
    private TextView progressPercentView;
    private NumberFormat percentFormat;

    // 当前的进度
    private int progress;

    //maximum progress - begin at 0
    private int max;

    private Drawable progressDrawable;

    //是否不确定进度
    private boolean indeterminate;

    private Drawable indeterminateDrawable;

    //无进度条样式的文本
    private CharSequence message;

    //Secondary 进度
    private int secondaryProgress;

    //shown 是否显示这个对话框
    private boolean shown;

    /**
     * Increments requested before the bar exists add up here and are applied in onCreate.
     */
    private int pendingProgressIncrement;
    private int pendingSecondaryIncrement;

    // 一个handler，用来接收更新
    private Handler handler;

    public ProgressDialog(Context context) {
        super(context);
        initFormats();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * The 0.00 pattern gives two decimals, so 1.5f becomes "1.50". Rounding uses DecimalFormat's
     * default, half-even.
     */
    public static String formatMegabytes(float megabytes) {
        DecimalFormat decimal = new DecimalFormat("0.00");
        return decimal.format(megabytes);
    }

    private void initFormats() {
        progressNumberFormat = "%1sM/%2sM";
        // A percent format for the default locale with no decimals, so 0.256 shows as 26% in
        // English.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0); //保留几位小数
    }

    //发消息去更新
    private void sendUpdateMessage() {
        // hasMessages(0) keeps at most one update queued. A burst of changes causes one redraw,
        // which reads the bar's latest values anyway.
        if (style == 1 && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 设置 progress bar 当前进度值
     */
    public void setProgress(int value) {
        // This setter checks shown rather than whether the bar exists. Before onStart the value is
        // only stored.
        if (shown) {
            progressBar.setProgress(value);
            sendUpdateMessage();
        } else {
            progress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setSecondaryProgress(int value) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(value);
            sendUpdateMessage();
        } else {
            secondaryProgress = value;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdateMessage();
        } else {
            this.max = max;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdateMessage();
        } else {
            // For example, two calls of 5 store 10.
            pendingProgressIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdateMessage();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    /**
     * 设置ProgressDialog的风格
     * @param style 1 为带进度数字和百分比的样式，其他为普通样式
     */
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TypedArray res = getContext().obtainStyledAttributes(null, SupportResources.StyleableRes.AlertDialog, SupportResources.AttrRes.alertDialogStyle, 0);
        if (style == 1) {
            handler = new Handler() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = ProgressDialog.this.progressBar.getProgress();
                    int max = ProgressDialog.this.progressBar.getMax();

                    // Progress and max are treated as bytes: 1572864 of 10485760 shows
                    // "1.50M/10.00M".
                    if (progressNumberFormat != null) {
                        String format = ProgressDialog.this.progressNumberFormat;
                        String temp1 = formatMegabytes(progress * 1.0f / (1024 * 1024));
                        String temp2 = formatMegabytes(max * 1.0f / (1024 * 1024));
                        progressNumberView.setText(String.format(format, temp1, temp2));
                    } else {
                        progressNumberView.setText("");
                    }

                    // The max > 0 check guards the division. 1572864 / 10485760 = 0.15 shows as a
                    // bold 15%.
                    if (percentFormat != null && max > 0) {
                        String s = percentFormat.format(progress / (double)max);
                        SpannableString spannableString = new SpannableString(s);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(spannableString);
                    } else {
                        progressPercentView.setText("");
                    }
                }
            };

            View view = inflater.inflate(SupportResources.LayoutRes.alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(SupportResources.IdRes.progress);
            progressNumberView = (TextView) view.findViewById(SupportResources.IdRes.progress_number);
            progressPercentView = (TextView) view.findViewById(SupportResources.IdRes.progress_percent);
            setView(view);
        } else {
            View view = inflater.inflate(SupportResources.LayoutRes.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(SupportResources.IdRes.progress);
            messageView = (TextView) view.findViewById(SupportResources.IdRes.message);
            setView(view);
        }
        res.recycle();
        // The bar exists now, so these setters take the bar branch. Max goes first because
        // ProgressBar clamps progress to its max (default 100): setting a progress of 524288
        // before a max of 1048576 would leave the bar at 100. Only positive or non-null stored
        // values are replayed.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            // Set on the bar directly, since setProgress only reaches the bar after onStart.
            progressBar.setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingProgressIncrement > 0) {
            incrementProgressBy(pendingProgressIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        // Applied unconditionally, so a stored false also reaches the bar.
        setIndeterminate(indeterminate);
        sendUpdateMessage();
        // setView has to run before super.onCreate, which builds the dialog content that includes
        // the view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // shown only affects setProgress.
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }



    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // Style 1 has no message view of its own, so the text goes to AlertDialog's message
            // area. Before onCreate the text is kept and replayed there.
            if (style == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }
}
