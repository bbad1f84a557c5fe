package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belmelia.comunidade.globals.Globals;

import java.util.HashMap;

public class DrawableUtils {

    /**
     * Decoded bitmaps keyed by name, static so they are shared across activities; nothing shown
     * here evicts entries.
     */
    private static HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    /**
     * Returns a cached drawable, or null if none is cached under the name
     */
    public static Drawable get(Activity activity, String name) {
        if (images.containsKey(name)) {
            Bitmap bitmap = images.get(name);
            // A new BitmapDrawable per call means bounds set on one result do not affect another.
            return new BitmapDrawable(activity.getResources(), bitmap);
        }
        return null;
    }

    /**
     * Returns a Drawable from a drawable.ID string
     */
    public static Drawable getDrawable(Context context, String drawableID) {
        int drawableResourceId = 0;
        Resources resources = context.getResources();

        if (drawableID != null && drawableID.startsWith("drawable.")) {
            // "drawable.icon" looks up "icon" of type drawable. An unknown name gives id 0, and
            // then null.
            drawableResourceId = resources.getIdentifier(drawableID.substring("drawable.".length()), "drawable", context.getPackageName());
        } else {
            return null;
        }
        return drawableResourceId != 0 ? resources.getDrawable(drawableResourceId) : null;
    }

    /**
     * Helper method that creates a Drawable from the app bytes stored under the given name.
     * If there are none it falls back to the resource id.
     */
    public static Drawable parse(Activity activity, String name, int resourceId, int width, int height) {

        // A cache hit returns via get, with the same bounds as a decode.
        if (images.containsKey(name)) {
            Drawable cached = get(activity, name);
            if (width != 0)
                cached.setBounds(0, 0, Utils.dpsToPixel(activity, width), Utils.dpsToPixel(activity, height));
            return cached;
        }

        Bitmap bitmap = null;
        // App bytes take precedence over resourceId.
        byte[] bytes = Globals.getAppBytes(name);

        if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else if (resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
        } else {
            bitmap = null;
        }

        // Only successful decodes are cached, so a failed decode is retried next call. A null
        // bitmap still yields an empty BitmapDrawable.
        if (bitmap != null) {
            images.put(name, bitmap);
        }

        Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        // A width of 0 keeps the intrinsic bounds; otherwise both sizes pass through
        // Utils.dpsToPixel.
        if (width != 0) {
            drawable.setBounds(0, 0, Utils.dpsToPixel(activity, width), Utils.dpsToPixel(activity, height));
        }

        return drawable;
    }

    /**
     * Uncached variant; resourceId 0 returns null instead of an empty drawable.
     */
    public static Drawable parse(Activity activity, int resourceId, int width, int height) {

        if (resourceId == 0) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
        Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        if (width != 0) {
            drawable.setBounds(0, 0, Utils.dpsToPixel(activity, width), Utils.dpsToPixel(activity, height));
        }
        return drawable;
    }

}
