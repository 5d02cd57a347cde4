/*
 * Shows a list of favorite entries in a RecyclerView and tracks which rows the user has selected.
 * Each row shows a description, a category and an icon loaded from a URL built from the session's
 * base address and the item's image name. toggleSelection flips a position in a SparseBooleanArray
 * and asks for that row to be rebound, and bindFavorite then marks the row activated and swaps the
 * icon for a check layout. Taps and long presses go to an optional ItemListener. Selection keys
 * are plain positions, so removeItem does not shift them and clearSelection empties them.
 */
package calrilor.com.app.adapter2;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;

public class FavoriteAdapter extends RecyclerView.Adapter {

    /**
     * Both callbacks receive the tapped view, the item bound to that row and the position captured
     * when the row was last bound.
     */
    public interface ItemListener {
        void onClick2(View view, FavoriteItem favorit, int pos);

        void onLongClick2(View view, FavoriteItem favorit, int pos);
    }

    private List<FavoriteItem> items;
    private Context context;

    /**
     * Holds only true entries: an unselected position has no key, so size() equals the number of
     * selected rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * The position last passed to toggleSelection, or -1 when none is pending; bindCheckState sets
     * it back to -1 once that row is rebound.
     */
    private int selectedPosition = -1;

    /**
     * Read at click time rather than at bind time, so calling setListener later also affects rows
     * that are already bound.
     */
    private ItemListener listener = null;

    public FavoriteAdapter(Context context, List<FavoriteItem> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        // A second array is created here but never kept
        new SparseBooleanArray();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;
        public TextView letterLogo, description, category;

        public View parentLayout;
        public RelativeLayout checkedLayout, imageLayout;

        public FavoriteViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.keterangan);
            category = view.findViewById(R.id.kategori);
            letterLogo = view.findViewById(R.id.image_letter);
            logo = view.findViewById(R.id.image);
            checkedLayout = view.findViewById(R.id.lyt_checked);
            imageLayout = view.findViewById(R.id.lyt_image);
            parentLayout = view.findViewById(R.id.lyt_parent);
        }

    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nomor_favorit, parent, false);
        return new FavoriteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates FavoriteViewHolder instances, so this cast holds.
        bindFavorite((FavoriteViewHolder) holder, position);
    }

    public void bindFavorite(final FavoriteViewHolder holder, final int position) {
        final FavoriteItem item = items.get(position);
        holder.description.setText(item.description);
        holder.category.setText(item.category);
        // The default of false covers positions that were never selected, and it drives the
        // activated state of the row background.
        holder.parentLayout.setActivated(selectedItems.get(position,false));

        // The image name is lower-cased and every space becomes an underscore, so "Top Up" loads
        // base + "iconmenu/top_up.png"; a null imageName throws here.
        DateFormatter.loadImage(context, holder.logo,  SessionPrefs.getVpnUrl(context) + "iconmenu/" + item.imageName.toLowerCase().replace(" ","_") +".png");

        // The item and position are captured at bind time, so a tap reports the pair from the most
        // recent bind of this holder.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onClick2(v,item,position);
            }
        });
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    // Returning false leaves the long press unconsumed when there is no listener;
                    // returning true below consumes it.
                    return false;
                }
                listener.onLongClick2(v,item,position);
                return true;
            }
        });
        bindCheckState(holder,position);
    }

    // Shows the check mark for selected rows and clears the pending selection once its row is bound
    private void bindCheckState(FavoriteViewHolder holder,int position) {
        if(selectedItems.get(position,false)) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.checkedLayout.setVisibility(View.VISIBLE);
            // Both branches clear the pending position, so selectedPosition is only set between a
            // toggleSelection call and the rebind of that row.
            if(selectedPosition == position) {
                resetSelectedPosition();
            }
        } else {
            holder.checkedLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            if(selectedPosition == position) {
                resetSelectedPosition();
            }
        }
    }

    private void resetSelectedPosition() {
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public FavoriteItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Toggling 3 twice first adds key 3 (count 1) and then deletes it (count 0); notifyItemChanged
     * rebinds only row 3.
     */
    public void toggleSelection(int position) {

        selectedPosition = position;
        if(selectedItems.get(position,false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position,true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        // Rebinds every row, since any number of them may have been showing the check mark.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Removes the entry from the backing list without notifying the RecyclerView and without
     * touching selectedItems, so rows stay stale until a notify call such as refreshItems.
     */
    public void removeItem(int position) {
        items.remove(position);
        resetSelectedPosition();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so selecting 5 and then 2 returns [2, 5]; removing
     * those positions from the last one backward keeps the earlier indexes valid.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> itemsData = new ArrayList<>(selectedItems.size());
        for(int i=0;i<selectedItems.size();i++)
            itemsData.add(selectedItems.keyAt(i));
        return itemsData;
    }

    /**
     * Rebinds every row from the list as it now stands, after the caller's removals.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

}
