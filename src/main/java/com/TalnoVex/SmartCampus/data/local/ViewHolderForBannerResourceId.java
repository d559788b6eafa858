package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zhpan.viewpager.holder.ViewHolder;

/**
 * A carousel page showing a drawable of the app, filling the page.
 */
public class ViewHolderForBannerResourceId implements ViewHolder<Integer> {
    @Override
    public View createView(Context context, Integer data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(data);
        return imageView;
    }
}
