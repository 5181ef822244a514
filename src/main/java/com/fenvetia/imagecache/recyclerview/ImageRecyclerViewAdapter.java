/*
 * Abstract adapter base that also makes subclasses supply preload models of type MODLE to Glide's
 * ListPreloader.
 */
package com.fenvetia.imagecache.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

public abstract class ImageRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, MODLE> extends RecyclerView.Adapter<VH> implements ListPreloader.PreloadModelProvider<MODLE> {
}
