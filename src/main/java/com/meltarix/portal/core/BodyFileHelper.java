package com.meltarix.portal.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meltarix.portal.html.HtmlSanitizer;

import dagger.Reusable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

import timber.log.Timber;

/**
 * Helpers for storing mail bodies as HTML files under the app cache, one subdirectory per account.
 */
@Reusable
public class BodyFileHelper {

    public static final String BODY_DIR_NAME = "room_mail_bodies";

    /**
     * @param inputStream input stream to copy. The input stream is closed after this function returns.
     * @param file        the destination file. Its content will be overwritten.
     */
    public static void copyInputStreamToFile(final InputStream inputStream, final File file) {
        // The destination is truncated and rewritten; a partial file left by a failed copy is
        // deleted in the catch block.
        try (OutputStream output = new FileOutputStream(file)) {
            final byte[] buf = new byte[1024];
            int len;
            // Stops on a read of 0 or -1; a stream that returns 0 bytes before its end would cut
            // the copy short.
            while ((len = inputStream.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (Exception e) {
            Timber.e(e, "Error copying InputStream to file");

            if (!file.delete()) {
                Timber.e(e, "Error also trying to delete the file");
            }
        } finally {
            // The input stream is closed here whether or not the copy succeeded, so callers must
            // not reuse it.
            try {
                inputStream.close();
            } catch (IOException e) {
                Timber.e(e, "Error copying InputStream to file");
            }
        }
    }

    /**
     * If the mail body is not encrypted, its HTML will be sanitized and then saved to file.
     * An encrypted body is copied to the file as is.
     *
     * @param bodyInputStream the mail body stream
     * @param bodyFile        the File where the HTML will be saved to
     * @return the sanitizer's result for an unencrypted body, false for an encrypted one
     */
    public static boolean saveToFile(InputStream bodyInputStream, File bodyFile,
                                     String encoding, final boolean bodyPgpEncrypted) throws IOException {

        // Stays false for encrypted bodies, which are stored unsanitized; only the sanitizer can
        // report true.
        boolean isV2Pgp = false;
        if (bodyPgpEncrypted) {
            copyInputStreamToFile(bodyInputStream, bodyFile);
        } else {
            isV2Pgp = HtmlSanitizer.sanitizeStreamAndSaveHTMLToFile(bodyInputStream, bodyFile, encoding);
        }
        return isV2Pgp;
    }

    public static File getBodyDirectory(final Context context, final String accountUuid) {
        File cacheDir = context.getCacheDir();
        File dir = new File(cacheDir, BODY_DIR_NAME);
        // Each account gets its own folder, e.g. cache/room_mail_bodies/<accountUuid>.
        dir = new File(dir, accountUuid);
        if (!dir.exists()) {
            // A mkdirs failure is only logged; the returned directory may not exist and later
            // writes into it will fail.
            if (!dir.mkdirs()) {
                Timber.e("The directory does not exist and could not be created for path: %s", dir.getAbsolutePath());
            }
        }
        return dir;
    }

    public static File getNewFile(final Context context, final String accountUuid) {
        // Names from the current millisecond can collide if two files are created for the same
        // account within one millisecond.
        return new File(getBodyDirectory(context, accountUuid),
                String.format("%s.html", System.currentTimeMillis()));
    }

    public static File getNewFileForMailBody(final Context context, final String accountUuid, final String mailUuid) {
        return new File(getBodyDirectory(context, accountUuid),
                String.format("%s.html", mailUuid));
    }

    public Uri getUriFromString(String uriString) {
        Uri uri = null;
        if (!TextUtils.isEmpty(uriString)) {
            uri = Uri.parse(uriString);
            // Only absolute file URIs are accepted; content, http and relative URIs come back as
            // null, as does an empty string.
            if (uri != null && !uri.toString().startsWith("file:///")) {
                uri = null;
            }
        }
        return uri;
    }

    public static File getFileFromFileUri(Uri fileUri) {
        return new File(fileUri.getPath());
    }

    public String readLine(Uri fileUri) {
        File file = getFileFromFileUri(fileUri);

        String fileContent = null;

        // Reads just the first line as UTF-8; an empty or missing file yields null instead of
        // throwing.
        try (Scanner sc = new Scanner(file, "UTF-8")) {
            // nextLine() reads text up to the first line break.
            // This method will throw an exception if file is empty!
            fileContent = sc.nextLine();
        } catch (IOException | NoSuchElementException e) {
            Timber.i(e, "Could not load file with body");
        }

        return fileContent;
    }
}
