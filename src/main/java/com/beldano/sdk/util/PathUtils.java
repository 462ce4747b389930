/*
 * Turns a file or content Uri into a local filesystem path. A file Uri returns its path directly.
 * A content Uri first tries the MediaStore DATA column; if that yields no existing file, the
 * content is copied into the app cache and the copy's path is returned. Any other scheme falls
 * back to uri.getPath().
 */
package com.beldano.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选择器返回的 Uri 转成本地文件路径
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        // Returns null for null input. Callers must also handle null when both the lookup and the
        // copy fail.
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = queryData(context, uri, null, null);
            return path != null ? path : copyToCache(context, uri);
        }
        return uri.getPath();
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // The DATA column can name a file that no longer exists or cannot be reached,
                    // so a path is accepted only after an existence check.
                    if (path != null && new File(path).exists()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // Provider errors are logged and treated as "no path", which sends getPath on to
            // copyToCache.
            LogTool.e(e);
        }
        return null;
    }

    /**
     * 取不到真实路径时（分区存储等），把内容拷贝到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        // This fallback name, "file_" plus the current milliseconds, is used when the provider
        // gives no display name.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    // getName strips any directory part of the display name, so the copy always
                    // lands directly in the cache directory.
                    name = new File(cursor.getString(index)).getName();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // An existing cache file with the same name is overwritten, so two Uris with the same
        // display name share one copy path.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, and that case yields no path.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }
}
