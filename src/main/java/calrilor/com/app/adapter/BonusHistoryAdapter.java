/*
 * Binds a list of BonusHistoryItem entries into rows inflated from history_item_bonus, fills eight
 * text views per row, and plays an entry animation through ViewAnimator. The list passed to the
 * constructor is read on each call, so getItemCount and binding see its current contents. Two
 * pieces of state are shared across binds. lastPosition limits animation to positions past the
 * furthest one already animated. The scroll listener added on attach switches off the per-position
 * argument after the first scroll state change.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class BonusHistoryAdapter extends RecyclerView.Adapter<BonusHistoryAdapter.BonusViewHolder> {

    /**
     * Held by reference from the constructor, so the caller's later changes are what the adapter
     * counts and binds.
     */
    private List<BonusHistoryItem> items;
    private int animationType = ViewAnimator.NONE;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Cleared by the first scroll state change and never set back to true.
     */
    private boolean animateItems = true;

    public BonusHistoryAdapter(Context context, SessionState handler, List<BonusHistoryItem> items, int animationType) {
        this.items = items;
        this.animationType = animationType;
    }

    /**
     * Animates forward progress only: with lastPosition at 5, rebinding 3 while scrolling back
     * does nothing, while binding 6 animates and raises lastPosition to 6. Once animateItems is
     * false, -1 is passed in place of the position.
     */
    private void animateItem(View view, int position) {
        if (position > lastPosition) {
            ViewAnimator.animate(view, animateItems ? position : -1, animationType);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any state change, including a return to idle, clears the flag, so rows bound by the
        // first layout get their real position and later rows get -1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateItems = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof BonusViewHolder) {
            BonusHistoryItem item = items.get(position);
            // The order number gets a fixed "ID #WD-" prefix, so "123" is shown as "ID #WD-123".
            holder.orderNoView.setText("ID #WD-"+ item.getOrderNo());
            holder.dateView.setText(item.getDate());
            holder.timeView.setText(item.getTime());
            holder.productView.setText(item.getProduct());
            holder.paymentView.setText(item.getPayment());
            holder.customerView.setText(item.getCustomerNo());
            // Price and status are parsed as HTML, so markup inside those strings becomes text
            // styling.
            holder.priceView.setText(Html.fromHtml(item.getPrice()));
            holder.statusView.setText(Html.fromHtml(item.getStatus()));
            // Runs after every text field is set, on the row's root view.
            animateItem(holder.itemView, position);
        }
    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_bonus, parent, false);
        return new BonusViewHolder(view);
    }

    /**
     * Looks up the eight text views once per inflated row, so each bind only sets text; every id
     * must exist in history_item_bonus.
     */
    public class BonusViewHolder extends RecyclerView.ViewHolder {
        public TextView orderNoView;
        public TextView dateView;
        public TextView productView;
        public TextView timeView;
        public TextView paymentView;
        public TextView customerView;
        public TextView priceView;
        public TextView statusView;

        public BonusViewHolder(View view) {
            super(view);
            orderNoView = view.findViewById(R.id.txt_no_order);
            dateView = view.findViewById(R.id.txt_date);
            timeView = view.findViewById(R.id.txt_time);
            productView = view.findViewById(R.id.txt_product);
            paymentView = view.findViewById(R.id.txt_pembayaran);
            customerView = view.findViewById(R.id.txt_no_pelanggan);
            priceView = view.findViewById(R.id.txt_price);
            statusView = view.findViewById(R.id.txt_status);
        }
    }

}
