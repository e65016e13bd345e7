/*
 * Gallery adapter over the image files of one job. scan rebuilds mImagePaths from
 * PhotoManager.getPhotos once at construction and again on every notifyDataSetChanged, so callers
 * refresh the gallery after adding or deleting a photo by calling that method. getView decodes
 * each file at reduced size into a 400 by 300 cell.
 */
package com.ixdarix.Common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a job's photos. The paths are rescanned whenever the data changes, so a deleted photo
 * leaves the list.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * File URIs in name order as getPhotos returns them; adapter positions index into this list.
     */
    public ArrayList<Uri> mImagePaths = new ArrayList<>();
    private final Context context;
    private final int jobNumber;

    public ImageAdapter(Context context, int jobNumber) {
        this.context = context;
        this.jobNumber = jobNumber;
        scan();
    }

    private void scan() {
        // Cleared first so a deleted file does not stay in the list.
        mImagePaths.clear();
        for (File f : PhotoManager.getPhotos(jobNumber)) {
            mImagePaths.add(Uri.fromFile(f));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rescan happens before the base call, so the view sees the new count when it asks
        // getCount again.
        scan();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when it is already an ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps one pixel in 4 along each side, which is a sixteenth of the pixels. For example, a
        // 4000x3000 photo decodes to 1000x750.
        options.inSampleSize = 4;
        // getPath turns the file URI back into a path for BitmapFactory. A file that cannot be
        // decoded gives a null bitmap and an empty cell.
        imageView.setImageBitmap(BitmapFactory.decodeFile(mImagePaths.get(position).getPath(), options));
        imageView.setLayoutParams(new Gallery.LayoutParams(400, 300));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
