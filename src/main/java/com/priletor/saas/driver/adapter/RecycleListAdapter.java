/*
 * Shows recyclable materials to be returned to the depot as a RecyclerView list. Each row carries
 * one or two Recycle beans, and each bean gets a QtyControl panel with a plus/minus stepper. The
 * adapter picks a one- or two-panel layout per row. Each QtyControl writes quantity changes
 * straight into its bound bean, clamped to 0..maxQty, then fires the panel's own qty listener and
 * the adapter-wide OnDataChangedListener. Long-pressing plus or minus starts a 50 ms Timer that
 * repeats the step on the UI thread until a touch-up or cancel clears the longPressing flag.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Recycle;
import com.priletor.saas.driver.bean.RecyclePage;
import com.priletor.saas.driver.ui.view.NumberPopupWindow;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回库adapter
 */
public class RecycleListAdapter extends RecyclerView.Adapter {

    /**
     * Fired by every QtyControl after any step, with no argument, so the owner can recompute from
     * the beans, which the panels change in place.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Per-panel callback that receives the clamped new quantity; in two-panel rows only the left
     * panel is given one.
     */
    public interface OnQtyChangedListener {
        void onQtyChanged(int qty);
    }

    private Context context;

    /**
     * One entry per row; a non-null getRecycle2() is what makes a row two-panel.
     */
    private ArrayList<RecyclePage.RecycleItems> items;
    private OnDataChangedListener dataChangedListener;
    /**
     * When true, panels show the editable stepper; when false, they show a read-only count with
     * its unit.
     */
    private boolean showNumLayout;

    public RecycleListAdapter(Context context) {
        this.context = context;
    }

    public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    /**
     * Stores the list by reference, so quantity edits made by the panels land in the caller's
     * beans. It does not call notifyDataSetChanged, so the list redraws only when the caller
     * notifies it.
     */
    public void setData(ArrayList<RecyclePage.RecycleItems> list, boolean showNumLayout) {
        this.items = list;
        this.showNumLayout = showNumLayout;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means two beans and type 2 means one; createHolder relies on these exact values.
        if (items.get(position).getRecycle2() != null) return 1;
        else return 2;
    }

    /**
     * Passes both beans; ViewHolder2 reads only the first.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position).getRecycle1(), items.get(position).getRecycle2());
    }

    public BaseViewHolder createHolder(ViewGroup parent,
            int viewType) {
        // Stays null only for a view type other than 1 or 2, which getItemViewType does not
        // return.
        BaseViewHolder vh = null;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_item_type1, null);
            vh = new ViewHolder1(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_item_type2, null);
            vh = new ViewHolder2(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Common base so onBindViewHolder can bind either layout through one call.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Recycle recycle1, Recycle recycle2);
    }

    /**
     * Two-panel row: layout1 and layout2 each get their own QtyControl.
     */
    public class ViewHolder1 extends BaseViewHolder {
        QtyControl leftControl;
        QtyControl rightControl;

        public ViewHolder1(View itemView) {
            super(itemView);
            leftControl = new QtyControl(itemView.findViewById(R.id.layout1));
            rightControl = new QtyControl(itemView.findViewById(R.id.layout2));
        }

        @Override
        public void bind(final Recycle recycle1, final Recycle recycle2) {
            // The left panel gets recycle1 when its cType is 2, otherwise recycle2, and the right
            // panel gets the other bean. Max is set before bind because bind calls refreshViews,
            // which reads maxQty for the add icon.
            if (recycle1.getcType() == 2) {
                leftControl.setMaxQty(recycle1.getRecyclableNum());
                rightControl.setMaxQty(recycle2.getRecyclableNum());
                leftControl.bind(recycle1);
                rightControl.bind(recycle2);
                // The listener is replaced on every bind, so a recycled holder stops acting for
                // its previous row. After each left step it re-applies the right bean's recyclable
                // count as the right cap and redraws the right panel.
                leftControl.setQtyListener(new OnQtyChangedListener() {
                    @Override
                    public void onQtyChanged(int qty) {
                        rightControl.setMaxQty(recycle2.getRecyclableNum());
                        rightControl.refreshViews();
                    }
                });
            } else {
                leftControl.setMaxQty(recycle2.getRecyclableNum());
                rightControl.setMaxQty(recycle1.getRecyclableNum());
                leftControl.bind(recycle2);
                rightControl.bind(recycle1);
                leftControl.setQtyListener(new OnQtyChangedListener() {
                    @Override
                    public void onQtyChanged(int qty) {
                        rightControl.setMaxQty(recycle1.getRecyclableNum());
                        rightControl.refreshViews();
                    }
                });
            }
        }
    }

