// Stand-in for the maker's photo picker com.elianshang.photopicker: the intent that opens its
// preview screen (PhotoPreviewActivity).
package com.elianshang.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.elianshang.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int position) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, position);
    }

    public void setShowDelete(boolean showDelete) {
        putExtra(PhotoPreviewActivity.EXTRA_SHOW_DELETE, showDelete);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
