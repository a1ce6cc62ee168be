/*
 * Stores each analytics entity as its own file in a "pyze" folder under the app's files directory,
 * and later uploads those files to the server. The file name carries the entity's name, timestamp
 * and sequence joined by "---", and the file body is the data. saveEntity trims old files and then
 * writes. startSync lists and trims the files on a background task, then uploadFiles loads and
 * posts them one at a time, oldest first, deleting each file the server accepts. The static
 * syncInProgress flag is set by startSync and cleared on every path that ends a sync.
 * readEntryByPrefix reads one matching file as JSON and deletes it.
 */
package com.valravik.android.db;

import android.content.Context;
import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PyzeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances only hold one entity's fields; the storage and sync logic is in the static methods.
 */
public class PyzeStorageEntity {

    /**
     * Maximum number of entity files kept on disk.
     */
    private static int maxStoredFiles = 1000;

    /**
     * Becomes the file-name prefix before the first "---", so a name containing "---" would shift
     * the parts entityFromFile reads back.
     */
    private String name;
    /**
     * Written to disk as the file body; uploadFiles parses it as a JSON object, so it must hold
     * one for the entity to be sent.
     */
    private String data;
    private int sequence;
    private long timestamp;


    /**
     * FileListLoadTask calls onFilesLoaded and EntityLoadTask calls onEntityLoaded, both from
     * onPostExecute on the main thread; each caller implements only the one it needs.
     */
    public interface SyncListener {
        void onFilesLoaded(ArrayList<File> files);

        void onEntityLoaded(PyzeStorageEntity entity);
    }

    /**
     * While true, startSync only logs; it is cleared when the list is empty, the network is down,
     * the server reports an error, an entity fails to load, or a read fails.
     */
    private static boolean syncInProgress =  false;

