/*
 * Binds InboxMessage rows into the item_inbox layout. Callers flip two per-position flags,
 * selected and read, through toggleSelection and toggleExpanded. bindMessage fills the texts and
 * click handlers, then calls bindReadState, bindSelection and bindAvatar in that order.
 * bindReadState and bindSelection both set imageLayout's visibility, so the choice made by
 * bindSelection is the one that remains. Each toggle rebinds only its own row, while
 * clearSelection and refresh rebind every row. removeItem changes only the list, so refresh has to
 * follow it before the view matches the data.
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

import customfonts.MyTextView;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.api.InboxMessage;
import calrilor.com.app.utils.DateFormatter;

/**
 * Shows InboxMessage rows in item_inbox and keeps a selected and a read flag per position.
 */
public class InboxAdapter extends RecyclerView.Adapter {

    private List<InboxMessage> items;

    /**
     * Stores only true entries, because toggleSelection deletes a key instead of storing false.
     * That makes size() equal the number of selected rows, which getSelectedCount returns.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Positions marked read. Like selectedItems, it stores only true entries.
     */
    private SparseBooleanArray expandedItems;

    public class InboxViewHolder extends RecyclerView.ViewHolder {
        public View parentLayout;
        public RelativeLayout checkedLayout;
        public RelativeLayout readLayout;
        public RelativeLayout imageLayout;
        public TextView letter;
        public ImageView avatar;
        public TextView from;
        public TextView message;
        public MyTextView date;


        public InboxViewHolder(View v) {
            super(v);
            from = v.findViewById(R.id.from);
            message = v.findViewById(R.id.message);
            date = v.findViewById(R.id.date);

            letter = v.findViewById(R.id.image_letter);
            avatar = v.findViewById(R.id.image);
            readLayout = v.findViewById(R.id.read);
            checkedLayout = v.findViewById(R.id.lyt_checked);
            imageLayout = v.findViewById(R.id.lyt_image);
            parentLayout = v.findViewById(R.id.lyt_parent);
        }
    }

    private Context context;
    private InboxListener listener = null;
    /**
     * Position passed to the last toggleSelection call, or -1. It is reset when that row is
     * rebound or when an item is removed.
     */
    private int lastClickedPosition = -1;

    public interface InboxListener {
        void onItemClick(View v, InboxMessage obj, int position);
        void onItemLongClick(View v, InboxMessage obj, int position);
    }

    /**
     * Both arrays start empty, so every message begins unselected and unread.
     */
    public InboxAdapter(Context context, List<InboxMessage> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        expandedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(InboxListener listener) {
        this.listener = listener;
    }

    /**
     * The handlers capture the item and position as they are at this bind. A click reports those
     * values even if the list changes before the row is rebound.
     */
    public void bindMessage(final InboxViewHolder holder, final int position) {
        final InboxMessage item = items.get(position);
        holder.from.setText(item.title);
        holder.message.setText(item.message);
        holder.date.setText(item.date);
        // Needs a non-empty title, because substring(0, 1) throws StringIndexOutOfBoundsException
        // on an empty string. For the title "Promo" the letter is "P".
        holder.letter.setText(item.title.substring(0, 1));
        holder.parentLayout.setActivated(selectedItems.get(position, false));

        // on item list clicked
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, item, position);
            }
        });

        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                listener.onItemLongClick(v, item, position);
                return true;
            }
        });

        bindReadState(holder, position);
        bindSelection(holder, position);
        bindAvatar(holder, item);
    }

    private void bindReadState(InboxViewHolder holder, int position) {
        // A position never toggled reads as false, so it shows imageLayout and hides readLayout.
        if (expandedItems.get(position, false)) {
            // item read
            holder.imageLayout.setVisibility(View.GONE);
            holder.readLayout.setVisibility(View.VISIBLE);
        } else {
            // item isn't read
            holder.readLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindSelection(InboxViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            // item selected
            holder.imageLayout.setVisibility(View.GONE);
            holder.checkedLayout.setVisibility(View.VISIBLE);
            // Both branches clear lastClickedPosition once the last toggled row is rebound. The
            // value therefore stays set only between toggleSelection and the bind that follows it.
            if (lastClickedPosition == position) clearLastPosition();
        } else {
            // otherwise image
            holder.checkedLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            if (lastClickedPosition == position) clearLastPosition();
        }
    }

    private void clearLastPosition() {
        lastClickedPosition = -1;
    }

    // shows the image when there is one, otherwise a colored circle with the first letter
    private void bindAvatar(InboxViewHolder holder, InboxMessage item) {
        // iconResId is an Integer, so a null value selects the letter avatar instead.
        Integer imageId = item.iconResId;
        if (imageId != null) {
            holder.letter.setVisibility(View.GONE);
            DateFormatter.displayImageResource(context, holder.avatar, imageId.intValue());
            // Clearing the filter removes a tint left by a recycled row that last showed the
            // colored circle. The else branch likewise makes the letter visible again after an
            // image row hid it.
            holder.avatar.setColorFilter(null);
        } else {
            holder.letter.setVisibility(View.VISIBLE);
            holder.avatar.setImageResource(R.drawable.shape_circle);
            holder.avatar.setColorFilter(item.avatarColor);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        return new InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only InboxViewHolder, so this cast always holds.
        bindMessage((InboxViewHolder) holder, position);
    }

    public InboxMessage getItem(int position) {
        return items.get(position);
    }

    public void toggleSelection(int pos) {
        lastClickedPosition = pos;

        // Flips the flag: a selected position is deleted and an unselected one is stored as true.
        // For example, toggling 3 twice leaves selectedItems as it was before.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }

        // Rebinds just this row, whose bindSelection then shows checkedLayout or imageLayout to
        // match.
        notifyItemChanged(pos);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void toggleExpanded(int pos) {
        if (expandedItems.get(pos, false)) {
            expandedItems.delete(pos);
        } else {
            expandedItems.put(pos, true);
        }

        notifyItemChanged(pos);
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, so the result is sorted. Selecting
        // 5 and then 2 returns [2, 5]. Inside this method the name items refers to this new list,
        // not the field.
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void removeItem(int position) {
        // List.remove(int) moves every later item down by one. With messages at 0, 1 and 2,
        // removing 0 moves the old 1 to position 0.
        items.remove(position);
        clearLastPosition();
    }

    public void refresh() {
        // Rebinds every row from the list as it now stands, after the caller's removals.
        notifyDataSetChanged();
    }
}
