// Stand-in for the maker's barcode library com.lsh123.zxing: the scanner view. The camera is a
// device, so this is a plain view; a code handed to onCodeScanned (by a test, say) goes to the
// decode callback while the view is resumed.
package com.lsh123.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CompoundBarcodeView extends FrameLayout {

    private BarcodeCallback callback;
    private boolean resumed;

    public CompoundBarcodeView(Context context) {
        super(context);
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every code scanned from now on goes to the callback.
     */
    public void decode(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    /**
     * What the camera would deliver: the code's text.
     */
    public void onCodeScanned(String text) {
        if (resumed && callback != null) {
            callback.barcodeResult(new BarcodeResult(text));
        }
    }
}
