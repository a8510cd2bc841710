/*
 * Shows purchasable offline-map tile offers as cards in a RecyclerView and starts a purchase when
 * one is tapped. The adapter passes the owning dialog fragment and activity to every view holder
 * it creates. setData swaps in the item list and refreshes all rows. Each bound card gets the
 * item's title and price text, a stock image picked by row position, and a click listener that
 * dismisses the dialog and sends the item's SKU to the activity's in-app purchase manager.
 * PurchaseTileItem orders items by numeric price amount, lowest first.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.ui.dialogs.offlinemaps.OfflinePurchaseTilesDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class OfflinePurchaseTilesAdapter extends RecyclerView.Adapter<OfflinePurchaseTilesAdapter.OfflinePurchaseAdditionalViewHolder> {
    private BaseActivity activity;
    private OfflinePurchaseTilesDialogFragment dialogFragment;
    /**
     * Stays null until setData is called; getItemCount reports 0 in that case, so the list is
     * empty rather than failing.
     */
    private List<PurchaseTileItem> data;

    public OfflinePurchaseTilesAdapter(OfflinePurchaseTilesDialogFragment _dialogFragment, BaseActivity _activity) {
        this.dialogFragment = _dialogFragment;
        this.activity = _activity;

    }

    @NonNull
    @Override
    public OfflinePurchaseAdditionalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly; attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new OfflinePurchaseAdditionalViewHolder(v, this.dialogFragment, this.activity);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflinePurchaseAdditionalViewHolder holder, int position) {
        holder.setPurchaseTilesItem(this.data.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (this.data == null) {
            return 0;
        }

        return this.data.size();
    }

    /**
     * _data must not be null, since its size is logged before it is stored; the list is kept by
     * reference and every row is rebound.
     */
    public void setData(List<PurchaseTileItem> _data) {
        Utils.log(Utils.LOG_TAG, "set purchase tiles adapter data: " + _data.size());
        this.data = _data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and returning its resource id lets onCreateViewHolder
        // inflate it without a lookup.
        return R.layout.offlinepurchasetiles_list_item;
    }

    public static class OfflinePurchaseAdditionalViewHolder extends RecyclerView.ViewHolder {
        private BaseActivity activity;
        private TextView titleView;
        private TextView priceView;
        private ImageView imageView;
        private CardView cardView;
        private OfflinePurchaseTilesDialogFragment dialogFragment;


        public OfflinePurchaseAdditionalViewHolder(@NonNull View v, OfflinePurchaseTilesDialogFragment _dialogFragment,  BaseActivity _activity) {
            super(v);
            this.activity = _activity;
            this.dialogFragment = _dialogFragment;
            this.imageView = v.findViewById(R.id.offlinepurchasetiles_list_item_image);
            this.titleView = v.findViewById(R.id.offlinepurchasetiles_list_item_title);
            this.priceView = v.findViewById(R.id.offlinepurchasetiles_list_item_price);
            this.cardView = v.findViewById(R.id.offlinepurchasetiles_list_item_cardView);
        }

        public void setPurchaseTilesItem(final PurchaseTileItem purchaseTilesItem, int position) {
            // The image depends only on the row position: rows 0 and 1 each get their own
            // drawable, and every later row shares the third.
            switch (position) {
                case 0:
                    this.imageView.setImageResource(R.drawable.offline_stock_1);
                    break;
                case 1:
                    this.imageView.setImageResource(R.drawable.offline_stock_2);
                    break;
                default:
                    this.imageView.setImageResource(R.drawable.offline_stock_3);
                    break;
            }

            this.titleView.setText(purchaseTilesItem.getTitle());
            this.priceView.setText(purchaseTilesItem.getPrice());


            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the purchase goes through the dialog's
                    // host activity cast to BaseActivity, not through the stored activity field.
                    dialogFragment.dismiss();
                    ((BaseActivity) dialogFragment.getActivity()).getInAppPurchaseManager().purchase(purchaseTilesItem.getSku());
                }
            });
        }
    }

    /**
     * price is the display text, while priceAmount is used only for ordering.
     */
    public static class PurchaseTileItem implements Comparable<PurchaseTileItem> {
        private String title;
        private String price;
        private long priceAmount;
        private String sku;

        public PurchaseTileItem(String _title, String _price, long _priceAmount, String _sku) {
            this.title = _title;
            this.price = _price;
            this.priceAmount = _priceAmount;
            this.sku = _sku;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getSku() {
            return this.sku;
        }

        @Override
        public int compareTo(@NonNull PurchaseTileItem o) {
            // Long.compare gives ascending price order without the overflow that subtracting two
            // longs could cause.
            return Long.compare(this.priceAmount, o.priceAmount);
        }
    }
}
