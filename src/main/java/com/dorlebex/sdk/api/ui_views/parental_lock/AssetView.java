package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a stored asset file, or a drawn fallback when the file is missing or unreadable.
 */
public class AssetView extends ImageView {

    public interface IOnAssetLoadedListener {
        void onAssetLoaded(boolean isLoaded);
    }

    public AssetView(Context context) {
        super(context);
    }

    public void loadAsset(File assetFile, Drawable fallback, IOnAssetLoadedListener listener) {
        // Assets are small local files, so they are decoded right away: PanelHandle chains its
        // layers through the listener and expects each answer before the next load.
        Bitmap bitmap = assetFile != null ? BitmapFactory.decodeFile(assetFile.getAbsolutePath()) : null;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(fallback);
        }
        if (listener != null) {
            listener.onAssetLoaded(bitmap != null);
        }
    }
}
