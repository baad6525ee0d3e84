/*
 * Pages VehicleModel pictures in a ViewPager, one inflated view per model, and reports a tapped
 * picture through ImgSelectInterface. The view returned by instantiateItem is also the page key,
 * which isViewFromObject and destroyItem rely on. setmList swaps the list over two notifications,
 * so old pages are dropped before new ones are built.
 */
package com.quanora.zhuanche.adapter;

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
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class ZCAdapter extends PagerAdapter {

    private Fragment fragment;
    private List<VehicleModel> mList;
    private ImgSelectInterface imgSelectInterface;

    public interface ImgSelectInterface {
        void imgSelectClick(VehicleModel vehicleModel);
    }

    public void setImgSelectInterface(ImgSelectInterface imgSelectInterface) {
        this.imgSelectInterface = imgSelectInterface;
    }

    public ZCAdapter(Fragment fragment) {
        this.fragment = fragment;
        mList = new ArrayList<>();
    }
    /**
     * The first notify runs with an empty list, so getItemPosition answers POSITION_NONE and the
     * ViewPager removes every page; the second builds pages from myList. clear() empties the list
     * passed in the previous call, so callers should hand in a copy.
     */
    public void setmList(List<VehicleModel> myList) {
        mList.clear();
        notifyDataSetChanged();
        this.mList = myList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE is returned only while the list is empty, which is the state during setmList's
     * first notify. Otherwise the default keeps existing pages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (mList != null) {
            if (mList.size() == 0) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        } else {
            return super.getItemPosition(object);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.zc_item_car2, container, false);

        VehicleModel car = mList.get(position);

        ImageView imageView = view.findViewById(R.id.car_img);

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zc_default_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // modelPicture is appended to a fixed base URL. The placeholder shows until loading
        // finishes, and results go into Glide's disk cache.
        Glide.with(fragment.getActivity())
                .load("https://assets.company.example/" + car.modelPicture)
                .apply(options)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgSelectInterface != null) {
                    imgSelectInterface.imgSelectClick(car);
                }
            }
        });

        // Inflation did not attach the view, so it is added here before being returned as the page
        // key.
        container.addView(view);

        return view;
    }
}
