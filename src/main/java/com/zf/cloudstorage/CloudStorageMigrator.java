/*
 * A Handler-driven poll loop moves the migration forward one step per tick. The busy flag blocks
 * new steps until the storage being fetched reports back through onRefreshed. During a fetch, the
 * migrator sets itself as that storage's delegate and afterwards puts a MapMergingDelegate back.
 * Only when the migration settles does the caller's delegate go onto the target, and it then
 * receives onDataChanged on the GL thread. The CloudStorage methods forward to activeStorage, and
 * the finished flag in Preferences lets isMigrationDone report a completed run.
 */
package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zf.Preferences;
import com.zf.socialgamingnetwork.GoogleApiHelper;
import com.zf.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Moves data from the source storage to the target once. Until that settles, activeStorage is an
 * NullCloudStorage and isAvailable returns false. The state goes from FETCHING_TARGET to
 * FETCHING_SOURCE and WRITING_TO_TARGET only when the target is empty, and ends in USING_TARGET.
 */
public class CloudStorageMigrator implements CloudStorageDelegate, CloudStorage
{

    private static final int STATE_USING_TARGET = 0;
    private static final int STATE_FETCHING_TARGET = 1;
    private static final int STATE_FETCHING_SOURCE = 2;
    private static final int STATE_WRITING_TO_TARGET = 3;

    public static final int SLOT_PROGRESS_INDEX = 0;
    public static final int SLOT_PURCHASES_INDEX = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * When false, logData returns at once, so stored values are never written to the log.
     */
    private static final boolean DEBUG_LOG = false;
    private static final String MIGRATION_FINISHED_KEY_NAME = "ZF_GOOGLE_CLOUD_STORAGE_MIGRATION_FINISHED_KEY";
    private static final String LOG_TAG = "ZCloudStorageMigrationProxy";

    private Preferences settings;
    private GLSurfaceView view;
    private final GoogleApiClient apiClient;
    private CloudStorageDelegate delegate;
    /**
     * Holds one entry per slot, null until restoreSourceSlots fills it. A slot left null is not
     * written to the target.
     */
    private List<Map<String, Object>> sourceData;
    private ZCloudStorage activeStorage;
    private ZCloudStorage sourceStorage;
    private ZCloudStorage targetStorage;
    private int state;
    /**
     * Set when a refresh is requested and cleared in onRefreshed. While it is true, poll only
     * reschedules itself.
     */
    private boolean busy;
    private final Handler handler;
    private final Runnable pollRunnable;
    private final int pollDelayMs;

    /**
     * Reads the flag that copySourceToTarget or checkTargetData stores once the target is in use.
     */
    public static boolean isMigrationDone(Preferences settings)
    {
        return settings.getBoolean(MIGRATION_FINISHED_KEY_NAME);
    }

    public CloudStorageMigrator(
            ZCloudStorage originalCloudStorage,
            ZCloudStorage newCloudStorage,
            CloudStorageDelegate delegate,
            Preferences settings,
            GoogleApiHelper gameServices,
            GLSurfaceView view)
    {
        this.view = view;
        apiClient = gameServices.getApiClient();
        this.sourceStorage = originalCloudStorage;
        this.targetStorage = newCloudStorage;
        this.delegate = delegate;
        this.activeStorage = new NullCloudStorage();
        this.settings = settings;
        busy = false;
        sourceData = newSourceSlots();

        pollDelayMs = 3 * 1000;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };
        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // a thread that has one. poll and every later tick run on that thread.
        handler =  new Handler();

        DebugLog.debug(LOG_TAG, "Seems migration did not performed yet. Starting ZCloudStorageMigrationProxy");

        // Force use of MapMergingDelegate
        sourceStorage.setDelegate(new MapMergingDelegate());
        targetStorage.setDelegate(new MapMergingDelegate());

