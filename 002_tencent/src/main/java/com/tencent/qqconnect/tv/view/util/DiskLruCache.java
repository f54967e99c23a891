/*
 * Keeps no in-memory index: every operation works directly on the folder's files, with file names
 * locating entries and last-modified times serving as the recency order. open checks a version
 * file that records appVersion and valueCount. get touches and opens every value file of a key. An
 * Editor's commit renames its temporary files into place and then runs trimToSize, which flush
 * also runs. The public cache methods and commit lock on the cache instance, while
 * Editor.newOutputStream and abort take no lock.
 */
package com.tencent.qqconnect.tv.view.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded file cache in one folder. Each key has valueCount files "key.0".."key.N-1";
 * an edit writes "key.i.tmp" files that commit() renames over the old ones and abort() drops.
 * The files last used (read or written) are removed first when the folder grows beyond
 * maxSize. A cache opened with another appVersion starts empty.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "cache.version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // For appVersion 3 and valueCount 2 the stored text is "3 2". A missing file, for which
        // readSmall returns null, or any other content clears the folder, so changing either
        // number drops every entry.
        String version = appVersion + " " + valueCount;
        if (!version.equals(readSmall(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    // The sweep removes the old version file and any leftover .tmp files along
                    // with the entries.
                    f.delete();
                }
            }
            FileOutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    private static String readSmall(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // Reads the whole file into one array; the int cast suits only small files such as the
            // version file.
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return new String(data, "UTF-8");
        } finally {
            raf.close();
        }
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    /**
     * The committed entry, or null when the key has none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        // All value files of the key get the same timestamp.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            File f = cleanFile(key, i);
            // A key counts as present only if all valueCount clean files exist; at the first gap,
            // the streams already opened are closed and null is returned.
            if (!f.isFile()) {
                for (int j = 0; j < i; j++) {
                    MyUtils.close(ins[j]);
                }
                return null;
            }
            // Updating the modification time marks the entry as recently used, so trimToSize
            // removes it later.
            f.setLastModified(now);
            try {
                ins[i] = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                for (int j = 0; j < i; j++) {
                    MyUtils.close(ins[j]);
                }
                return null;
            }
        }
        // Snapshot has no close method, so closing each stream is up to the caller.
        return new Snapshot(ins);
    }

    /**
     * An editor for the key.
     */
    public synchronized Editor edit(String key) throws IOException {
        // No file is created here; a .tmp file appears only when newOutputStream is called for its
        // index.
        return new Editor(key);
    }

    /**
     * Removes the least recently used entries until the folder fits maxSize.
     */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            // Only committed value files count toward the size; the version file and in-progress
            // .tmp files are left out.
            if (!f.getName().equals(VERSION_FILE) && !f.getName().endsWith(".tmp")) {
                size += f.length();
            }
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest first. The long difference is mapped to -1, 0 or 1 because casting it to
                // int could overflow.
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d == 0 ? 0 : 1);
            }
        });
        // With maxSize 100 and files of 60 (oldest), 50 and 30, the total is 140; deleting the 60
        // leaves 80, and the loop stops. Files go one at a time, so an entry can lose only some of
        // its values, after which get treats it as absent.
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            if (f.getName().equals(VERSION_FILE) || f.getName().endsWith(".tmp")) {
                continue;
            }
            size -= f.length();
            f.delete();
        }
    }

    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Each call creates or truncates the temporary file for that index.
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                // Every index needs a .tmp file before anything is renamed; otherwise all of the
                // key's temporary files are deleted and the old entry stays untouched.
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    if (!dirty.isFile()) {
                        abort();
                        throw new IOException("no value " + i + " for " + key);
                    }
                }
                for (int i = 0; i < valueCount; i++) {
                    File clean = cleanFile(key, i);
                    // The old value is deleted before the rename; a rename failure part way
                    // through leaves the earlier indexes already replaced.
                    clean.delete();
                    if (!dirtyFile(key, i).renameTo(clean)) {
                        throw new IOException("cannot commit " + clean);
                    }
                    // Marks the new values as the most recently used.
                    clean.setLastModified(System.currentTimeMillis());
                }
                // Trimming right after the commit can evict other entries, and it evicts the new
                // entry too if that entry alone exceeds maxSize.
                trimToSize();
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                // Deletes whatever temporary files exist; missing ones make delete return false
                // and are skipped.
                dirtyFile(key, i).delete();
            }
        }
    }
}
