// Stand-in for the maker's barcode library com.lsh123.zxing: one decoded code.
package com.lsh123.zxing;

public class BarcodeResult {

    private final String text;

    public BarcodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
