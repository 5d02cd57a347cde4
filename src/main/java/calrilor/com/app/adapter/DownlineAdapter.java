/*
 * Binds DownlineItem entries into item_downline rows showing name, username, merchant, last order
 * text, last order time and a pending count badge. Each bind rewrites every shown field of the
 * recycled holder, including the badge visibility, so no value from an earlier row carries over.
 * The scroll listener registered on attach clears the animate flag on any scroll state change.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.SessionState;

/**
 * Shows item_downline rows for DownlineItem entries. The list is kept by reference, so callers
 * must notify after changing it.
 */
public class DownlineAdapter extends RecyclerView.Adapter<DownlineAdapter.DownlineViewHolder> {

    private List<DownlineItem> items;
    private boolean animate;

    public DownlineAdapter(Context context, SessionState handler,List<DownlineItem> items, int spanCount) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Clears animate on every scroll state change, including a return to idle.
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
    public void onBindViewHolder(DownlineViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof DownlineViewHolder) {
            DownlineItem item = items.get(position);
            holder.nameView.setText(item.getName());
            holder.usernameView.setText(item.getUsername());
            holder.merchantView.setText(item.getMerchant());
            // Last order text and its time are parsed as HTML, so markup in them renders as
            // styling.
            holder.lastOrderView.setText(Html.fromHtml(item.getLastOrder()));
            holder.lastOrderTimeView.setText(Html.fromHtml(item.getLastOrderTime()));
            // The pending count is a string and must be non-null, since equals is called on it
            // just below.
            holder.pendingView.setText(item.getPendingCount());
            // Hidden only for the exact text "0"; "00" or " 0" still shows. Visibility is set in
            // both branches because a recycled holder keeps whatever state the previous row left.
            if(item.getPendingCount().equals("0")){
                holder.pendingView.setVisibility(View.GONE);
            } else {
                holder.pendingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public DownlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downline, parent, false);
        return new DownlineViewHolder(view);
    }

    /**
     * Looks up each view once per inflated row; the ids must exist in item_downline, which
     * ReferralAdapter also inflates.
     */
    public class DownlineViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        private TextView usernameView;
        private TextView merchantView;
        private TextView lastOrderView;
        private TextView lastOrderTimeView;
        private TextView pendingView;
        public ImageView imageView;
        public View parentView;

        public DownlineViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            nameView = view.findViewById(R.id.name);
            usernameView = view.findViewById(R.id.username);
            merchantView = view.findViewById(R.id.merchant);
            lastOrderView = view.findViewById(R.id.pesanterakhir);
            lastOrderTimeView = view.findViewById(R.id.waktupesanterakhir);
            // The badge whose visibility onBindViewHolder switches by count.
            pendingView = view.findViewById(R.id.jpesanpending);
            parentView = view.findViewById(R.id.lyt_parent);
        }
    }

}
