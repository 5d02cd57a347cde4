/*
 * Binds OrderItem entries into history_item rows with eight text fields, and animates each row
 * through ViewAnimator the first time its position appears. Binding reads the list passed to the
 * constructor, so item count and contents follow that list. lastPosition keeps scrolling back from
 * replaying animations, and a scroll listener set up on attach makes later rows receive -1 instead
 * of their position.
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

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    /**
     * Kept by reference; the adapter never copies or changes it.
     */
    private List<OrderItem> items;
    private int animationType = ViewAnimator.NONE;
    /**
     * Highest animated position; -1 makes position 0 the first to animate.
     */
    private int lastPosition = -1;
    /**
     * True only until the first scroll state change.
     */
    private boolean animateItems = true;

    public OrderHistoryAdapter(Context context,SessionState handler,List<OrderItem> items, int animationType) {
        this.items = items;
        this.animationType = animationType;
    }

    /**
     * With lastPosition at 7, rebinding 4 on the way back up is skipped, while binding 8 animates
     * and moves lastPosition to 8. The position given to ViewAnimator becomes -1 once scrolling
     * has started.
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
        // Fires on every state change, so even a drag that ends at once clears the flag for good.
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
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof OrderViewHolder) {
            OrderItem item = items.get(position);
            // The order number is prefixed with "ID #OV-", so "55" is shown as "ID #OV-55".
            holder.orderNoView.setText("ID #OV-"+ item.getNoOrder());
            holder.dateView.setText(item.getDate());
            holder.timeView.setText(item.getTime());
            holder.productView.setText(item.getProduct());
            holder.paymentView.setText(item.getPayment());
            holder.customerView.setText(item.getCustomerNo());
            // Price and status go through HTML parsing, so tags in them style the text.
            holder.priceView.setText(Html.fromHtml(item.getPrice()));
            holder.statusView.setText(Html.fromHtml(item.getStatus()));
            // Runs after every field is filled, on the holder's root view.
            animateItem(holder.itemView, position);
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new OrderViewHolder(view);
    }

    /**
     * Looks up the eight text views once per inflated row; every id must exist in history_item.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderNoView;
        public TextView dateView;
        public TextView productView;
        public TextView timeView;
        public TextView paymentView;
        public TextView customerView;
        public TextView priceView;
        public TextView statusView;

        public OrderViewHolder(View view) {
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
