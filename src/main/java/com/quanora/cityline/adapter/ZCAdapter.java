/*
 * Feeds a ViewPager with one page per VehicleModel, each page an image that Glide loads from the
 * model's picture path. instantiateItem inflates the page, adds it to the container and returns
 * the view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * removes the same view. Tapping an image passes its VehicleModel to the registered
 * ImgSelectInterface.
 */
package com.quanora.cityline.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class ZCAdapter extends PagerAdapter {
    private List<VehicleModel> mList;
    private Fragment fragment;
    private ImgSelectInterface imgSelectInterface;

    public void setImgSelectInterface(ImgSelectInterface imgSelectInterface) {
        this.imgSelectInterface = imgSelectInterface;
    }

    public ZCAdapter(Fragment fragment) {
        this.fragment = fragment;
        mList = new ArrayList<>();
    }

    /**
     * Emptying and notifying first makes getItemPosition return POSITION_NONE, so old pages are
     * dropped before the new list is shown. The caller's lists, earlier ones included, are left
     * as they are.
     */
    public void setmList(List<VehicleModel> mList) {
        this.mList = new ArrayList<>();
        notifyDataSetChanged();
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, which setmList produces if it is handed null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Only an empty list forces every page to be dropped; otherwise the default keeps existing
        // pages where they are, which is why setmList passes through an empty list first.
        if (mList != null && mList.size() == 0) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.zc_item_car2, container, false);
        final VehicleModel car = mList.get(position);
        ImageView image = itemView.findViewById(R.id.car_img);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zc_default_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The fragment must be attached, since Glide is bound to its activity; the placeholder
        // shows until the image loads, and ALL keeps both the source and the resized image on
        // disk.
        Glide.with(fragment.getActivity()).load("https://assets.example/" + car.modelPicture).apply(options).into(image);

        // Each page captures its own model, and the interface is read at tap time, so it can be
        // set after pages exist.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgSelectInterface != null) {
                    imgSelectInterface.imgSelectClick(car);
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    public interface ImgSelectInterface {
        void imgSelectClick(VehicleModel vehicleModel);
    }
}
