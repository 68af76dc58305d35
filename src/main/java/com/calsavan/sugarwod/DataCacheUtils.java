/*
 * Persists Java-serialized objects as files named by a key inside the app's cache directory and
 * reads them back. saveData writes on an AsyncTask, while getData reads on the calling thread. A
 * read issued right after a save can therefore still see the old file, or none. Passing null to
 * saveData deletes the key's file instead of writing it. clearDiskCache removes the whole cache
 * directory through the recursive deleteFile helper, so every key saved here is lost.
 */
package com.calsavan.sugarwod;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataCacheUtils {
    /**
     * Used only to reach getCacheDir and kept for the object's whole lifetime.
     */
    private Context context;
    public static final String TAG = "DataCacheUtils";

    public DataCacheUtils(Context context) {
        this.context = context;
    }

    //Method to save the object
    public void saveData(final String key, final Serializable data) {

        //Call to run the code in background for preventing UI-Block
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The key is used directly as the file name, so saving under the same key
                    // overwrites the earlier value.
                    File file = new File(context.getCacheDir(), key);

                    //If there is no data, remove the file
                    if (data == null) {
                        file.delete();
                        return null;
                    }

                    // Write to disk with buffering
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    try {
                        ObjectOutputStream output = new ObjectOutputStream(new BufferedOutputStream(fileOutput));
                        output.writeObject(data);
                        output.flush();
                        // Closing the object stream also flushes its buffer, and the finally below
                        // still closes the raw file stream if writeObject threw.
                        output.close();
                    } finally {
                        fileOutput.close();
                    }
                } catch (IOException e) {
                    // Write failures are only printed; the task still returns "Executed" and the
                    // caller is never told.
                    e.printStackTrace();
                }
                return "Executed";
            }
        }.execute();
    }

    //Method to read the object
    public Object getData(String key) {

        try {
            File file = new File(context.getCacheDir(), key);

            //If there is no cached file
            if (!file.exists()) {
                return null;
            }

            FileInputStream fileInput = new FileInputStream(file);
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInput);
                ObjectInputStream inputStream = new ObjectInputStream(bufferedInputStream);

                // Returns whatever object was stored, so callers must cast it; a
                // ClassNotFoundException or IOException while reading is printed and turned into a
                // null result.
                Object data = inputStream.readObject();
                inputStream.close();

                return data;
            } finally {
                fileInput.close();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * purges cache
     */
    public void clearDiskCache() {
        try {
            File file = context.getCacheDir();
            if (file != null && file.isDirectory()) {
                deleteFile(file);
            }
        } catch (Exception e) {
            Log.d(TAG, "empty cache failed", e);
        }
    }

    /**
     * Deletes depth-first, removing each child before its parent, and the first child that cannot
     * be deleted stops the walk and returns false. A plain file is simply deleted.
     */
    public static boolean deleteFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
