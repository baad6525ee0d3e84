/*
 * Shows a list of ZcBusiness entries as a three-column grid inside a bottom sheet dialog and hands
 * the tapped entry to a listener. The constructor builds the RecyclerView, divider decoration,
 * adapter and dialog only when a context is given and the list is not empty; otherwise show and
 * dismiss do nothing. Each cell loads its icon with Glide from a fixed base address plus the
 * entry's icon path. A tap, when a listener is set, passes the entry on and closes the dialog.
 */
package com.quanora.cityline.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.ZcBusiness;

import java.util.List;

public class MoreDialog {

    private List<ZcBusiness> businesses;

    private BottomSheetDialog bottomDialog;
    private RecyclerView      mRv;

    private OnClickTypeListener listener;

    public MoreDialog(Context mContext, List<ZcBusiness> zcBusinesses) {
        this.businesses = zcBusinesses;
        // A null list throws here because size() is called before any null check; an empty list
        // leaves bottomDialog and mRv null.
        if (mContext != null && zcBusinesses.size() > 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mRv = new RecyclerView(mContext);
            mRv.setLayoutParams(params);
            mRv.setLayoutManager(new GridLayoutManager(mContext, 3));

            DividerItemDecoration decor = new DividerItemDecoration(mContext);

            mRv.addItemDecoration(decor);

            MoreAdapter adapter = new MoreAdapter(mContext, zcBusinesses);
            mRv.setAdapter(adapter);

            bottomDialog = new BottomSheetDialog(mContext);
            bottomDialog.setContentView(mRv);
            bottomDialog.setCanceledOnTouchOutside(true);
        }
    }


    public void show() {
        if (bottomDialog != null && mRv != null) {
            // mRv's parent is the sheet container that setContentView placed it in, and its
            // behaviour is reset to collapsed before every show.
            BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) mRv.getParent());
            mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomDialog.show();
        }
    }

    public void dismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    private class MoreAdapter extends RecyclerView.Adapter {

        private List<ZcBusiness> zcBusinesses;
        private Context context;

        MoreAdapter(Context context, List<ZcBusiness> zcBusinesses) {
            this.context = context;
            // The list is kept only when it is non-empty and a context exists; otherwise it stays
            // null and getItemCount reports 0.
            if (zcBusinesses.size() > 0 && context != null) {
                this.zcBusinesses = zcBusinesses;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.zc_item_more, parent, false);
            return new MoreHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MoreHolder moreHolder = (MoreHolder) holder;
            ZcBusiness business = zcBusinesses.get(position);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.bar_grey)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load("https://assets.cdn.example/" + business.getIcon())
                    .apply(options)
                    .into(moreHolder.imvType);

            moreHolder.tvName.setText(business.getText());

            // The listener is read at tap time, so it may be set after construction; without one a
            // tap does nothing and the dialog stays open. dismiss() resolves to the outer
            // MoreDialog's method.
            moreHolder.itemView.setOnClickListener(view -> {
                if (getMoreDialog().listener != null) {
                    getMoreDialog().listener.onClickType(business);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return zcBusinesses == null ? 0 : zcBusinesses.size();
        }

        private MoreDialog getMoreDialog() {
            return MoreDialog.this;
        }
    }

    private class MoreHolder extends RecyclerView.ViewHolder {

        private View      itemView;
        private ImageView imvType;
        private TextView  tvName;

        MoreHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imvType = itemView.findViewById(R.id.imv_type);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnClickTypeListener {
        void onClickType(ZcBusiness business);
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing.
     */
    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }
}
