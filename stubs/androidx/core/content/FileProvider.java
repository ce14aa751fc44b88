/*
 * Stand-in for AndroidX's FileProvider: a content provider that serves the app's files from the
 * roots named in its paths xml (meta-data android.support.FILE_PROVIDER_PATHS, <files-path> and
 * <cache-path>) under content://<authority>/<name>/<path relative to the root>. b gives that
 * uri for a file.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves and names files under the roots from the provider's paths xml. Unlike AndroidX, only
 * files-path and cache-path tags count, the xml is parsed again on every call, and the AndroidX
 * checks in attachInfo (not exported, grants uri permissions) are not made.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** The content uri of a file that lies under one of the roots of the provider. */
    public static Uri b(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            // Takes the first root, in map order, whose path is a prefix of the file's path.
            // AndroidX takes the longest matching root, so nested roots can give a different uri
            // here.
            if (path.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /** The roots of the provider with this authority, by name, as canonical files. */
    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null)
            throw new IllegalArgumentException("No paths configured for authority " + authority);
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser parser = context.getResources()
                .getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS))) {
            int type;
            while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type != XmlResourceParser.START_TAG)
                    continue;
                File base;
                if ("files-path".equals(parser.getName()))
                    base = context.getFilesDir();
                else if ("cache-path".equals(parser.getName()))
                    base = context.getCacheDir();
                else
                    continue;
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                roots.put(name, new File(base, path == null ? "" : path).getCanonicalFile());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    /** The file a content uri of this provider names; it must lie under the root named first. */
    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null)
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        File file;
        try {
            file = new File(root, TextUtils.join("/", segments.subList(1, segments.size()))).getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException("Failed to resolve canonical path for " + uri);
        }
        if (!file.getPath().startsWith(root.getPath() + File.separator))
            throw new FileNotFoundException("Resolved path jumped beyond configured root");
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // An unknown root or a path outside its root gives null here. AndroidX throws
            // IllegalArgumentException or SecurityException for those cases, and openFile here
            // throws FileNotFoundException for them.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
            if (mime != null)
                return mime;
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }
}
