/*
 * Backs a ViewPager of advertisement banners. Each page is an ImageView that Glide fills from a
 * fixed asset host plus the item's image path, and tapping it opens the item's link in
 * WebActivity. The page object returned from instantiateItem is the view itself, which
 * isViewFromObject and destroyItem rely on. Replacing the list passes through an empty state so
 * that existing pages are discarded.
 */
package com.evterel.common.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.entity.AdvInfo;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvPagerAdapter extends PagerAdapter {

    private List<AdvInfo> advInfos;

    public AdvPagerAdapter() {
        advInfos = new ArrayList<>();
    }

    /**
     * Clearing the held list and notifying first makes getItemPosition report POSITION_NONE for
     * every page, so the pager drops the old banners before the second notify builds pages from
     * the new list.
     */
    public void setAdvInfos(List<AdvInfo> advInfos) {
        if (this.advInfos != null) {
            this.advInfos.clear();
            notifyDataSetChanged();
        }
        this.advInfos = advInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return advInfos.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are recreated only when the list is empty; otherwise the default PagerAdapter
        // answer keeps every page where it is.
        if (advInfos != null) {
            if (advInfos.size() == 0)
                return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_img)
                .transform(new GlideRoundTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(container.getContext())
                .load("https://assets.example/"+advInfos.get(position).advertisementImg)
                .apply(options)
                .into(imageView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The item is looked up by position at tap time, so the tap reads whatever list is held
        // then; a blank link makes the tap do nothing.
        imageView.setOnClickListener(view -> {
            if (StringUtils.isBlank(advInfos.get(position).urlAddress)) return;
            Intent intent = new Intent(container.getContext(), WebActivity.class);
            intent.putExtra("title", "广告");
            intent.putExtra("url", advInfos.get(position).urlAddress);
            container.getContext().startActivity(intent);
        });

        container.addView(imageView, params);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