    /**
     * Returns an empty JSONObject when no file matches or the content is not valid JSON. When
     * several files match, the others stay for later calls, and because listFiles gives no fixed
     * order, which one is read first is not defined.
     */
    public static JSONObject readEntryByPrefix(Context context, final String prefix) {
        JSONObject jsonObject = new JSONObject();
        FilenameFilter filenameFilter = new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                if (fileName.startsWith(prefix)) {
                    return true;
                }
                return false;
            }
        };

        // listFiles returns null on an I/O error, which the check below treats like an empty
        // folder.
        File[] files = PyzeStorageEntity.getStorageDir(context).listFiles(filenameFilter);

        if (files != null && files.length > 0) {
            // first, read only first file
            String fileContents = readFileContents(files[0]);
            try {
                jsonObject = new JSONObject(fileContents);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // delete the file after data extraction
                files[0].delete();
            }
        }

        return jsonObject;
    }

    /**
     * Appends '\n' after every line, so a file holding "a\nb" with no final newline comes back as
     * "a\nb\n". If opening or reading fails, it returns whatever text was read so far, possibly
     * empty.
     */
    public static String readFileContents(File file) {
        StringBuilder text = new StringBuilder();
        try {
            // 4098 is the reader's buffer size in chars.
            BufferedReader br = new BufferedReader(new FileReader(file), 4098);
            try {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } finally {
                // Closing in finally releases the reader even when readLine throws; an exception
                // from close goes to the catch blocks below.
                br.close();
            }
        }
        catch (FileNotFoundException fne) {
            syncInProgress = false;
            ThrowableExtension.printStackTrace(fne);
        }
        catch (IOException e) {
            syncInProgress = false;
            ThrowableExtension.printStackTrace(e);
        }

        return text.toString();
    }

    /**
     * Trimming runs before the write, so with 1000 entity files already present the folder holds
     * 1001 right after the save; the next trim brings it back to 1000.
     */
    public static void saveEntity(Context context, PyzeStorageEntity storageEntity) {
        File[] entityArray = getStorageDir(context).listFiles();
        if (entityArray != null && entityArray.length > 0) {
            PyzeLog.debug("Total files on disk -- " + entityArray.length);
            trimOldFiles(entityArray, maxStoredFiles);
        }

        // An entity with the same name, timestamp and sequence as a stored one maps to the same
        // file, which FileOutputStream truncates and overwrites.
        File newFile = new File(getStorageDir(context), buildFileName(storageEntity));
        try {
            if (newFile.createNewFile() || true) {
                FileOutputStream outputStream = new FileOutputStream(newFile);
                try {
                    // getBytes uses the platform default charset.
                    outputStream.write(storageEntity.getData().getBytes());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                PyzeLog.debug("file saved - " + newFile.getName() + " with data " + storageEntity.getData().toString());
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Example: name "t", timestamp 1500, sequence 3 gives "t---1500---3", which entityFromFile
     * splits back into those three values.
     */
    private static String buildFileName(PyzeStorageEntity entity) {
        String name = entity.getName() +
                "---" +  // 3 dashes are added after the actual entity name prefix
                entity.getTimestamp() +
                "---" +
                entity.getSequence();

        return name;
    }

    /**
     * Expects the three-part layout buildFileName writes, with numeric second and third parts.
     * Returns null only when the name has no separator at all.
     */
    private static PyzeStorageEntity entityFromFile(File file) {
        PyzeStorageEntity entity = new PyzeStorageEntity();
        if (file.getName().contains("---")) {
            String[] nameParts = file.getName().split("---");
            entity.setName(nameParts[0]);
            entity.setData(readFileContents(file));
            entity.setTimestamp(Long.parseLong(nameParts[1]));
            entity.setSequence(Integer.parseInt(nameParts[2]));
        }
        else {
            // Ignore the file if there is any issue with file name
            return null;
        }
        return entity;
    }

    /**
     * Fields start unset; saveEntity callers fill them through the setters, and entityFromFile
     * fills them from the file.
     */
    public PyzeStorageEntity() {
        // default constructor
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Keeps only files whose names hold the separator. They are sorted by the timestamp text, and
     * the head of that order is deleted until maxFiles remain.
     */
    private static ArrayList<File> trimOldFiles(final File[] files, final int maxFiles) {
        // Files without the separator are neither counted nor deleted and are left out of the
        // returned list.
        final ArrayList<File> filesList = new ArrayList<>();
        for (int i=0; i<files.length; i++) {
            if (files[i].getName().contains("---")) {
                filesList.add(files[i]);
            }
        }

        if (!filesList.isEmpty()) {
            // Sort files by the timestamp part of their names
            Collections.sort(filesList, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    String[] parts1 = file1.getName().split("---");
                    String[] parts2 = file2.getName().split("---");

                    // A name such as "x---" splits into one part, because split drops trailing
                    // empty strings, so it sorts ahead of timestamped files and is deleted first.
                    if (parts1.length < 2) {
                        return -1;
                    }
                    if (parts2.length < 2) {
                        return 1;
                    }

                    return parts1[1].compareToIgnoreCase(parts2[1]);
                }

            });

            // Deletion takes from the start of the ascending sort, so the oldest timestamps are
            // dropped first. For example, 1003 files with max 1000 lose the three earliest.
            while (filesList.size() > maxFiles) {
                // The delete result is not checked; the entry is removed from the list anyway, so
                // the loop always ends.
                filesList.get(0).delete();
                filesList.remove(0);
            }
        }
        // Ascending by timestamp text, which becomes the upload order in uploadFiles.
        return filesList;
    }

    /**
     * Reads and parses one file off the main thread and hands the entity to the listener on the
     * main thread.
     */
    private static class EntityLoadTask extends AsyncTask<Void, Integer, PyzeStorageEntity> {
        private SyncListener listener;
        private File file;

        public EntityLoadTask(SyncListener listener, File file) {
            this.listener = listener;
            this.file = file;
        }

        @Override
        protected PyzeStorageEntity doInBackground(Void... voids) {
            return loadEntity(voids);
        }

        @Override
        protected void onPostExecute(PyzeStorageEntity result) {
            // A null result from a malformed name clears the sync flag and skips the listener, so
            // the upload chain stops there and the remaining files wait for the next startSync.
            deliverEntity(result);
        }

        protected PyzeStorageEntity loadEntity(Void... params) {
            return PyzeStorageEntity.entityFromFile(file);
        }

        protected void deliverEntity(PyzeStorageEntity result) {
            super.onPostExecute(result);

            if (result != null && listener != null) {
                listener.onEntityLoaded(result);
            }
            else {
                syncInProgress = false;
            }
        }
    }

    /**
     * Every read and write path goes through here, so the folder is created on first use; the
     * result of mkdirs is not checked.
     */
    public static File getStorageDir(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "pyze");
        if (!folder.exists()) {
            folder.mkdirs();
            PyzeLog.debug("Pyze folder created: " + folder.getAbsolutePath());
        }
        return folder;
    }

    /**
     * The Context is passed as the execute argument, and loadPendingFiles reads it from params[0].
     */
    private static class FileListLoadTask extends AsyncTask<Context, Integer, ArrayList<File>> {
        private SyncListener listener;

        public FileListLoadTask(SyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<File> doInBackground(Context... params) {
            return loadPendingFiles(params);
        }

        @Override
        protected void onPostExecute(ArrayList<File> result) {
            deliverFiles(result);
        }

        protected ArrayList<File> loadPendingFiles(Context... params) {
            File[] entityArray = PyzeStorageEntity.getStorageDir(params[0]).listFiles();
            ArrayList<File> entityList = new ArrayList<>();
            if (entityArray != null && entityArray.length > 0) {
                // Trimming here means at most maxStoredFiles files are handed to the upload chain.
                entityList = PyzeStorageEntity.trimOldFiles(entityArray, maxStoredFiles);
            }
            else {
                PyzeLog.debug("No files to sync: all data is synced to server");
            }
            return entityList;
        }

        protected void deliverFiles(ArrayList<File> result) {
            super.onPostExecute(result);

            // An empty list ends the sync here, so uploadFiles is never reached.
            if (result != null && result.size() > 0 && listener != null) {
                listener.onFilesLoaded(result);
            }
            else {
                syncInProgress = false;
            }
        }
    }

    /**
     * The flag is set before the task starts, so a second call made before the first sync finishes
     * only logs.
     */
    public static void startSync(final Context context) {

        if (!syncInProgress) {
            PyzeLog.debug("Sync started");
            syncInProgress = true;
            SyncListener listener = new SyncListener() {
                @Override
                public void onFilesLoaded(ArrayList<File> files) {
                    // Runs on the main thread and starts the one-file-at-a-time upload chain.
                    uploadFiles(context, files);
                }

                @Override
                public void onEntityLoaded(PyzeStorageEntity entity) {
                    // nothing to do
                }
            };

            FileListLoadTask fileListLoadTask = new FileListLoadTask(listener);
            fileListLoadTask.execute(context);
        }
        else {
            PyzeLog.debug("Sync is in progress");
        }
    }

    /**
     * Uploads one file at a time and recurses from the post callback until the list is empty; the
     * sync flag is cleared only at the end, on no network, or on a server error.
     */
    private static void uploadFiles(final Context context, final ArrayList<File> files) {
        // check for existence of network connectivity
        if (DeviceUtils.isNetworkAvailable(context)) {
            if (files != null && files.size() > 0) {
                // Always the head of the list, which the trim sort made the oldest timestamp.
                final File file = files.get(0);

                EntityLoadTask entityLoadTask = new EntityLoadTask(new SyncListener() {
                    @Override
                    public void onEntityLoaded(final PyzeStorageEntity entity) {
                        try {
                            // Sends the entity name together with its data parsed as a JSONObject;
                            // the parse can throw before any request is made.
                            PyzePost.post(context,
                                    entity.getName(),
                                    new JSONObject(entity.getData()),
                                    new PyzePost.PostCallback() {
                                        @Override
                                        public void onResponse(PyzeResponse pyzeResponse) {
                                            if (pyzeResponse != null && !pyzeResponse.hasError()) {
                                                file.delete();
                                                // The file is deleted only on success; one that is not
                                                // valid JSON is skipped and kept.
                                                // On failure the sync ends and the file is tried
                                                // again on the next sync.
                                                files.remove(file);

                                                // After an entity named "t" is accepted, the current
                                                // time and the installed flag are stored in the
                                                // shared preferences.
                                                if (entity.getName().equals("t")) {
                                                    PyzeCore.getPrefs(context).edit()
                                                            .putLong("t-msSince1970", System.currentTimeMillis())
                                                            .commit();

                                                    PyzeCore.getPrefs(context).edit()
                                                            .putBoolean("installed", true)
                                                            .commit();
                                                }
                                            } else {
                                                PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                                                syncInProgress = false;
                                                return;
                                            }
                                            // Recurses with the shortened list; each step runs its
                                            // own background load, so the main thread is not held
                                            // between uploads.
                                            uploadFiles(context, files);
                                        }
                                    },
                                    true);

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            PyzeLog.debug("In saveDataOnServer() method: JSON EXCEPTION");
                            files.remove(file);
                            // The chain goes on with the next file even though this one stays on
                            // disk.
                            uploadFiles(context, files);
                        }
                    }

                    @Override
                    public void onFilesLoaded(ArrayList<File> files) {
                        // nothing to do here
                    }
                }, file);
                entityLoadTask.execute();
            }
            else {
                syncInProgress = false;
                PyzeLog.debug("In saveDataOnServer() method: Sync completed.");
            }
        } else {
            syncInProgress = false;
            PyzeLog.debug("In saveDataOnServer() method: No network");
        }
    }

}
