/*
 * Applies a Glide bitmap transformation that repaints the source into a pooled ARGB bitmap of the
 * same size. The paint uses a bitmap shader, so only the shapes drawn carry the image, and the net
 * shape has rounded top corners. equals, hashCode and the disk cache key all derive from radius,
 * margin and position, so Glide treats two instances with equal fields as the same transformation.
 */
package com.master.booster.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of an ad image on one side by radius px, margin px in from the edges.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * TOP is the only value. The drawing never reads position; it enters only equality, hash and
     * cache key.
     */
    public enum GravityPosition {
        TOP
    }

    private final int radius;
    private final int margin;
    private final GravityPosition position;

    public RoundedCornersTransform(int radius, int margin, GravityPosition position) {
        this.radius = radius;
        this.margin = margin;
        this.position = position;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // outWidth and outHeight are not read; the result keeps the source's own size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        float right = width - margin;
        // Example: a 300x200 bitmap with margin 10 gives a shape from (10,10) to (290,190).
        float bottom = height - margin;
        // rounded all round, then the lower half drawn square again
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // With margin 10 and radius 20 this rectangle starts at y 30, squaring both lower corners
        // and leaving the upper curves alone.
        canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Uses the same string that hashCode hashes, so the key and the hash follow the same three
        // fields.
        messageDigest.update(("RoundedCornersTransform" + radius + margin + position).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius
                && ((RoundedCornersTransform) o).margin == margin && ((RoundedCornersTransform) o).position == position;
    }

    @Override
    public int hashCode() {
        return ("RoundedCornersTransform" + radius + margin + position).hashCode();
    }
}
