// Stand-in for MMKV (com.tencent.mmkv.MMKV; its native library cannot load on the JVM): a key-value store kept
// in a file under the app's files dir, written on every change. Parcelables are kept as marshalled Parcels.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class MMKV {
    private static MMKV defaultInstance;

    private File file;
    private final HashMap<String, Serializable> values;

    private MMKV(File file, HashMap<String, Serializable> values) {
        this.file = file;
        this.values = values;
    }

    /**
     * Opens the store of this app; returns its directory. As with the real library, the default
     * instance is one object per process: a later call points it at the given app's file.
     */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        File file = new File(dir, "mmkv.default");
        if (defaultInstance == null) {
            defaultInstance = new MMKV(file, load(file));
        } else {
            synchronized (defaultInstance) {
                defaultInstance.file = file;
                defaultInstance.values.clear();
                defaultInstance.values.putAll(load(file));
            }
        }
        return dir.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        if (defaultInstance == null) throw new IllegalStateException("MMKV.initialize(context) has not been called");
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Serializable> load(File file) {
        if (!file.exists()) return new HashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Serializable>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private synchronized boolean put(String key, Serializable value) {
        if (value == null) values.remove(key); else values.put(key, value);
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        // Unlike MMKV, which keeps values in a memory-mapped file in its own binary format, this
        // stub writes the whole map with Java serialization to a temp file and renames it over the
        // store on each change. If that write fails, false is returned, but the change stays in
        // memory.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(values);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    /** A null value removes the key. */
    public boolean encode(String key, Parcelable value) {
        if (value == null) return put(key, null);
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    /** Rebuilds the value through the class's CREATOR; null when the key holds none. */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        Object v = get(key);
        if (!(v instanceof byte[])) return null;
        byte[] bytes = (byte[]) v;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(tClass + " has no public CREATOR", e);
        } finally {
            parcel.recycle();
        }
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }
}
