package com.priletor.saas.driver;

/**
 * The attribute sets the custom views read with obtainStyledAttributes, taken from R.styleable.
 */
public class StyleAttrs {

    public static class RecyclerStyleable {

        /**
         * LimitHeightRecyclerView: index 0 is maxHeight, the height limit.
         */
        public static final int[] limit_height_recyclerview = R.styleable.limit_height_recyclerview;
    }
}
