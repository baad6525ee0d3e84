/*
 * Renders a list of LineDetailListBean stops as a timeline, each row with a name, an address, a
 * dot and connector lines above and below. onBindViewHolder first makes both connector lines
 * visible, then hides the top line on the first row and the bottom line on the last. Those two
 * rows get a green dot and every row between them a grey one. The adapter reads the list passed to
 * its constructor directly, so its size decides both getItemCount and which row counts as last.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.util.ArrayList;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<LineDetailListBean> mDataList;

    public TimerAdapter(Context context, ArrayList<LineDetailListBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.aline_detail_item, null));

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LineDetailListBean lineDetailListBean = mDataList.get(position);
        // A null entry returns before any view is touched, so the row keeps whatever the holder
        // last showed.
        if (lineDetailListBean == null) {
            return;
        }
        holder.addressDetail.setText(lineDetailListBean.getName());
        holder.address.setText(lineDetailListBean.getAddress());

        // recycled holders may still have a hidden line from an end item
        holder.tv_line_top.setVisibility(View.VISIBLE);
        holder.tv_line_bottom.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the line's space in the layout. With a one-item list only
        // this branch runs, so that row keeps its bottom line.
        if (position == 0) {
            holder.tv_line_top.setVisibility(View.INVISIBLE);
            holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_green);
            
        } else if (position == mDataList.size() - 1) {
            holder.tv_line_bottom.setVisibility(View.INVISIBLE);
            holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_green);
        } else {
            holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_grey);
        }
    }

  
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView addressDetail;
        private TextView address;
        private TextView tv_line_top;
        private TextView tv_dot;
        private TextView tv_line_bottom;

        public MyViewHolder(View  view) {
            super(view);
            addressDetail = view.findViewById(R.id.tv_address_detail);
            address = view.findViewById(R.id.tv_address);

            tv_line_top = view.findViewById(R.id.tv_line_top);
            tv_dot = view.findViewById(R.id.tv_dot);
            tv_line_bottom = view.findViewById(R.id.tv_line_bottom);
        }
    }
}
