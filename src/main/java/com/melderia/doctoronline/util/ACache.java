/*
 * Stores Java-serialized objects as one file per key in an ACache folder under the app cache
 * directory; reads return null for a missing or unreadable entry.
 */
package com.melderia.doctoronline.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 描述：简单的文件缓存，每个 key 一个文件，存放在应用缓存目录的 ACache 下
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        // mkdirs runs on every get and leaves an existing directory as it is.
        File dir = new File(ctx.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /** 保存可序列化对象 */
    public void put(String key, Serializable value) {
        // The key is used directly as the file name, and a second put with the same key overwrites
        // the earlier value.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that nothing was stored.
            e.printStackTrace();
        }
    }

    /** 读取对象，没有缓存时返回 null */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns the object as written; the caller must cast it to the expected type.
            return in.readObject();
        } catch (Exception e) {
            // A corrupt file or a changed class reads back as null, the same result as a missing
            // key.
            e.printStackTrace();
            return null;
        }
    }
}
