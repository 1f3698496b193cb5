/*
 * Keeps an in-memory list of Image items for a RecyclerView. It creates an ImageHolder per row
 * with the shared click action, and binds each item with lastIndex, which decides whether it is
 * shown locked.
 */
package com.galrozo.imagepuzzle.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrozo.imagepuzzle.R;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;

public class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
    private ArrayList<Image> items;
    private Action2<Image, ImageView> action;
    /**
     * Highest unlocked index; items with a greater index bind as locked.
     */
    private int lastIndex;

    public ImageAdapter(Action2<Image, ImageView> action, int lastIndex) {
        this.action = action;
        this.items = new ArrayList<>();
        this.lastIndex = lastIndex;
    }

    public void add(Image item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Stores the new lastIndex at once, then sets the state on every item whose index matches and
     * redraws the whole list on the main thread; if no item matches, nothing is redrawn, so the
     * new lastIndex only shows at the next rebind.
     */
    public void refresh(int lastIndex, int index, String state) {
        this.lastIndex = lastIndex;
        Observable.from(items)
                .filter(image -> image.getIndex() == index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image -> {
                    image.setState(state);
                    notifyDataSetChanged();
                });
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_imagelist, parent, false);
        return new ImageHolder(v, action);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        Image item = items.get(position);
        holder.bind(item, lastIndex);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