    /**
     * Single-panel row, bound to recycle1 only.
     */
    public class ViewHolder2 extends BaseViewHolder {
        QtyControl qtyControl;

        public ViewHolder2(View itemView) {
            super(itemView);
            qtyControl = new QtyControl(itemView.findViewById(R.id.layout1));
        }

        @Override
        public void bind(Recycle recycle1, Recycle recycle2) {
            // Cap first, since refreshViews inside bind uses it.
            qtyControl.setMaxQty(recycle1.getRecyclableNum());
            qtyControl.bind(recycle1);
        }
    }

    /**
     * Binds one Recycle bean to one panel's views and runs its quantity stepper; the quantity
     * itself lives in the bean, not here.
     */
    public class QtyControl implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        private Recycle recycle;
        private View rootView;
        private AppCompatTextView nameText, priceText, codeText, remainText, recycleNumText, totalText;
        private View numLayout, subtractView;
        private AppCompatImageView addView;
        private AppCompatTextView numText;
        private OnQtyChangedListener qtyListener;
        /**
         * Upper limit for incrementQty and canIncrement; it is 0 until setMaxQty is called, which
         * blocks any increase.
         */
        private int maxQty = 0;
        /**
         * Set by onLongClick and cleared by onTouch on down, up or cancel; the repeat timer checks
         * it after each step to know when to stop.
         */
        private boolean longPressing;

        public void setMaxQty(int maxQty) {
            this.maxQty = maxQty;
        }

        public void setQtyListener(OnQtyChangedListener qtyListener) {
            this.qtyListener = qtyListener;
        }

        public QtyControl(View rootView) {
            this.rootView = rootView;
            nameText = (AppCompatTextView) rootView.findViewById(R.id.name);
            priceText = (AppCompatTextView) rootView.findViewById(R.id.price);
            codeText = (AppCompatTextView) rootView.findViewById(R.id.wumei_code);
            remainText = (AppCompatTextView) rootView.findViewById(R.id.remain_num);
            recycleNumText = (AppCompatTextView) rootView.findViewById(R.id.recycle_num);
            totalText = (AppCompatTextView) rootView.findViewById(R.id.total);
            numLayout = rootView.findViewById(R.id.numLayout);
            subtractView = rootView.findViewById(R.id.subtractImageView);
            addView = (AppCompatImageView) rootView.findViewById(R.id.addImageView);
            numText = (AppCompatTextView) rootView.findViewById(R.id.numTextView);


            // Subtract and add take taps, long presses and touches; onTouch has to see the finger
            // lift to end a repeating long press.
            subtractView.setOnClickListener(this);
            addView.setOnClickListener(this);
            numText.setOnClickListener(this);
            subtractView.setOnLongClickListener(this);
            addView.setOnLongClickListener(this);
            addView.setOnTouchListener(this);
            subtractView.setOnTouchListener(this);
        }

        /**
         * Zero before any bean is bound; otherwise, for example, qty 4 at price 2.5 gives 10.0.
         */
        private float calcTotal() {
            return recycle == null ? 0 : recycle.getQty() * recycle.getPrice();
        }

        /**
         * Clamps at 0, so at qty 0 it stores 0 again but still fires both listeners.
         */
        private int decrementQty() {
            int qty = recycle.getQty() - 1;
            if (qty < 0) qty = 0;
            recycle.setQty(qty);
            if (qtyListener != null) {
                qtyListener.onQtyChanged(qty);
            }
            if (dataChangedListener != null) {
                dataChangedListener.onDataChanged();
            }
            return qty;
        }

