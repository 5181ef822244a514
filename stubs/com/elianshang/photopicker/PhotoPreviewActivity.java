// Stand-in for the maker's photo picker com.elianshang.photopicker: a plain preview screen.
// It shows the current photo and returns the paths it was given as "preview_result" (the real
// one also lets the user delete photos; this one deletes none).
package com.elianshang.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_SHOW_DELETE = "show_delete";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_RESULT = "preview_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (paths == null) {
            paths = new ArrayList<>();
        }
        int current = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);

        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        if (current >= 0 && current < paths.size()) {
            Glide.with(this).load(paths.get(current)).into(imageView);
        }

        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, result);
    }
}
