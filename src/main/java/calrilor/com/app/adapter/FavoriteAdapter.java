/*
 * Binds MemberEntry rows into the item_nomor_favorit layout and forwards taps and long presses to
 * an optional FavoriteListener. FavoriteViewHolder looks up the row's views once, when
 * onCreateViewHolder inflates the row. onBindViewHolder fills the texts and sets the row's
 * activated state from selectedItems. It also attaches new click handlers that capture the item
 * and position of that bind. Callers read entries of the backing list through getItem.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.DateFormatter;

/**
 * Lists MemberEntry rows with note as the description and subtitle as the category, all under the same
 * icon.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
    private List<MemberEntry> items;
    /**
     * Maps positions to true for rows that are activated. A position missing from it reads as
     * false.
     */
    private SparseBooleanArray selectedItems;

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public View parentLayout;
        public RelativeLayout imageLayout;
        public RelativeLayout checkedLayout;
        public ImageView image;
        public TextView letter;
        public TextView category;
        public TextView description;


        public FavoriteViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.keterangan);
            category = itemView.findViewById(R.id.kategori);

            letter = itemView.findViewById(R.id.image_letter);
            image = itemView.findViewById(R.id.image);
            checkedLayout = itemView.findViewById(R.id.lyt_checked);
            imageLayout = itemView.findViewById(R.id.lyt_image);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
        }
    }

    private Context context;
    /**
     * Null until setListener is called. The click handlers read this field when the tap happens,
     * so a listener set after rows are bound still gets their events.
     */
    private FavoriteListener listener = null;

    public interface FavoriteListener {
        void onItemClick(View v, MemberEntry obj, int position);
        void onItemLongClick(View v, MemberEntry obj, int position);
    }

    public FavoriteAdapter(Context context, List<MemberEntry> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        SparseBooleanArray animationItemsIndex = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final FavoriteViewHolder holder, final int position) {
        final MemberEntry item = items.get(position);

        holder.description.setText(item.note);
        holder.category.setText(item.subtitle);
        // Rows are recycled, so the activated state is set on every bind. It becomes false when
        // the position is absent from selectedItems, which clears any state left by the row's
        // previous occupant.
        holder.parentLayout.setActivated(selectedItems.get(position, false));

        // Every row passes the same address, base_url followed by iconmenu/downline.png, to
        // DateFormatter.displayImageUrl, whatever the item.
        DateFormatter.displayImageUrl(context, holder.image, context.getString(R.string.base_url) + "iconmenu/downline.png");

        // on item list clicked
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (listener == null) return;
                listener.onItemClick(v, item, position);
            }
        });

        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when no listener is set.
                // Returning true marks it handled.
                if (listener == null) return false;
                listener.onItemLongClick(v, item, position);
                return true;
            }
        });

    }

    // Create new views (invoked by the layout manager)
    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nomor_favorit, parent, false);
        return new FavoriteViewHolder(v);
    }

    public MemberEntry getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return items.get(position);
    }
}
