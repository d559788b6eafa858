// Stands in for com.zhpan.viewpager.holder.HolderCreator of the zhpan BannerViewPager library (not served by
// Maven Central): makes one ViewHolder per carousel page. Own code, written from the app's callers.
package com.zhpan.viewpager.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
