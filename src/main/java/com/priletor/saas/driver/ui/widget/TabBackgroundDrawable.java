package com.priletor.saas.driver.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dodola.rocoo.Hack;

/**
 * Background of the selected tab: an orange bar along its bottom edge.
 */
public class TabBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabBackgroundDrawable() {
        paint.setColor(Color.parseColor("#FFFF7F00"));
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The bar is a twentieth of the tab's height, at least 3 pixels.
        int barHeight = Math.max(3, bounds.height() / 20);
        canvas.drawRect(bounds.left, bounds.bottom - barHeight, bounds.right, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
