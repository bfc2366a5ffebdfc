package de.lorvenix.gba.cache;

import android.net.Uri;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Speichert Dateien in einem Cache
 */
public class Cache {

    /**
     * Paper book name; every key in it is a URI's last path segment, so two URIs ending in the
     * same segment share one entry.
     */
    static String NAME = "offline-cache";


    /**
     * prüft ob die Datei schon im cache ist.
     * Wenn die Datei nicht mehr existiert, wird der Cache-Eintrag gelöscht.
     *
     * @param uri Url welches gecachet werden soll
     * @return true, wenn in Cache, ansonsten false
     */
    public static boolean isCached(Uri uri) {
        // A URI without path segments is never treated as cached.
        String path = uri.getLastPathSegment();
        if (path == null) {
            return false;
        }
        Book book = Paper.book(NAME);
        if (book.exist(path)) {
            String cachedFile = book.read(path);
            File file = new File(cachedFile);
            if (file.exists()) {
                return true;
            }
            // file not exists anymore, remove from cache
            Paper.book(NAME).delete(path);
        }
        return false;
    }

    /**
     * Call only after isCached returned true; with no entry there is no filename to build a File
     * from.
     */
    public static File getCachedFile(Uri uri) {
        String path = uri.getLastPathSegment();
        String filename = Paper.book(NAME).read(path);
        return new File(filename);
    }

    public static void put(Uri uri, String filename) {
        String path = uri.getLastPathSegment();
        Paper.book(NAME).write(path, filename);
    }

    /**
     * loescht die uri aus dem cache
     *
     * @param uri
     */
    public static void delete(Uri uri) {
        // delete file
        File file = getCachedFile(uri);
        FileUtils.deleteQuietly(file);
        // delete cache entry
        String path = uri.getLastPathSegment();
        Paper.book(NAME).delete(path);
    }

    /**
     * Drops every cache entry; the downloaded files themselves stay on disk.
     */
    public static void clear() {
        Paper.book(NAME).destroy();
    }

}
