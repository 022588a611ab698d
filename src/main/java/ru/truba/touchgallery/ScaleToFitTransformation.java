/*
 * Resizes a bitmap to fit inside the target box while keeping its aspect ratio, scaling up as well
 * as down, and keys Picasso's cache by the box size.
 */
package ru.truba.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image to fit inside width x height, keeping its aspect
 * ratio.
 */
public class ScaleToFitTransformation implements Transformation {

    private final int width;
    private final int height;

    public ScaleToFitTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The smaller ratio wins: 400x400 into 200x100 gives min(0.5, 0.25) = 0.25, so 100x100.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        // Kept at least 1 pixel, since createScaledBitmap rejects zero sizes.
        int scaledWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(source.getHeight() * scale));
        // Picasso requires a transformation either to return the same bitmap untouched or to
        // recycle it after making a new one.
        if (scaledWidth == source.getWidth() && scaledHeight == source.getHeight()) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "fit" + width + "x" + height;
    }
}
