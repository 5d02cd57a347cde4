/*
 * Binds TransactionItem entries to rows of transaction details: an order number with a fixed
 * prefix, date, time, product, payment, customer number, and a price and status rendered from
 * HTML. Rows animate in through ViewAnimator the first time a higher position is bound, tracked by
 * lastAnimatedPosition. Once the list's scroll state changes, the animate flag turns false for
 * good, and ViewAnimator then receives -1 instead of the position.
 */
package calrilor.com.app.adapter2;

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

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private int animationType = ViewAnimator.NONE;
    /**
     * The highest position animated so far; binding a lower or equal position skips the animation.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Cleared by the scroll listener and never set back to true within this adapter.
     */
    private boolean animate = true;
    private List<TransactionItem> items;

    public TransactionAdapter(Context c, SessionState operatorInfo, List<TransactionItem> items, int animationType) {
        this.items = items;
        this.animationType = animationType;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView noOrder, date, time, product, payment, customerNumber, price, status;

        public TransactionViewHolder(View view) {
            super(view);
            noOrder = view.findViewById(R.id.txt_no_order);
            date = view.findViewById(R.id.txt_date);
            time = view.findViewById(R.id.txt_time);
            product = view.findViewById(R.id.txt_product);
            payment = view.findViewById(R.id.txt_pembayaran);
            customerNumber = view.findViewById(R.id.txt_no_pelanggan);
            price = view.findViewById(R.id.txt_price);
            status = view.findViewById(R.id.txt_status);
        }
    }

    /**
     * Binding 0, 1 and 2 animates each row, and binding 1 again after a scroll back does nothing
     * because 1 is not greater than 2.
     */
    private void animateIn(View view, int position) {
        if(position > lastAnimatedPosition) {
            ViewAnimator.animate(view, animate ? position : -1, animationType);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Every attach adds another listener; each one only clears the animate flag.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animate = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.transaksi_item, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        Log.e("onBindViewHolder","onBindViewHolder : " + position);
        if(holder instanceof TransactionViewHolder) {
            TransactionItem item = items.get(position);
            // Plain string concatenation, so an order id "123" shows "ID #IDP-123" and a null id
            // shows "ID #IDP-null".
            holder.noOrder.setText("ID #IDP-" + item.getOrderId());
            holder.date.setText(item.getDate());
            holder.time.setText(item.getTime());
            holder.product.setText(item.getProduct());
            holder.payment.setText(item.getPayment());
            holder.customerNumber.setText(item.getCustomerNumber());
            // Price and status may carry markup, which is rendered as styled text rather than
            // shown literally.
            holder.price.setText(Html.fromHtml(item.getPrice()));
            holder.status.setText(Html.fromHtml(item.getStatus()));
            animateIn(holder.itemView, position);
        }
    }
}
