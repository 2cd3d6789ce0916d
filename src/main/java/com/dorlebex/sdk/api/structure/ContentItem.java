/*
 * Reads one element of a content answer's "items" array into fixed fields. Each field uses
 * optString, so a missing key gives an empty string instead of throwing.
 */
package com.dorlebex.sdk.api.structure;

import org.json.JSONObject;

/**
 * One item of a widget's content, as the server describes it.
 */
public class ContentItem {

    public enum ContentType {
        APP,
        VIDEO
    }

    private static final String TYPE_VIDEO = "video";

    private final String mId;
    private final String mName;
    private final ContentType mContentType;
    private final String mThumbnail;
    private final String mClickUrl;
    private final String mPackageName;

    public ContentItem(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        // Only the exact lowercase "video" maps to VIDEO; any other value, such as "Video", or a
        // missing key falls back to APP.
        mContentType = TYPE_VIDEO.equals(json.optString("type")) ? ContentType.VIDEO : ContentType.APP;
        mThumbnail = json.optString("thumbnail");
        mClickUrl = json.optString("click_url");
        mPackageName = json.optString("package_name");
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