        /**
         * Clamps at maxQty: with qty 3 and maxQty 3 it stays 3 but still notifies both listeners.
         * Needs a bound bean.
         */
        private int incrementQty() {
            int qty = recycle.getQty() + 1;
            if (qty > maxQty) qty = maxQty;
            recycle.setQty(qty);
            if (qtyListener != null) {
                qtyListener.onQtyChanged(qty);
            }
            if (dataChangedListener != null) {
                dataChangedListener.onDataChanged();
            }
            return qty;
        }

        /**
         * Only drives the look of the add icon; incrementQty does its own clamping.
         */
        private boolean canIncrement() {
            return recycle.getQty() < maxQty;
        }

        /**
         * Redraws only the views derived from quantity. The add icon dims once qty reaches maxQty,
         * and both count texts and the total are rewritten from the bean.
         */
        public void refreshViews() {
            addView.setImageResource(canIncrement() ?
                    R.drawable.add_icon : R.drawable.add_icon_unable);
            numText.setText(recycle.getQty() + "");
            recycleNumText.setText(recycle.getQty() + recycle.getUnit());
            totalText.setText("总计：￥" + MoneyFormat.format(calcTotal()));
        }

        public void bind(Recycle recycle) {
            // A null bean leaves the panel showing whatever it had before.
            if (recycle == null) return;
            this.recycle = recycle;
            // For cType 2 the name also gets getNum() appended in brackets.
            nameText.setText("物料名称：" + recycle.getName() + (recycle.getcType() == 2 ? "(框规：" + recycle.getNum() + "）" : ""));
            priceText.setText("单价：￥" + MoneyFormat.format(recycle.getPrice()));
            codeText.setText("供应商码：" + recycle.getCode());
            remainText.setText("可回收总数：" + recycle.getRecyclableNum() + recycle.getUnit());
            refreshViews();
            // Exactly one of the stepper and the read-only count is visible.
            if (showNumLayout) {
                numLayout.setVisibility(View.VISIBLE);
                recycleNumText.setVisibility(View.GONE);
            } else {
                numLayout.setVisibility(View.GONE);
                recycleNumText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Each tap moves qty by one within 0..maxQty and redraws.
            if (subtractView == v) {
                decrementQty();
                refreshViews();
            } else if (addView == v) {
                incrementQty();
                refreshViews();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Steps at once and then every 50 ms, so holding for one second applies about 20
            // steps. A popup next to the button shows the current number.
            if (subtractView == v) {
                longPressing = true;
                final Timer timer = new Timer();
                final NumberPopupWindow popup = new NumberPopupWindow(rootView.getContext());
                popup.setNumber(numText.getText().toString());
                popup.showAt(subtractView, false);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int qty = decrementQty();
                                popup.setNumber(String.valueOf(qty));
                                refreshViews();
                                // Each press creates its own Timer and popup, and both are stopped
                                // here once the lift has cleared the flag.
                                if (!longPressing) {
                                    timer.cancel();
                                    popup.dismiss();
                                }
                            }
                        });
                    }
                }, 0, 50);
            } else if (addView == v) {
                // Same repeat as the minus branch, with the popup placed by the add button and
                // steps going up to maxQty.
                longPressing = true;
                final Timer timer = new Timer();
                final NumberPopupWindow popup = new NumberPopupWindow(rootView.getContext());
                popup.setNumber(numText.getText().toString());
                popup.showAt(addView, true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int qty = incrementQty();
                                popup.setNumber(String.valueOf(qty));
                                refreshViews();
                                if (!longPressing) {
                                    timer.cancel();
                                    popup.dismiss();
                                }
                            }
                        });
                    }
                }, 0, 50);
            }
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down resets the flag before a new press, and up or cancel ends a running repeat.
            // Returning false lets the click and long-click handlers still run.
            if ((addView == v || subtractView == v)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressing = false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction()
                        == MotionEvent.ACTION_UP) {
                    longPressing = false;
                }
            }
            return false;
        }
    }
}
