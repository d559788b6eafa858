package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zhpan.viewpager.holder.ViewHolder;

/**
 * A carousel page showing the picture at a URL, filling the page.
 */
public class ViewHolderForBanner implements ViewHolder<String> {
    @Override
    public View createView(Context context, String data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(data).into(imageView);
        return imageView;
    }
}
