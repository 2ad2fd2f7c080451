package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import imageloader.Resource;
import transform.Transformation;

/**
 * Brightens (or with a negative factor darkens) a bitmap: factor * 255 is added to each colour
 * channel, so 0.1 adds about 25.
 */
public class BrightnessTransformation implements Transformation<Bitmap> {
    private final float factor;

    public BrightnessTransformation(Context context, float factor) {
        this.factor = factor;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int width, int height) {
        Bitmap source = resource.get();
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        float offset = factor * 255;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0})));
        new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        return new Resource<>(bitmap);
    }

    @Override
    public String getId() {
        return "BrightnessTransformation(factor=" + factor + ")";
    }
}
