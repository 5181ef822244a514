package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;

/**
 * A loading spinner: an orange arc that turns while the view is shown.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    /**
     * Start angle of the arc in degrees; moved on each frame.
     */
    private int startAngle = 0;

    public CircleProgressBar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(context.getResources().getColor(R.color.orange));
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the size; the arc stays inside the view by half of it.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2;
        float top = (getHeight() - size) / 2f + stroke / 2;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(bounds, startAngle, 270, false, paint);

        // Turns on while shown: the next frame is drawn 12 degrees further on.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            startAngle = (startAngle + 12) % 360;
            postInvalidateDelayed(16);
        }
    }
}
