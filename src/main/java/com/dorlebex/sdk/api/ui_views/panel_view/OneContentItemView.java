/*
 * Builds one pager page for a content item: a square thumbnail centred at the top with a
 * single-line white name under it. The constructor sizes both views from the page size it is
 * given. applyViewSettingsByContentType can put a placeholder into the thumbnail. setData then
 * fills in the name and fetches the thumbnail on a worker thread. The decoded image is posted back
 * through a main-looper handler.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.VideoUnitDrawable;

import java.io.File;

import org.json.JSONObject;

/**
 * One page of the panel's pager: the item's thumbnail with its name below.
 */
public class OneContentItemView extends RelativeLayout {

    private ImageView mThumbnailView;
    private TextView mNameView;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread where
     * the views may be changed.
     */
    private Utils.StaticHandler mHandler = new Utils.StaticHandler(Looper.getMainLooper());

    public OneContentItemView(JSONObject properties, Context context, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The thumbnail takes 70% of the shorter side and the name the rest below it.
        int thumbnailSize = (int) (Math.min(width, height) * 0.7f);
        mThumbnailView = new ImageView(context);
        // The generated id lets the name's BELOW rule refer to the thumbnail; without it the name
        // would sit over the image.
        mThumbnailView.setId(generateViewId());
        LayoutParams thumbnailParams = new LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailParams.addRule(CENTER_HORIZONTAL);
        addView(mThumbnailView, thumbnailParams);

        mNameView = new TextView(context);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        // The text is half the height left under the thumbnail, in pixels: for a 200x300 page the
        // thumbnail is 140 and the text 80 px. The max(…, 1) keeps the size at least 0.5 px when
        // the thumbnail fills the whole height.
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(height - thumbnailSize, 1) * 0.5f);
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(BELOW, mThumbnailView.getId());
        addView(mNameView, nameParams);
    }

    /**
     * Only VIDEO changes anything; other types leave the thumbnail empty until setData's image
     * arrives.
     */
    public void applyViewSettingsByContentType(ContentItem.ContentType contentType) {
        // A video tile is drawn until its thumbnail arrives, so it is recognisable at once.
        if (contentType == ContentItem.ContentType.VIDEO) {
            mThumbnailView.setImageDrawable(new VideoUnitDrawable());
        }
    }

    /**
     * Sets the name at once and loads the thumbnail asynchronously, so the image appears some time
     * after this returns.
     */
    public void setData(final ContentItem item) {
        mNameView.setText(item.getName());

        final Context appContext = getContext().getApplicationContext();
        final String thumbnailUrl = item.getThumbnail();
        // The download may take a while, so it runs on a worker thread; views are touched on the
        // main thread only.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is looked up only when creating it reported success; otherwise it stays
                // null and nothing is posted.
                final File file = AssetUtil.createAssetFileFromFullUrl(appContext, thumbnailUrl)
                        ? AssetUtil.getAssetFileFromFullUrl(appContext, thumbnailUrl) : null;
                if (file != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding happens inside the posted runnable, so it runs on the main
                            // thread rather than the worker.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // A file that does not decode leaves whatever the thumbnail already
                            // shows, such as the video placeholder.
                            if (bitmap != null) {
                                mThumbnailView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
