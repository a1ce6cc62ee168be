/*
 * Keeps in-app messages in one serialized list file and hands message metadata to callers. The
 * fetch tasks get messages from the server on a background thread, then pass them to
 * LoadMessagesTask. LoadMessagesTask merges new ones into the stored list, drops read messages
 * once the list is over 20, saves it, and replaces the static cache. Callbacks then filter the
 * merged list by read state. getMessageById looks only in that cache, so a load must have run
 * first. Marking as read and deleting each reread and rewrite the whole file on their own
 * background task.
 */
package com.valravik.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.DeviceUtils;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.ReadMessageList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A single instance is handed out through getInstance; the state it works with is the static cache
 * and the message file.
 */
public class PyzeInAppMessagesManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static PyzeInAppMessagesManager instance;
    /**
     * Set by each LoadMessagesTask run to the list it loaded, which is null when there was no file
     * and nothing was fetched, hence the null check in getMessageById.
     */
    private static List<Message> cachedMessages = new ArrayList<>();

    private PyzeInAppMessagesManager() {
        // Prevent instantiation
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static PyzeInAppMessagesManager getInstance() {
        if (instance == null) {
            instance = new PyzeInAppMessagesManager();
        }
        return instance;
    }

    // Async method to fetch unread messages
    public void fetchUnreadMessages(Context context, String appKey, String userId, String deviceId, MetadataCallback metadataCallback) {
        new FetchUnreadMessagesTask(context, appKey, userId, deviceId, metadataCallback).execute();
    }

    // Async method to fetch all messages
    public void fetchAllMessages(Context context, String appKey, String userId, String deviceId, MetadataCallback metadataCallback) {
        new FetchAllMessagesTask(context, appKey, userId, deviceId, metadataCallback).execute();
    }

    // Async method to get all read messages
    public void getReadMessages(final Context context, final MetadataCallback metadataCallback) {
        // Load all messages from file and filter those that are read
        new LoadMessagesTask(DeviceUtils.getInAppDataPath(context,"allmsgs"), new ReadMessagesCallback() {
            @Override
            public void onMessagesLoaded(ReadMessageList allMessages) {
                MetadataList readMetadata = new MetadataList();
                if (allMessages != null) {
                    for (Message msg : allMessages) {
                        if (msg.metadata.isRead) {
                            readMetadata.add(msg.metadata);
                        }
                    }
                }
                metadataCallback.onMetadata(readMetadata);
            }
        }).execute((ReadMessageList) null);
    }

    // Get a cached message by messageId and mark it as read
    public void getMessageById(final Context context, final String messageId, final MessageCallback messageCallback) {
        Message targetMessage = null;
        if (cachedMessages != null) {
            for (Message msg : cachedMessages) {
                if (TextUtils.equals(msg.metadata.mid, messageId)) {
                    targetMessage = msg;
                    break;
                }
            }
        }

        // The cache flag is set here and the stored file is updated in the background, so the
        // returned message reads as read.
        if (targetMessage != null && !targetMessage.metadata.isRead) {
            // Mark message as read asynchronously
            new MarkReadTask(DeviceUtils.getInAppDataPath(context,"allmsgs"), messageId).execute();
            targetMessage.metadata.isRead = true;
        }

        messageCallback.onMessage(targetMessage);
    }

    /**
     * Changes only the stored file; cachedMessages keeps the message until the next
     * LoadMessagesTask run replaces it.
     */
    public void deleteMessage(final Context context, final String messageId) {
        new MessageDeleteTask(context, messageId).execute();
    }

    // Opens a web page from an in-app message button; an address without a scheme gets http://
    public void openUrl(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Interface to return unread message count
    public interface CountCallback {
        void onCount(int count);
    }
    // Interface to return message metadata
    public interface MetadataCallback {
        void onMetadata(MetadataList metadataList);
    }

    // Interface to return a Message
    public interface MessageCallback {
        void onMessage(Message message);
    }

    // Interfaces to hold callback returns
    interface ReadMessagesCallback {
        abstract void onMessagesLoaded(ReadMessageList allMessages);
    }

    // Inner class to mark a message as read
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {
        private String filePath;
        private String messageId;

        MarkReadTask(String filePath, String messageId) {
            this.filePath = filePath;
            this.messageId = messageId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return markAsReadInBackground(voids);
        }

        protected Void markAsReadInBackground(Void... params) {
            File file = new File(filePath);
            try{
                ReadMessageList allMessages = null;

                // A missing or empty file leaves allMessages null, and nothing is written or sent.
                if (file.exists() && file.length() > 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    allMessages = new ReadMessageList((ReadMessageList)ois.readObject());
                    ois.close();
                }

                if (allMessages != null) {
                    Message targetMessage = null;
                    for (Message msg : allMessages) {
                        if (TextUtils.equals(msg.metadata.mid, messageId)) {
                            targetMessage = msg;
                            break;
                        }
                    }

                    if (targetMessage == null) {
                        // nothing to do
                    }
                    else {
                        // Removing and re-adding moves the message to the end of the list. Because
                        // the trim in LoadMessagesTask walks from the front, this read message is
                        // among the last read ones to be dropped.
                        allMessages.remove(targetMessage);
                        allMessages.add(targetMessage);

                        targetMessage.metadata.isRead = true;

                        // Writes the whole list back over the file.
                        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                        oos.writeObject(allMessages);
                        oos.close();

                        // Raise Displayed Event
                        InAppRequests.sendDisplayedEvent(targetMessage.metadata.mid, targetMessage.metadata.cid, "delivered");
                    }
                }
            }
            catch (IOException | ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }

            return null;
        }
    }

    /**
     * Also removes duplicate entries, because every entry whose id matches is dropped.
     */
    private class MessageDeleteTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String messageId;

        MessageDeleteTask(Context context, String messageId) {
            this.context = context;
            this.messageId = messageId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return deleteInBackground(voids);
        }

        protected Void deleteInBackground(Void... params) {
            // Runs before the file is touched, so it happens even when no file exists.
            InAppRequests.sendDeviceInfo(context, messageId);

            File file = new File(DeviceUtils.getInAppDataPath(context,"allmsgs"));
            try {
                if (file.exists() && file.length() > 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    ReadMessageList allMessages = new ReadMessageList((ReadMessageList)ois.readObject());
                    ois.close();

                    // Removal goes through the iterator, because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    Iterator<Message> iterator = allMessages.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(iterator.next().metadata.mid, messageId)) {
                            iterator.remove();
                        }
                    }

                    // The list is written back even when no entry matched.
                    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                    oos.writeObject(allMessages);
                    oos.close();
                }
            }
            catch (IOException | ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }

            return null;
        }
    }

    // Inner classes for AsyncTask
    private class CountUnreadTask extends AsyncTask<Void, Void, Message[]> {
        private Context context;
        private String appKey;
        private String userId;
        private String deviceId;
        private CountCallback callback;
        PyzeInAppMessagesManager outerManager;

        @Override
        protected Message[] doInBackground(Void... voids) {
            return fetchInBackground(voids);
        }

        @Override
        protected void onPostExecute(Message[] result) {
            deliverUnreadCount(result);
        }

        protected Message[] fetchInBackground(Void... params) {
            InAppRequests messageService = new InAppRequests();
            return messageService.fetchMessages(context, appKey, userId, deviceId);
        }

        protected void deliverUnreadCount(Message[] results) {
            super.onPostExecute(results);

            List<Message> allMessages;

            if (results != null) {
                allMessages = Arrays.asList(results);
            }
            else {
                allMessages = new ArrayList<>();
            }

            outerManager.new LoadMessagesTask(DeviceUtils.getInAppDataPath(context,"allmsgs"), new ReadMessagesCallback() {
                @Override
                public void onMessagesLoaded(ReadMessageList allMessages) {
                    int unreadCount = 0;
                    if (allMessages != null) {
                        for (Message msg : allMessages) {
                            if (!msg.metadata.isRead) {
                                unreadCount++;
                            }
                        }
                    }
                    callback.onCount(unreadCount);
                }
            }).execute(new ReadMessageList(allMessages));

        }
    }

    /**
     * Runs the server fetch in doInBackground, then the merge and filter through LoadMessagesTask
     * started from onPostExecute.
     */
    private class FetchUnreadMessagesTask extends AsyncTask<Void, Void, Message[]> {
        private Context context;
        private String appKey;
        private String userId;
        private String deviceId;
        private MetadataCallback callback;

        FetchUnreadMessagesTask(Context context, String appKey, String userId, String deviceId, MetadataCallback callback) {
            this.context = context;
            this.appKey = appKey;
            this.userId = userId;
            this.deviceId = deviceId;
            this.callback = callback;
        }

        @Override
        protected Message[] doInBackground(Void... voids) {
            return fetchInBackground(voids);
        }

        @Override
        protected void onPostExecute(Message[] result) {
            deliverUnread(result);
        }

        /**
         * The network request runs here, on the background thread.
         */
        protected Message[] fetchInBackground(Void... params) {
            InAppRequests messageService = new InAppRequests();
            return messageService.fetchMessages(context, appKey, userId, deviceId);
        }

        protected void deliverUnread(Message[] results) {
            super.onPostExecute(results);

            List<Message> allMessages;

            // A null result, such as from a failed fetch, becomes an empty list, so
            // LoadMessagesTask only reads the stored messages and the callback still fires.
            if (results != null) {
                allMessages = Arrays.asList(results);
            }
            else {
                allMessages = new ArrayList<>();
            }

            // Started from onPostExecute, so execute is called on the main thread as AsyncTask
            // requires.
            new LoadMessagesTask(DeviceUtils.getInAppDataPath(context,"allmsgs"), new ReadMessagesCallback() {
                @Override
                public void onMessagesLoaded(ReadMessageList allMessages) {
                    MetadataList unreadMetadata = new MetadataList();
                    if (allMessages != null) {
                        for (Message msg : allMessages) {
                            if (!msg.metadata.isRead) {
                                unreadMetadata.add(msg.metadata);
                            }
                        }
                    }
                    callback.onMetadata(unreadMetadata);
                }
            }).execute(new ReadMessageList(allMessages));
        }
    }

    /**
     * Same flow as FetchUnreadMessagesTask, but the callback gets the metadata of every stored
     * message.
     */
    private class FetchAllMessagesTask extends AsyncTask<Void, Void, Message[]> {
        private Context context;
        private String appKey;
        private String userId;
        private String deviceId;
        private MetadataCallback callback;

        FetchAllMessagesTask(Context context, String appKey, String userId, String deviceId, MetadataCallback callback) {
            this.context = context;
            this.appKey = appKey;
            this.userId = userId;
            this.deviceId = deviceId;
            this.callback = callback;
        }

        @Override
        protected Message[] doInBackground(Void... voids) {
            return fetchInBackground(voids);
        }

        @Override
        protected void onPostExecute(Message[] result) {
            deliverFetched(result);
        }

        protected Message[] fetchInBackground(Void... params) {
            InAppRequests messageService = new InAppRequests();
            return messageService.fetchMessages(context, appKey, userId, deviceId);
        }

        protected void deliverFetched(Message[] results) {
            super.onPostExecute(results);

            List<Message> allMessages;

            if (results != null) {
                allMessages = Arrays.asList(results);
            }
            else {
                allMessages = new ArrayList<>();
            }

            new LoadMessagesTask(DeviceUtils.getInAppDataPath(context,"allmsgs"), new ReadMessagesCallback() {
                @Override
                public void onMessagesLoaded(ReadMessageList allMessages) {
                    MetadataList allMetadata = new MetadataList();
                    if (allMessages != null) {
                        for (Message msg : allMessages) {
                            allMetadata.add(msg.metadata);
                        }
                    }
                    callback.onMetadata(allMetadata);
                }
            }).execute(new ReadMessageList(allMessages));
        }
    }

    /**
     * The single place that merges, trims and caches the stored list; every fetch and
     * getReadMessages ends here.
     */
    private class LoadMessagesTask extends AsyncTask<ReadMessageList, Void, ReadMessageList> {
        private String filePath;
        private ReadMessagesCallback callback;

        LoadMessagesTask(String filePath, ReadMessagesCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        protected ReadMessageList doInBackground(ReadMessageList... params) {
            return loadMessagesInBackground(params);
        }

        @Override
        protected void onPostExecute(ReadMessageList result) {
            deliverMessages(result);
        }

        /**
         * params[0] holds the freshly fetched messages, or null when there is nothing to merge.
         */
        protected ReadMessageList loadMessagesInBackground(ReadMessageList... params) {
            File file = new File(filePath);
            ReadMessageList allMessages = null;

            try {
                // A missing or empty file means no stored messages yet.
                if (file.exists() && file.length() > 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    allMessages = new ReadMessageList((ReadMessageList)ois.readObject());
                    ois.close();
                }

                // A null or empty batch skips the merge and its write.
                if (params[0] != null && !params[0].isEmpty()) {
                    if (allMessages == null) {
                        allMessages = new ReadMessageList(new ArrayList<Message>());
                    }
                    // New messages go to the front; messages already stored are skipped.
                    List<Message> newMessages = new ArrayList<>();
                    // Example: stored [A, B] and fetched [C, A] give newMessages [C], and the list
                    // becomes [C, A, B].
                    for (Message fetched : params[0]) {
                        boolean stored = false;
                        for (Message msg : allMessages) {
                            if (TextUtils.equals(msg.metadata.mid, fetched.metadata.mid)) {
                                stored = true;
                                break;
                            }
                        }
                        if (!stored) {
                            newMessages.add(fetched);
                        }
                    }
                    // Inserting at index 0 keeps the fetched order and puts the new messages ahead
                    // of the older ones.
                    allMessages.addAll(0, newMessages);

                    // Written after every non-empty batch, even when every fetched message was
                    // already stored.
                    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                    oos.writeObject(allMessages);
                    oos.close();
                }

                if (allMessages != null && allMessages.size() > 0) {
                    // Example: with 23 messages, the first three read ones met from the front are
                    // removed and the loop stops at 20. With only two read messages the list stays
                    // at 21, because unread messages are never dropped.
                    final int MAX_STORED_MESSAGES = 20;

                    if (allMessages.size() > MAX_STORED_MESSAGES) {
                        // Drop read messages until the list is small enough
                        Iterator<Message> iterator = allMessages.iterator();
                        while (iterator.hasNext()) {
                            Message msg = iterator.next();
                            if (msg.metadata.isRead) {
                                iterator.remove();
                                if (allMessages.size() <= MAX_STORED_MESSAGES) {
                                    break;
                                }
                            }
                        }

                        // The trimmed list is written only when the list started over the limit.
                        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(filePath)));
                        oos.writeObject(allMessages);
                        oos.close();
                    }
                }
            }
            catch (IOException | ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Set on the background thread, replacing the list getMessageById searches.
            cachedMessages = allMessages;

            return allMessages;
        }

        /**
         * Runs on the main thread and passes the list on, null included, to the callback.
         */
        protected void deliverMessages(ReadMessageList results) {
            super.onPostExecute(results);
            callback.onMessagesLoaded(results);
        }
    }

}
