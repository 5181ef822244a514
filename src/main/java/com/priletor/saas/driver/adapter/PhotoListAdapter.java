/*
 * Shows photo thumbnails followed by an add tile while fewer than nine photos are held.
 * getItemCount reserves one slot past the photos in that case, and bindPhotoViewHolder binds that
 * slot with null, which bind turns into the add tile. Tapping a thumbnail opens a preview at that
 * position for a result, and tapping the add tile calls the OnAddClickListener.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.photopicker.intent.PhotoPreviewIntent;
import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;
import com.fenvetia.imagecache.ImageLoader;

import java.util.ArrayList;

public class PhotoListAdapter
        extends RecyclerView.Adapter
{
    /**
     * Null until setPhotos is called; a null list still yields the single add slot.
     */
    private ArrayList<String> photos;
    /**
     * Used for image loading and, when it is an Activity, for starting the preview.
     */
    private Context context;
    
    public PhotoListAdapter(Context context)
    {
        this.context = context;
    }
    
    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_child_item, parent, false);
        return new PhotoViewHolder(view);
    }
    
    public void bindPhotoViewHolder(PhotoViewHolder holder, int position)
    {
        // Positions at or past the end of the list, and every position when the list is null, bind
        // as the add tile. Example: with 4 photos, positions 0 to 3 show images and position 4 is
        // the add tile.
        if (photos != null && position < photos.size())
        {
            holder.bind(photos.get(position));
        }
        else
        {
            holder.bind(null);
        }
    }
    
    /**
     * Called only when the context is an Activity; while it is null, add taps do nothing.
     */
    public OnAddClickListener onAddClickListener;
    
    public void setOnAddClickListener(OnAddClickListener onAddClickListener)
    {
        this.onAddClickListener = onAddClickListener;
    }
    
    public void setPhotos(ArrayList<String> photos)
    {
        this.photos = photos;
    }
    
    // one extra slot for the add button while fewer than 9 photos are shown
    @Override
    public int getItemCount()
    {
        if (photos == null)
        {
            return 1;
        }
        else
        {
            int count = photos.size();
            // Example: 8 photos give 9 rows (8 images plus the add tile), while 9 photos give 9
            // rows and no add tile.
            if (count < 9)
            {
                return count + 1;
            }
            else
            {
                return count;
            }
        }
    }
    
    public interface OnAddClickListener
    {
        public void onAddClick();
    }
    
    class PhotoViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        View rootView;
        View mainView;
        AppCompatImageView photoView;
        AppCompatImageView addView;
        
        public PhotoViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            mainView = rootView.findViewById(R.id.item_main);
            photoView = (AppCompatImageView) rootView.findViewById(R.id.photo);
            addView = (AppCompatImageView) rootView.findViewById(R.id.add);
    
            // Stays hidden until bind makes it visible.
            rootView.setVisibility(View.GONE);
            
            DensityUtil.setViewSize(73, 73, mainView);
            
            photoView.setOnClickListener(this);
            addView.setOnClickListener(this);
        }
        
        public void bind(String photo)
        {
            rootView.setVisibility(View.VISIBLE);
            
            // An empty or null path shows the add icon instead of an image. Both views are set on
            // every bind, so a recycled holder does not keep the other state.
            if (!TextUtils.isEmpty(photo))
            {
                photoView.setVisibility(View.VISIBLE);
                addView.setVisibility(View.GONE);
                ImageLoader.load(context, photo, R.mipmap.default_error, R.mipmap.default_error, photoView);
            }
            else
            {
                addView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onClick(View v)
        {
            if (v == photoView)
            {
                if (context instanceof Activity)
                {
                    final Activity activity = (Activity) context;
                    PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(activity);
                    // The adapter position equals the photo's index in photos, because thumbnails
                    // fill the first positions and the add slot comes last. The result returns to
                    // the Activity with request code 2.
                    photoPreviewIntent.setCurrentItem(getAdapterPosition());
                    photoPreviewIntent.setPhotoPaths(photos);
                    activity.startActivityForResult(photoPreviewIntent, 2);
                }
            }
            else if (v == addView)
            {
                if (context instanceof Activity)
                {
                    if(onAddClickListener != null){
                        onAddClickListener.onAddClick();
                    }
                }
            }
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createPhotoViewHolder(parent, viewType);
    }
}