        state = STATE_FETCHING_TARGET;
        // The first poll runs pollDelayMs (3000 ms) after construction.
        handler.postDelayed(pollRunnable, pollDelayMs);
    }

    /**
     * Each tick either waits or performs one step. While busy it waits pollDelayMs (3000 ms);
     * while the client is disconnected it waits 5 * 3000 = 15000 ms. Once state is
     * STATE_USING_TARGET no case matches and this method posts no further tick, so the loop ends
     * here.
     */
    private void poll()
    {
        if (busy) {
            DebugLog.debug(LOG_TAG, stateName(state) + ": Operation is in progress");
            handler.postDelayed(pollRunnable, pollDelayMs);
        } else if (!apiClient.isConnected()) {
            DebugLog.debug(LOG_TAG, stateName(state) + ": Google api client is not connected");
            handler.postDelayed(pollRunnable, 5 * pollDelayMs);
        } else {
            switch (state) {
            case STATE_FETCHING_TARGET:
                fetchFromTarget();
                handler.postDelayed(pollRunnable, pollDelayMs);
                break;
            case STATE_FETCHING_SOURCE:
                fetchFromSource();                
                handler.postDelayed(pollRunnable, pollDelayMs);                
                break;
            case STATE_WRITING_TO_TARGET:
                copySourceToTarget();                
                handler.postDelayed(pollRunnable, pollDelayMs);
                break;
            }
        }
    }

    private String stateName(int state)
    {
        switch(state) {
        case STATE_FETCHING_TARGET:
            return "MIGRATION_FETCHING_TARGET_STORAGE_DATA";
        case STATE_FETCHING_SOURCE:
            return "MIGRATION_FETCHING_SOURCE_STORAGE_DATA";
        case STATE_WRITING_TO_TARGET:
            return "MIGRATION_WRITING_SOURCE_DATA_TO_TARGET_STORAGE";
        case STATE_USING_TARGET:
            return "MIGRATION_USING_TARGET_STORAGE";
        default:
            return "MIGRATION_UNKNOWN_STATE";
        }
    }

    /**
     * The finished flag is stored before the writes. backup on the target queues each write rather
     * than performing it inside this call.
     */
    private void copySourceToTarget()
    {
        DebugLog.debug(LOG_TAG, "Writing source data to target storage");
        activeStorage = targetStorage;
        activeStorage.setDelegate(delegate);
        settings.putBoolean(MIGRATION_FINISHED_KEY_NAME, true, false);
        
        DebugLog.debug(LOG_TAG, "Applying source data");
        for (int i = 0; i < SLOT_COUNT; i++) {
            Map<String, Object> data = sourceData.get(i);
            logData(data);
            if (data != null) {
                activeStorage.backup(data, i);
            }
        }
        DebugLog.debug(LOG_TAG, "Done");

        state = STATE_USING_TARGET;        
        DebugLog.debug(LOG_TAG, "Migration completed, now using target storage");
        // Queued on the GL thread so that the caller's delegate hears about the new data there,
        // after activeStorage already points at the target.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                activeStorage.getDelegate().onDataChanged();
            }
        });
    }

    /**
     * Only the progress slot is refreshed. When that refresh reports success, restoreSourceSlots
     * reads both slots from the source.
     */
    private void fetchFromSource()
    {
        DebugLog.debug(LOG_TAG, "Fetching data from source storage");
        busy = true;
        sourceStorage.setDelegate(this);
        sourceStorage.refresh(SLOT_PROGRESS_INDEX);
    }

    /**
     * Copies each slot's entries into a TreeMap, so sourceData keeps its own copy after the
     * iterator is used up. A null slot stays null; restore also returns null for data lacking the
     * TEMPLATE key.
     */
    private void restoreSourceSlots()
    {
        for (int i = 0; i < SLOT_COUNT; i++) {
            Iterator<Map.Entry<String, Object>> data = sourceStorage.restore(i);
            DebugLog.debug(LOG_TAG, stateName(this.state) + ": restoring source data from slot " + Integer.toString(i));
            if (data == null) {
                DebugLog.debug(LOG_TAG, stateName(this.state) + ": data is null in slot, skipping" + Integer.toString(i));
            } else {
                Map<String,Object> map = new TreeMap<String, Object>();
                while(data.hasNext()) {
                    Map.Entry<String, Object> entry = data.next();
                    map.put(entry.getKey(), entry.getValue());
                }

                logData(map);
                sourceData.set(i, map);
            }
        }

        sourceStorage.setDelegate(new MapMergingDelegate());
        state = STATE_WRITING_TO_TARGET;
    }

    private static void logData(Map<String, Object> data)
    {
        if (!DEBUG_LOG) {
            return;
        } else if (data == null) {
            DebugLog.debug(LOG_TAG, "null");
        } else {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value == null) {
                    continue;
                }
                DebugLog.debug(LOG_TAG, key + " - " + value.toString());
            }
        }
    }
    
    /**
     * Both fetches end here. busy is cleared and the next tick is scheduled first. On failure the
     * state is unchanged, so the next tick repeats the same fetch. In any other state this only
     * clears busy and reschedules.
     */
    @Override
    public void onRefreshed(int slot, boolean success) {
        DebugLog.debug(LOG_TAG, stateName(this.state) + ": data refreshed with success = "+ Boolean.toString(success));
        busy = false;
        handler.postDelayed(pollRunnable, pollDelayMs);
        
        if (!success) {
            return;
        }
        
        switch (state) {
        case STATE_FETCHING_TARGET:
            checkTargetData();
            break;
        case STATE_FETCHING_SOURCE:
            restoreSourceSlots();
            break;
        }
    }

    private void fetchFromTarget() {
        DebugLog.debug(LOG_TAG, "Fetching data from target storage");        
        busy = true;
        targetStorage.setDelegate(this);
        targetStorage.refresh(SLOT_PROGRESS_INDEX);
    }
    
    /**
     * Migration runs only if every slot is null or empty. Example: slot 0 empty and slot 1 holding
     * one entry means the target already has data. The source is then ignored and the target is
     * used as it is.
     */
    private void checkTargetData()
    {
        boolean allSlotsEmptyOrNull = true;
        for (int i = 0; i < SLOT_COUNT; i++) {
            Map<String, Object> map = targetStorage.readFromSlot(i);
            DebugLog.debug(LOG_TAG, this.stateName(this.state) + ": map for slot "+ Integer.toString(i));
            logData(map);
            if ((map != null) && !map.isEmpty()){
                allSlotsEmptyOrNull = false;
                break;
            }
        }
        if (allSlotsEmptyOrNull) {
            DebugLog.debug(LOG_TAG, this.stateName(this.state) + ": data in all slots is empty, do migration");
            targetStorage.setDelegate(new MapMergingDelegate());
            state = STATE_FETCHING_SOURCE;
        } else {
            DebugLog.debug(LOG_TAG, this.stateName(this.state) + ": there's some data in the target storage, so do not migration, just use target storage");
            activeStorage = targetStorage;
            activeStorage.setDelegate(delegate);
            settings.putBoolean(MIGRATION_FINISHED_KEY_NAME, true, false);
            state = STATE_USING_TARGET;
            this.view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    activeStorage.getDelegate().onDataChanged();
                }
            });
        }
        DebugLog.debug(LOG_TAG, "Done, using target storage");
    }
    
    @Override
    public void onDataChanged() {
        // Ignore, we will notify delegate once migration finished
    }

    @Override
    public void backup(Map<String, Object> data, int slot) {
        activeStorage.backup(data, slot);
    }

    /**
     * While this migrator is a storage's delegate, a conflict merges the two versions as the
     * MapMergingDelegate that the storages are given otherwise does, so no saved data is lost.
     */
    @Override
    public Map<String, Object> resolveConflict(Iterator<Map.Entry<String, Object>> first,
            Iterator<Map.Entry<String, Object>> second) {        
        return new MapMergingDelegate().resolveConflict(first, second);
    }

    @Override
    public void flush() {
        activeStorage.flush();
    }

    @Override
    public String getMetaData() {
        return activeStorage.getMetaData();
    }

    /**
     * Stays false through every migration step, whatever activeStorage reports.
     */
    @Override
    public boolean isAvailable() {
        return (state == STATE_USING_TARGET) && activeStorage.isAvailable();
    }

    @Override
    public void refresh(int slot) {
        activeStorage.refresh(slot);
    }

    @Override
    public void resetCloudData() {
        activeStorage.resetCloudData();
    }

    @Override
    public Iterator<Map.Entry<String, Object>> restore(int slot) {
        return activeStorage.restore(slot);
    }

    @Override
    public void setup() {
    }

    /**
     * Builds SLOT_COUNT null entries so that set(i, ...) works by index. The synchronized wrapper
     * locks each get and set on the list.
     */
    private static List<Map<String,Object>> newSourceSlots()
    {
        List<Map<String,Object>> slots = new ArrayList<Map<String,Object>>(SLOT_COUNT);
        for(int i = 0; i < SLOT_COUNT; i++){
            slots.add(null);
        }
        return Collections.synchronizedList(slots);
    }
}
