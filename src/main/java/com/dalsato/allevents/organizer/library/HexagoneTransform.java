/*
 * A Picasso transformation that draws the source through a hexagon path onto a new square bitmap,
 * with CornerPathEffect rounding each corner. The side of the square is the smaller source
 * dimension, and the source is recycled afterwards.
 */
package com.dalsato.allevents.organizer.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to a centred hexagon whose corners are rounded by the given radius in dp.
 */
public class HexagoneTransform implements Transformation {

    private final float cornerRadius;

    public HexagoneTransform(Context context, int cornerRadiusDp) {
        // The radius is converted to pixels once: 4 dp on a density 2 screen gives 8 px.
        cornerRadius = cornerRadiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is not offset, so for a non-square source the top-left size-by-size area is
        // drawn, not the centre.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        float r = size / 2f;
        Path hexagon = new Path();
        for (int i = 0; i < 6; i++) {
            // Vertices start at -30 degrees and step by 60. For size 100 (r=50), the first point
            // is about (93.3, 25), and the vertices at 90 and 270 degrees sit on the bottom and
            // top edges, giving a pointy-top hexagon.
            double angle = Math.toRadians(60 * i - 30);
            float x = (float) (r + r * Math.cos(angle));
            float y = (float) (r + r * Math.sin(angle));
            if (i == 0)
                hexagon.moveTo(x, y);
            else
                hexagon.lineTo(x, y);
        }
        hexagon.close();
        new Canvas(result).drawPath(hexagon, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The radius is part of the key, so images with different corner radii are cached apart.
        return "hexagon" + cornerRadius;
    }
}
