/*
 * Static helpers that load an image model into an ImageView through Glide. Each public overload
 * picks the Glide request manager from the static type of context passed (Context, ContextWrapper
 * or FragmentActivity) and fills in zero resource ids or a null listener when they are omitted.
 * All of them end in loadWith, which builds one request with a placeholder, an error image and a
 * cross-fade.
 */
package com.fenvetia.imagecache;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Overloads without a listener pass null, and loadWith hands that null to the request's
     * listener call as it is.
     */
    public static void load(Context context, Object fetchUrl, int defaultResId, int errorResId, ImageView view) {
        load(context, fetchUrl, defaultResId, errorResId, view, null);
    }

    public static void load(Context context, Object fetchUrl, int defaultResId, int errorResId, ImageView view, RequestListener<Drawable> listener) {
        loadWith(Glide.with(context), fetchUrl, defaultResId, errorResId, view, listener);
    }

    public static void load(Context context, Object fetchUrl, ImageView view) {
        load(context, fetchUrl, 0, 0, view);
    }

    /**
     * Java overload resolution sends arguments whose static type is ContextWrapper here rather
     * than to the Context overloads.
     */
    public static void load(ContextWrapper context, Object fetchUrl, int defaultResId, int errorResId, ImageView view) {
        load(context, fetchUrl, defaultResId, errorResId, view, null);
    }

    public static void load(ContextWrapper context, Object fetchUrl, int defaultResId, int errorResId, ImageView view, RequestListener<Drawable> listener) {
        loadWith(Glide.with(context), fetchUrl, defaultResId, errorResId, view, listener);
    }

    public static void load(FragmentActivity context, Object fetchUrl, int defaultResId, int errorResId, ImageView view) {
        load(context, fetchUrl, defaultResId, errorResId, view, null);
    }

    /**
     * A FragmentActivity argument selects Glide.with(FragmentActivity), which ties the request to
     * that activity's lifecycle.
     */
    public static void load(FragmentActivity context, Object fetchUrl, int defaultResId, int errorResId, ImageView view, RequestListener<Drawable> listener) {
        loadWith(Glide.with(context), fetchUrl, defaultResId, errorResId, view, listener);
    }

    public static void load(FragmentActivity context, Object fetchUrl, ImageView view) {
        load(context, fetchUrl, 0, 0, view);
    }

    /**
     * The placeholder shows while loading, the error image shows on failure, and the cross-fade
     * runs when the result arrives. fetchUrl is typed Object, so any model Glide's load accepts
     * can be passed, such as a URL string, Uri or File. into(view) starts the load for that view.
     */
    private static void loadWith(RequestManager with, Object fetchUrl, int defaultResId, int errorResId, ImageView view, RequestListener<Drawable> listener) {
        RequestOptions options = RequestOptions.placeholderOf(defaultResId).error(errorResId);
        DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();

        with.load(fetchUrl)
                .apply(options)
                .transition(transitionOptions)
                .listener(listener)
                .into(view);
    }
}
