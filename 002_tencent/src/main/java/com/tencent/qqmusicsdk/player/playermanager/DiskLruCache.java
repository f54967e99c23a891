/*
 * Keeps a bounded set of multi-file entries in one directory. An access-ordered map of key to
 * total byte length tracks them in memory, along with a running size. open rebuilds that map from
 * the files present and then trims it. edit writes values to temporary files, which Editor.commit
 * renames into place under the lock before trimming again. get opens every value file of an entry
 * at once into a Snapshot, which the caller must close. Map and size changes happen only in
 * synchronized methods, or in open before the cache is returned; after delete, isCached, get, edit
 * and commit throw IllegalStateException.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import com.tencent.qqmusicsdk.utils.storage.QFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache of entries in a directory: entry "key" with valueCount values is stored as
 * the files "key.0" .. "key.(n-1)". The least recently used entries are dropped once the total
 * size passes maxSize. Entries found in the directory are taken up on open, oldest first.
 */
public final class DiskLruCache {

    private final File mDirectory;
    /**
     * Number of files per entry: a complete entry has one file for each index from 0 to
     * mValueCount-1.
     */
    private final int mValueCount;
    /**
     * Byte limit enforced by trimToSize; open rejects zero or negative values.
     */
    private final long mMaxSize;
    /**
     * Sum of the lengths stored in mEntries, kept in step by readEntries, commit and remove.
     */
    private long mSize = 0;
    private boolean mClosed = false;
    /**
     * The third argument true makes iteration run from least to most recently used. mEntries.get
     * moves a key to the end, while containsKey does not. Each value is the summed length of the
     * entry's files.
     */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(0, 0.75f, true);

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        mDirectory = directory;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /**
     * Loads entries and trims straight away, so a directory already holding more than maxSize
     * bytes is cut down before the cache is handed out.
     */
    public static DiskLruCache open(QFile directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        File dir = directory.getFile();
        // isDirectory is tested first because mkdirs returns false for a directory that already
        // exists; only a missing directory that cannot be made fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        DiskLruCache cache = new DiskLruCache(dir, valueCount, maxSize);
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    /**
     * Files are sorted by modification time, so the oldest are inserted first and become the first
     * candidates for eviction.
     */
    private void readEntries() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            // Only the index-0 file names an entry; other files are skipped, and leftover .tmp
            // files that no commit renamed are deleted. Example with valueCount 2: "song.0" gives
            // key "song", "song.1" is skipped here, and "song.0.tmp" is deleted.
            if (!name.endsWith(".0")) {
                if (name.endsWith(".tmp")) {
                    file.delete();
                }
                continue;
            }
            String key = name.substring(0, name.length() - 2);
            long length = 0;
            boolean complete = true;
            // An entry counts only if all its value files exist, and its size is their summed
            // length: song.0 of 300 bytes plus song.1 of 20 bytes gives 320. An incomplete entry
            // stays out of the index, but its files are left on disk.
            for (int i = 0; i < mValueCount; i++) {
                File value = valueFile(key, i);
                if (!value.isFile()) {
                    complete = false;
                    break;
                }
                length += value.length();
            }
            if (complete) {
                mEntries.put(key, length);
                mSize += length;
            }
        }
    }

    private File valueFile(String key, int index) {
        return new File(mDirectory, key + "." + index);
    }

    private void checkNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public synchronized boolean isCached(String key) throws IOException {
        checkNotClosed();
        return mEntries.containsKey(key);
    }

    /**
     * The map lookup also marks the key most recently used, so reading an entry shields it from
     * eviction. If any value file is missing, the streams already opened are closed, the entry is
     * dropped from index and disk, and null is returned, as for an absent key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        if (mEntries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[mValueCount];
        try {
            for (int i = 0; i < mValueCount; i++) {
                ins[i] = new FileInputStream(valueFile(key, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            remove(key);
            return null;
        }
        return new Snapshot(ins);
    }

    /**
     * Only the later commit takes the cache lock; writing through the Editor's temporary files
     * does not.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(key);
    }

    /**
     * Deletes every value file by index whether or not the key was indexed. commit relies on this
     * to clear the target names before renaming onto them.
     */
    private synchronized void remove(String key) {
        Long length = mEntries.remove(key);
        if (length != null) {
            mSize -= length;
        }
        for (int i = 0; i < mValueCount; i++) {
            valueFile(key, i).delete();
        }
    }

    /**
     * The old entry is removed first, so its size leaves mSize before the new lengths are added.
     * The new entry then sits at the most recently used end. trimToSize evicts it only if it alone
     * exceeds maxSize, after every other entry has gone.
     */
    private synchronized void commit(String key, File[] tmpFiles) throws IOException {
        checkNotClosed();
        remove(key);
        long length = 0;
        for (int i = 0; i < mValueCount; i++) {
            File value = valueFile(key, i);
            if (!tmpFiles[i].renameTo(value)) {
                throw new IOException("cannot write " + value);
            }
            length += value.length();
        }
        mEntries.put(key, length);
        mSize += length;
        trimToSize();
    }

    /**
     * Runs only from open and the synchronized commit. Keys are collected first and removed after
     * the loop, because removing during iteration would break the iterator. Example: maxSize 100
     * with a=60 then b=50 gives size 110. a is picked, size falls to 50, the loop stops, and only
     * a is removed.
     */
    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        ArrayList<String> evicted = new ArrayList<String>();
        long size = mSize;
        while (size > mMaxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            evicted.add(eldest.getKey());
            size -= eldest.getValue();
        }
        for (String key : evicted) {
            remove(key);
        }
    }

    /**
     * Closes the cache and deletes all its files.
     */
    public synchronized void delete() throws IOException {
        // The cache is marked closed and its index emptied before any file is touched, so it stays
        // unusable even if a deletion below throws.
        mClosed = true;
        mEntries.clear();
        mSize = 0;
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Stops at the first file that cannot be removed, leaving the remaining files in
                // place.
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
    }

    /**
     * Writes a new version of one entry into key.i.tmp files beside the cache files. get sees
     * nothing until commit renames them.
     */
    public final class Editor {
        private final String mKey;
        private final File[] mTmpFiles;

        private Editor(String key) {
            mKey = key;
            mTmpFiles = new File[mValueCount];
            for (int i = 0; i < mValueCount; i++) {
                mTmpFiles[i] = new File(mDirectory, key + "." + i + ".tmp");
            }
        }

        /**
         * Each call opens the temp file for that index afresh, truncating earlier writes. The
         * caller owns the returned stream and must close it.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(mTmpFiles[index]);
        }

        /**
         * Creates empty temp files for indexes never written, so every value file exists after the
         * rename and readEntries later counts the entry as complete.
         */
        public void commit() throws IOException {
            for (File tmp : mTmpFiles) {
                if (!tmp.exists() && !tmp.createNewFile()) {
                    throw new IOException("cannot create " + tmp);
                }
            }
            DiskLruCache.this.commit(mKey, mTmpFiles);
        }
    }

    /**
     * Holds the streams that get opened, one per value index. The caller reads them and must call
     * close.
     */
    public final class Snapshot {
        private final InputStream[] mIns;

        private Snapshot(InputStream[] ins) {
            mIns = ins;
        }

        public InputStream getInputStream(int index) {
            return mIns[index];
        }

        /**
         * Failures are ignored per stream, so one bad stream does not leave the rest open.
         */
        public void close() {
            for (InputStream in : mIns) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }
}
