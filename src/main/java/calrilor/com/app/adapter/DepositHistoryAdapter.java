/*
 * Shows deposit history rows from a list of DepositItem in the history_item layout.
 * onCreateViewHolder inflates a row and DepositViewHolder looks up its eight text views once.
 * onBindViewHolder fills those views from the item at that position and then calls
 * runEnterAnimation. Animation state is shared by all rows. lastAnimatedPosition keeps a rebound
 * row from animating again. The scroll listener added in onAttachedToRecyclerView turns
 * animateEnabled off at the first scroll state change.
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

public class DepositHistoryAdapter extends RecyclerView.Adapter<DepositHistoryAdapter.DepositViewHolder> {

    /**
     * Held by reference, not copied. Changes the caller makes to this list show once the adapter
     * is notified.
     */
    private List<DepositItem> items;
    private int animationType = ViewAnimator.NONE;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Cleared by the scroll listener and never set back to true in this class.
     */
    private boolean animateEnabled = true;

    public DepositHistoryAdapter(Context context, SessionState prefs, List<DepositItem> items, int animationType) {
        this.items = items;
        this.animationType = animationType;
    }

    // animates each row only the first time it appears; once scrolled, without delay
    private void runEnterAnimation(View view, int position) {
        // A row rebound while scrolling back up has a position at or below the mark, so it is
        // skipped. For example, after rows 0 to 5 have shown, rebinding row 3 does nothing.
        if (position > lastAnimatedPosition) {
            int animatePosition = animateEnabled ? position : -1;
            ViewAnimator.animate(view, animatePosition, animationType);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Any state change, including the start of a drag, sends every later row down the
                // -1 path for the rest of the adapter's life.
                animateEnabled = false;
                super.onScrollStateChanged(view, scrollState);
            }
        });
        // The listener is added on every attach, so attaching the adapter to a second RecyclerView
        // adds another listener there.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(DepositViewHolder holder, int position) {

        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof DepositViewHolder) {
            DepositViewHolder catHolder = (DepositViewHolder) holder;
            DepositItem p = items.get(position);
            // For order number 42 this shows "ID #DEP-42".
            catHolder.noOrderText.setText("ID #DEP-" + p.getNoOrder());
            catHolder.dateText.setText(p.getDate());
            catHolder.timeText.setText(p.getTime());
            catHolder.productText.setText(p.getProduct());
            catHolder.paymentText.setText(p.getPayment());
            catHolder.customerText.setText(p.getCustomerNo());
            // Html.fromHtml turns markup in the price and status strings into styled text, so
            // their tags are rendered rather than shown literally.
            catHolder.priceText.setText(Html.fromHtml(p.getPrice()));
            catHolder.statusText.setText(Html.fromHtml(p.getStatus()));

            runEnterAnimation(catHolder.itemView, position);
        }
    }

    @Override
    public DepositViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new DepositViewHolder(v);
    }

    public class DepositViewHolder extends RecyclerView.ViewHolder {
        public TextView noOrderText;
        public TextView dateText;
        public TextView timeText;
        public TextView productText;
        public TextView paymentText;
        public TextView customerText;
        public TextView priceText;
        public TextView statusText;

        public DepositViewHolder(View v) {
            super(v);
            noOrderText = v.findViewById(R.id.txt_no_order);
            dateText = v.findViewById(R.id.txt_date);
            timeText = v.findViewById(R.id.txt_time);
            productText = v.findViewById(R.id.txt_product);
            paymentText = v.findViewById(R.id.txt_pembayaran);
            customerText = v.findViewById(R.id.txt_no_pelanggan);
            priceText = v.findViewById(R.id.txt_price);
            statusText = v.findViewById(R.id.txt_status);
        }
    }
}
