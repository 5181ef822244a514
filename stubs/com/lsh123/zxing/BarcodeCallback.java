// Stand-in for the maker's barcode library com.lsh123.zxing: what the scanner view reports.
package com.lsh123.zxing;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
