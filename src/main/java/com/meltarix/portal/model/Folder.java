package com.meltarix.portal.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.helper.FolderHelper;

/**
 * A folder a mail list shows: an IMAP folder or a virtual folder, by its database id, or
 * {@link #Invalid}. Folders are equal when they are of the same kind with the same id.
 */
public abstract class Folder implements Parcelable, MailList {

    /**
     * The kind is the parcel's first int. createFromParcel turns any number other than these first
     * two into Invalid, so changing a value changes what a parcel reads back as.
     */
    private static final int KIND_IMAP = 0;
    private static final int KIND_VIRTUAL = 1;
    private static final int KIND_INVALID = 2;

    /**
     * No folder.
     */
    public static final Folder Invalid = new InvalidFolder();

    private final long folderId;

    private Folder(long folderId) {
        this.folderId = folderId;
    }

    public long getFolderId() {
        return folderId;
    }

    public boolean isInvalidFolder() {
        // Only Invalid is an InvalidFolder, since its constructor is private. Parcels of an
        // unknown kind also come back as Invalid.
        return this instanceof InvalidFolder;
    }

    /**
     * The folder's type (FolderTypes). Reads the database: not for the main thread.
     */
    public int getType() {
        return FolderHelper.getFolderType(this);
    }

    /**
     * The folder's name; null for no folder. Reads the database: not for the main thread.
     */
    @Nullable
    public String getDisplayName() {
        return FolderHelper.getDisplayName(this);
    }

    abstract int kind();

    @Override
    public boolean equals(Object other) {
        // Kind and id both count, so an IMAP folder and a virtual folder with the same id are not
        // equal.
        return other instanceof Folder && ((Folder) other).kind() == kind() && ((Folder) other).folderId == folderId;
    }

    @Override
    public int hashCode() {
        // Example: IMAP folder 5 hashes to 5, virtual folder 5 to 31 + 5 = 36, and Invalid to 62.
        return 31 * kind() + Long.hashCode(folderId);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + folderId + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kind first, then id: createFromParcel reads them in this order.
        dest.writeInt(kind());
        dest.writeLong(folderId);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            int kind = source.readInt();
            long folderId = source.readLong();
            switch (kind) {
                case KIND_IMAP:
                    return new ImapFolder(folderId);
                case KIND_VIRTUAL:
                    return new VirtualFolder(folderId);
                default:
                    // KIND_INVALID and any unknown kind give the shared Invalid instance.
                    return Invalid;
            }
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    /**
     * A folder of the mail server, by the id of its row in the folder table.
     */
    public static final class ImapFolder extends Folder {
        public ImapFolder(long folderId) {
            super(folderId);
        }

        @Override
        int kind() {
            return KIND_IMAP;
        }
    }

    /**
     * A folder that a server-side query fills, by the id of its row in the virtualFolders table.
     */
    public static final class VirtualFolder extends Folder {
        public VirtualFolder(long folderId) {
            super(folderId);
        }

        @Override
        int kind() {
            return KIND_VIRTUAL;
        }
    }

    private static final class InvalidFolder extends Folder {
        private InvalidFolder() {
            // Its id is -1, but equality also needs KIND_INVALID, so it never equals an IMAP or
            // virtual folder with id -1.
            super(-1);
        }

        @Override
        int kind() {
            return KIND_INVALID;
        }
    }
}
