/*
 * Shows a bottom sheet with a three-column grid of businesses, each with an icon and a name, and
 * reports a tapped business to an OnClickTypeListener. The constructor builds the whole sheet
 * once, but only when the context is non-null and the list has entries; otherwise show and dismiss
 * do nothing. MoreAdapter binds each ZcBusiness to a MoreHolder, and on a tap it calls the
 * listener and closes the sheet through the outer dismiss.
 */
package com.quanora.zhuanche.widget;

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
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.util.List;

public class MoreDialog {
    private List<ZcBusiness> businesses;
    private BottomSheetDialog bottomDialog;
    /**
     * Read only when an item is tapped, so it may be set before or after show.
     */
    private OnClickTypeListener listener;

    View view;

    public MoreDialog(Context context, List<ZcBusiness> businesses) {
        this.businesses = businesses;
        // An empty list or a null context leaves bottomDialog and view null, and show and dismiss
        // check for that.
        if (context != null && businesses.size() > 0) {

            view = LayoutInflater.from(context).inflate(R.layout.business_bottom_dialog, null, false);
            view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the sheet without notifying the listener.
                    bottomDialog.dismiss();
                }
            });
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new DividerItemDecoration(context));
            recyclerView.setAdapter(new MoreAdapter(context, businesses));

            bottomDialog = new BottomSheetDialog(context);
            bottomDialog.setContentView(view);
            bottomDialog.setCanceledOnTouchOutside(true);


        }

    }

    public void show() {
        if (bottomDialog != null && view != null) {
            // The content view's parent is the sheet container that BottomSheetDialog wraps it in;
            // setting that container to collapsed makes the sheet open at its collapsed height.
            BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
            mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomDialog.show();
        }

    }

    public void dismiss(){
        if (bottomDialog != null)
            bottomDialog.dismiss();
    }


    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }

    private class MoreAdapter extends RecyclerView.Adapter {
        private List<ZcBusiness> zcBusinesses;
        private Context context;
        MoreAdapter(Context context,List<ZcBusiness> zcBusinesses) {
            this.context = context;
            // The list is kept only when it is non-empty and there is a context; otherwise
            // zcBusinesses stays null and getItemCount reports 0.
            if (zcBusinesses.size() > 0 && context != null) {
                this.zcBusinesses = zcBusinesses;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zc_item_more, parent, false);
            return new MoreHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MoreHolder itemHolder = (MoreHolder) holder;
            final ZcBusiness business = zcBusinesses.get(position);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.color.bar_grey)//默认图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The business's icon field is appended to a fixed base to form the image location.
            Glide.with(context).load("https://assets.example/" + business.getIcon()).apply(options).into(itemHolder.imvType);
            itemHolder.tvName.setText(business.getText());
            itemHolder.itemView.setOnClickListener(view -> {
                // With no listener set, a tap does nothing and the sheet stays open.
                if (listener != null) {
                    listener.onClickType(business, position);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return zcBusinesses == null ? 0 : zcBusinesses.size();
        }
    }



    private class MoreHolder extends RecyclerView.ViewHolder {
        private ImageView imvType;
        private TextView tvName;
        /**
         * Keeps the row view for the click listener that onBindViewHolder sets.
         */
        private View itemView;

        MoreHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imvType = itemView.findViewById(R.id.imv_type);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnClickTypeListener {
        /**
         * Receives the tapped business and its adapter position; the sheet is dismissed right
         * after this returns.
         */
        void onClickType(ZcBusiness business, int position);
    }

}
