// Stands in for com.zhpan.viewpager.holder.ViewHolder of the zhpan BannerViewPager library (not served by
// Maven Central): builds the view of one carousel page from its item. Own code, written from the app's callers.
package com.zhpan.viewpager.holder;

import android.content.Context;
import android.view.View;

public interface ViewHolder<T> {
    View createView(Context context, T data);
}
