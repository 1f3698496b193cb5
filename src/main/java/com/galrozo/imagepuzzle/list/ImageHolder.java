/*
 * Binds one Image to a list cell. It loads the picture with Glide, tints the caption from its
 * colors, writes the number and grid size, and shows either a grade label or a lock cover
 * depending on lastIndex. The square thumbnail size is computed once per holder from the screen
 * width.
 */
package com.galrozo.imagepuzzle.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galrozo.imagepuzzle.PuzzleApplication;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.common.ImageState;
import com.galrozo.imagepuzzle.util.Util;
import com.lid.lib.LabelImageView;

import rx.functions.Action2;

public class ImageHolder extends RecyclerView.ViewHolder {
    private LabelImageView imageView;
    private View lockCover;
    TextView description;
    private Action2<Image, ImageView> action;
    private int size;

    public ImageHolder(View itemView, Action2<Image, ImageView> action) {
        super(itemView);
        this.action = action;
        imageView = itemView.findViewById(R.id.thumbnail);
        PuzzleApplication application = (PuzzleApplication) itemView.getContext().getApplicationContext();
        // Square side is half of the screen width after taking off Util.d2p of 56; with a 1080
        // wide screen and d2p returning 168, each side is 456.
        size = (application.getScreenWidth() - Util.d2p(itemView.getContext(), 56)) / 2;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        p.width = size;
        p.height = size;
        imageView.setLayoutParams(p);
        imageView.setLabelTextColor(Color.WHITE);
        imageView.setLabelDistance(Util.d2p(imageView.getContext(), 10));
        imageView.setLabelTextSize(Util.d2p(imageView.getContext(), 11));
        lockCover = itemView.findViewById(R.id.lockCover);
        // The lock cover receives the same params object, so it matches the thumbnail's size.
        lockCover.setLayoutParams(p);
        description = itemView.findViewById(R.id.description);
    }

    public void bind(Image item, int lastIndex) {
        Glide.with(itemView.getContext())
                .load(Uri.parse(item.getUri()))
                .crossFade()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        Bitmap bmp = ((GlideBitmapDrawable) resource).getBitmap();
                        if (bmp != null) {
                            // Palette computes colors off the main thread and calls back later, so
                            // the caption tint arrives after the picture; black is used when no
                            // muted color is found.
                            Palette.from(bmp).generate(palette -> {
                                description.setBackgroundColor(palette.getMutedColor(Color.BLACK));
                            });
                        }
                        // Returning false lets Glide still set the drawable on the view.
                        return false;
                    }
                })
                .into(imageView);
        // Index is zero-based, so index 6 with a 4x4 grid shows No.7 - 4x4.
        description.setText(String.format("No.%d - %dx%d",
                item.getIndex() + 1, item.getRow(), item.getCol()));
        // valueOf throws if the stored state is not an ImageState name.
        ImageState state = ImageState.valueOf(item.getState());
        // Items up to lastIndex are unlocked: with lastIndex 5, indexes 0 to 5 show a label and 6
        // shows the cover. Both branches reset visibility and label because recycled views keep
        // their old look.
        if (lastIndex >= item.getIndex()) {
            lockCover.setVisibility(View.GONE);
            imageView.setLabelVisual(true);
            imageView.setLabelBackgroundColor(state.color);
            if (state == ImageState.Empty) {
                imageView.setLabelBackgroundColor(0xFF616161);
                imageView.setLabelText(imageView.getContext().getString(R.string.try_this));
            } else {
                imageView.setLabelText(imageView.getContext().getString(state.label));
            }
        } else {
            lockCover.setVisibility(View.VISIBLE);
            imageView.setLabelVisual(false);
        }
        // Set on every bind, locked or not, so a recycled view reports its current item.
        itemView.setOnClickListener(view -> action.call(item, imageView));
    }
}
