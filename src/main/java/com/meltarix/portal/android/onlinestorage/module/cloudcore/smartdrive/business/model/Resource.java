/*
 * Extends ResourceBasic with the parent folder id, whether the resource is a folder, its creation
 * time and any malware finding. It is built from a RestFS JSON object by fromJson or read back
 * from a Parcel. The Parcel constructor reads, after ResourceBasic's three strings, the fields
 * writeToParcel writes, in the same order, so the two must change together.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A file or folder of the storage with what the service tells of it; its parent is a folder id.
 */
public class Resource extends ResourceBasic {

    private final String parentResourceId;
    private final boolean container;
    private final long serverCreationMillis;
    @Nullable
    private final String malware;

    public Resource(@NonNull String resourceId, @NonNull String name, @Nullable String mimeType, @NonNull String parentResourceId,
                    boolean container, long serverCreationMillis, @Nullable String malware) {
        super(resourceId, name, mimeType);
        this.parentResourceId = parentResourceId;
        this.container = container;
        this.serverCreationMillis = serverCreationMillis;
        this.malware = malware;
    }

    protected Resource(Parcel in) {
        super(in);
        parentResourceId = in.readString();
        // The boolean travels as an int, written as 1 or 0 and read back as true only for 1.
        container = in.readInt() == 1;
        serverCreationMillis = in.readLong();
        malware = in.readString();
    }

    /**
     * A resource as the RestFS service lists it.
     */
    @NonNull
    public static Resource fromJson(@NonNull JSONObject json) {
        // optString gives "" for a missing id, name or parentId, but would turn a JSON null into
        // the text "null", so mimeType and malware check isNull first; only a type of "container"
        // makes a folder, and a missing created reads as 0.
        return new Resource(json.optString("id"), json.optString("name"),
                json.isNull("mimeType") ? null : json.optString("mimeType"), json.optString("parentId"),
                "container".equals(json.optString("type")), json.optLong("created"),
                json.isNull("malware") ? null : json.optString("malware"));
    }

    @NonNull
    public String getParentResourceId() {
        return parentResourceId;
    }

    public boolean isContainer() {
        return container;
    }

    public long getServerCreationMillis() {
        return serverCreationMillis;
    }

    /**
     * The name of the malware the service found in the file, null when it found none.
     */
    @Nullable
    public String getMalware() {
        return malware;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(parentResourceId);
        dest.writeInt(container ? 1 : 0);
        dest.writeLong(serverCreationMillis);
        dest.writeString(malware);
    }

    /**
     * Redeclared so that a parcelled Resource is read back as a Resource; otherwise the inherited
     * ResourceBasic CREATOR would be found and the extra fields lost.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
