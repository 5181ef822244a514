package com.priletor.saas.driver.record;

import com.priletor.saas.driver.database.PatchStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process-wide in-memory index of records keyed by fileName, mirrored to PatchStore on add and
 * delete.
 */
public class RecordStore {
    private static RecordStore instance;

    private TreeMap<String, RecordItem> records = null;

    public static synchronized RecordStore getInstance() {
        if (instance == null) {
            instance = new RecordStore();
            instance.records = new TreeMap<>();
        }
        return instance;
    }

    public synchronized void add(RecordItem item) {
        if (item == null) {
            return;
        }

        // A record with the same fileName replaces the earlier one, both here and through
        // saveRecord.
        records.put(item.getFileName(), item);
        PatchStore.saveRecord(item);
    }

    /**
     * Replaces the in-memory contents with whatever PatchStore holds. It returns the internal map
     * itself, so changes to the result change the store.
     */
    public synchronized Map<String, RecordItem> loadAll() {
        records.clear();
        HashMap<String, RecordItem> hashMap = PatchStore.getRecords();
        if(hashMap!=null){
            records.putAll(hashMap);
        }
        return records;
    }

    public synchronized boolean contains(RecordItem item) {
        return (item != null && records.get(item.getFileName()) != null);
    }

    public synchronized ArrayList<RecordItem> getPendingRecords() {
        ArrayList<RecordItem> pendingRecords = new ArrayList<>();
        Iterator<String> keyIterator = records.keySet().iterator();
        RecordItem item;
        while (keyIterator.hasNext()) {
            item = records.get(keyIterator.next());
            // Records with status 1 are left out. Every other status counts as pending.
            if (item != null && item.getStatus() != 1) {
                pendingRecords.add(item);
            }
        }

        Collections.sort(pendingRecords);

        // Returns null, not an empty list, when nothing qualifies. Callers must check for null.
        return pendingRecords.size() == 0 ? null : pendingRecords;
    }

    public synchronized void delete(RecordItem item) {
        if (item == null) {
            return;
        }
        records.remove(item.getFileName());
        // The record is also removed from PatchStore, and its audio file at filePath is deleted
        // from disk.
        PatchStore.deleteRecord(item);
        File file = new File(item.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    public synchronized ArrayList<RecordItem> getSortedRecords() {
        ArrayList<RecordItem> pendingRecords = new ArrayList<>();
        Iterator<String> keyIterator = records.keySet().iterator();
        RecordItem item;
        while (keyIterator.hasNext()) {
            item = records.get(keyIterator.next());
            if (item != null) {
                pendingRecords.add(item);
            }
        }

        Collections.sort(pendingRecords);

        return pendingRecords.size() == 0 ? null : pendingRecords;
    }
}
