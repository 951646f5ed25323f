/*
 * Holds a resource's id, name and optional MIME type and parcels them as three strings in that
 * order; Resource writes these first and then appends its own fields.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A file or folder of the storage, as lists of many resources (the media browser's) carry it.
 */
public class ResourceBasic implements Parcelable {

    private final String resourceId;
    private final String name;
    @Nullable
    private final String mimeType;

    public ResourceBasic(@NonNull String resourceId, @NonNull String name, @Nullable String mimeType) {
        this.resourceId = resourceId;
        this.name = name;
        this.mimeType = mimeType;
    }

    protected ResourceBasic(Parcel in) {
        // Reads the strings in the order writeToParcel writes them; a null mimeType comes back as
        // null.
        this(in.readString(), in.readString(), in.readString());
    }

    @NonNull
    public String getResourceId() {
        return resourceId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Images and videos, which the media browser shows.
     */
    public boolean isMedia() {
        // The match is case-sensitive: "image/png" and "video/mp4" count, while "application/pdf",
        // "Image/png" and null do not.
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(name);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<ResourceBasic> CREATOR = new Creator<ResourceBasic>() {
        @Override
        public ResourceBasic createFromParcel(Parcel in) {
            return new ResourceBasic(in);
        }

        @Override
        public ResourceBasic[] newArray(int size) {
            return new ResourceBasic[size];
        }
    };
}
