// Stand-in for the hot-fix loader com.hotfix.core.PatchLoader. It loads no code; it records
// the context it was set up with and each patch path it was given, so a test can read them.
package com.hotfix.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PatchLoader {

    private static Context context;
    private static final List<String> appliedPatches = new ArrayList<>();

    public static synchronized void init(Context context) {
        PatchLoader.context = context;
    }

    public static synchronized void applyPatch(Context context, String path) {
        appliedPatches.add(path);
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized List<String> getAppliedPatches() {
        return new ArrayList<>(appliedPatches);
    }
}
