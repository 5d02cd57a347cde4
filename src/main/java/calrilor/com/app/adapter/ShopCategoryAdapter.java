/*
 * Shows ProductItem entries as category tiles from item_shop_category_image, each with a title, a
 * button and a photo. onCreateViewHolder always builds a CategoryViewHolder, which looks up its
 * three views once. onBindViewHolder fills those views from the entry at the bound position.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.api.ProductItem;
import calrilor.com.app.utils.DateFormatter;

public class ShopCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The empty list set here is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<ProductItem> items = new ArrayList<>();


    private Context context;

    public ShopCategoryAdapter(Context context, List<ProductItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_category_image, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only CategoryViewHolder, so this check always passes.
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder catHolder = (CategoryViewHolder) holder;
            ProductItem p = items.get(position);
            catHolder.title.setText(p.getTitle());
            // The description becomes the button's label rather than a separate text.
            catHolder.briefButton.setText(p.getDescription());

            // The address is base_url, then img_produk/, then the photo name. A photo named x.jpg
            // gives base_url followed by img_produk/x.jpg.
            DateFormatter.displayImageUrl(context, catHolder.image, context.getString(R.string.base_url) + "img_produk/" + p.getPhoto());
        }
    }

    // category view holder
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public Button briefButton;

        public CategoryViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_bg);
            title = v.findViewById(R.id.title);
            briefButton = v.findViewById(R.id.brief);
        }
    }
}
