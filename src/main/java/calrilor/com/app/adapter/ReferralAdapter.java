/*
 * Binds DownlineItem entries into rows with name, username, merchant, HTML last order details and
 * a pending count badge. Binding works the same way as in DownlineAdapter. Each bind rewrites
 * every field it shows, including badge visibility, so recycled holders never keep an earlier
 * row's state. A scroll listener added on attach clears the animate flag on any scroll state
 * change.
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
 * Shows DownlineItem rows in the item_downline layout shared with DownlineAdapter, so layout or id
 * changes affect both lists.
 */
public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    private List<DownlineItem> items;
    private boolean animate;

    /**
     * Keeps the list by reference; later changes to it need the usual notify calls to reach the
     * screen.
     */
    public ReferralAdapter(Context context, SessionState handler,List<DownlineItem> items, int spanCount) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Sets animate to false on every scroll state change, idle included.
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
    public void onBindViewHolder(ReferralViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof ReferralViewHolder) {
            DownlineItem item = items.get(position);
            holder.nameView.setText(item.getName());
            holder.usernameView.setText(item.getUsername());
            holder.merchantView.setText(item.getMerchant());
            // Last order text and time are parsed as HTML, so markup in them becomes styling.
            holder.lastOrderView.setText(Html.fromHtml(item.getLastOrder()));
            holder.lastOrderTimeView.setText(Html.fromHtml(item.getLastOrderTime()));
            // The pending count must be a non-null string, because equals is called on it next.
            holder.pendingView.setText(item.getPendingCount());
            // Only the exact text "0" hides the badge, so "00" stays visible. Both branches set
            // visibility, because a reused holder keeps the visibility the last row gave it.
            if(item.getPendingCount().equals("0")){
                holder.pendingView.setVisibility(View.GONE);
            } else {
                holder.pendingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downline, parent, false);
        return new ReferralViewHolder(view);
    }

    /**
     * Looks up each view once per inflated row; imageView and parentView are found here but not
     * set in onBindViewHolder.
     */
    public class ReferralViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        private TextView usernameView;
        private TextView merchantView;
        private TextView lastOrderView;
        private TextView lastOrderTimeView;
        private TextView pendingView;
        public ImageView imageView;
        public View parentView;

        public ReferralViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            nameView = view.findViewById(R.id.name);
            usernameView = view.findViewById(R.id.username);
            merchantView = view.findViewById(R.id.merchant);
            lastOrderView = view.findViewById(R.id.pesanterakhir);
            lastOrderTimeView = view.findViewById(R.id.waktupesanterakhir);
            // The badge view that binding shows or hides by pending count.
            pendingView = view.findViewById(R.id.jpesanpending);
            parentView = view.findViewById(R.id.lyt_parent);
        }
    }

}
