/*
 * Bridges asset pack requests to the Play Core AssetPackManager and posts every answer back to the
 * looper of the thread that asked. A single instance, made through getInstance, holds the manager,
 * an optional shared state listener and the set of packs with a fetch in progress.
 * requestDownloadStatus first looks up each pack's state. A pack with no error whose status is not
 * 4, 5 or 0 is fetched through startDownload, which registers one shared PackStateUpdateListener.
 * That listener forwards state updates to its callbacks and unregisters itself once every pending
 * pack reaches status 4, 5 or 0. Status queries and the mobile-data confirmation dialog answer
 * their callback once, through small posted runnables.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements AssetPackManagerBridge {
    /**
     * Set once by getInstance. Nested listeners reach the wrapper through it, and it is also the
     * lock that guards listener and pendingPacks.
     */
    private static AssetPackManagerWrapper instance = null;
    private AssetPackManager packManager;
    /**
     * The shared PackStateUpdateListener started by startDownload, or null when none is
     * registered; it is held as Object and cast back where used.
     */
    private Object listener;
    /**
     * Names of packs fetched through startDownload whose status has not yet reached 4, 5 or 0;
     * when it becomes empty the shared listener is unregistered.
     */
    private HashSet pendingPacks;

    /**
     * Delivers one download status update to every callback in the set.
     * It is posted to the looper the callbacks were registered from.
     */
    private static final class DownloadStatusRunnable implements Runnable {
        /**
         * This set is iterated later on the target looper, so callers pass a cloned set or a
         * singleton rather than a set that may still change.
         */
        private Set callbacks;
        private String packName;
        private int status;
        private long totalBytes;
        private long bytesDownloaded;
        private int progressPercent;
        private int errorCode;

        DownloadStatusRunnable(
                Set callbacks,
                String pack,
                int status,
                long totalBytes,
                long bytesDownloaded,
                int progressPercent,
                int errorCode) {
            this.callbacks = callbacks;
            this.packName = pack;
            this.status = status;
            this.totalBytes = totalBytes;
            this.bytesDownloaded = bytesDownloaded;
            this.progressPercent = progressPercent;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            Iterator iterator = this.callbacks.iterator();
            while (iterator.hasNext()) {
                IAssetPackManagerDownloadStatusCallback callback = (IAssetPackManagerDownloadStatusCallback) iterator.next();
                callback.onStatusUpdate(
                        this.packName,
                        this.status,
                        this.totalBytes,
                        this.bytesDownloaded,
                        this.progressPercent,
                        this.errorCode);
            }
        }
    }

    /**
     * Turns the result of one getPackStates task into a single onStatusResult call, posted to the
     * looper of the thread that built the listener.
     */
    private static final class StatusQueryListener implements OnCompleteListener {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packs) {
            this.callback = callback;
            // Captured at construction, so the result runs on the requesting thread's looper
            // rather than on whatever thread completes the task.
            this.looper = Looper.myLooper();
            this.packNames = packs;
        }

        private static final class StatusQueryRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private long totalBytes;
            private String[] packNames;
            private int[] statuses;
            private int[] errorCodes;

            StatusQueryRunnable(
                    IAssetPackManagerStatusQueryCallback callback,
                    long bytes,
                    String[] packs,
                    int[] statuses,
                    int[] errorCodes) {
                this.callback = callback;
                this.totalBytes = bytes;
                this.packNames = packs;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run() {
                this.callback.onStatusResult(
                        this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }

        @Override
        public final void onComplete(Task task) {
            // With no callback there is nobody to inform, so the task result is dropped.
            if (this.callback == null) {
                return;
            } else {
                // Stays 0 on both failure paths, which report no byte total.
                long bytes = 0L;
                AssetPackStates packStates = null;

                try {
                    // getResult throws RuntimeExecutionException for a failed task; that path
                    // reports status 0 with an error code instead of pack states.
                    packStates = (AssetPackStates) task.getResult();
                } catch (RuntimeExecutionException e) {

                    String errorMsg = e.getMessage();

                    // If the failure message contains one of the queried names, only that pack is
                    // reported, as a one-element result; querying a and b with a message naming b
                    // gives names [b], statuses [0] and the derived error code.
                    for (String pack : this.packNames) {
                        if (errorMsg.contains(pack)) {
                            Handler handler = new Handler(this.looper);
                            handler.post(
                                    new StatusQueryListener.StatusQueryRunnable(
                                            this.callback,
                                            bytes,
                                            new String[]{pack},
                                            new int[]{0},
                                            new int[]{AssetPackManagerWrapper.getErrorCode(e)}));
                            return;
                        }
                    }

                    // Otherwise every queried pack gets status 0 and the same error code taken
                    // from the exception.
                    int[] statuses = new int[this.packNames.length];
                    int[] errorCodes = new int[this.packNames.length];
                    for (int i = 0; i < this.packNames.length; ++i) {
                        statuses[i] = 0;
                        errorCodes[i] = AssetPackManagerWrapper.getErrorCode(e);
                    }

                    Handler handler = new Handler(this.looper);
                    handler.post(
                            new StatusQueryListener.StatusQueryRunnable(
                                    this.callback, bytes, this.packNames, statuses, errorCodes));
                    return;
                }

                // On success the arrays are sized from the returned map, so they list the packs
                // the manager reported, in the map's iteration order, which need not match the
                // order of the names asked for.
                bytes = packStates.totalBytes();
                Map packStatesMap = packStates.packStates();
                int numPacks = packStatesMap.size();
                String[] packs = new String[numPacks];
                int[] packStateCodes = new int[numPacks];
                int[] errorCodes = new int[numPacks];
                int index = 0;

                AssetPackState state;
                // The update clause stores the error code and advances index only after the body
                // has filled the name and status of the same slot, which keeps the three arrays
                // aligned.
                for (Iterator iterator = packStatesMap.values().iterator();
                     iterator.hasNext();
                        errorCodes[index++] = state.errorCode()) {
                    state = (AssetPackState) iterator.next();
                    packs[index] = state.name();
                    packStateCodes[index] = state.status();
                }

                Handler handler = new Handler(this.looper);
                handler.post(
                        new StatusQueryListener.StatusQueryRunnable(
                                this.callback, bytes, packs, packStateCodes, errorCodes));
            }
        }
    }

    /**
     * Handles the getPackStates result for a single pack on behalf of requestDownloadStatus: it
     * either starts a fetch or reports the state as it is.
     */
    private static final class DownloadStatusListener implements OnCompleteListener {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
            this.callback = callback;
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        /**
         * Reports to this listener's callback alone. bytesDownloaded equals totalBytes for status
         * 4 and is 0 otherwise, and progress is always 0; status 4 with 1000 total bytes reports
         * 1000 of 1000.
         */
        private void dispatchStatus(String packName, int status, int errorCode, long totalBytes) {
            long bytesDownloaded = status == 4 ? totalBytes : 0L;
            Handler handler = new Handler(this.looper);
            handler.post(
                    new DownloadStatusRunnable(
                            Collections.singleton(this.callback),
                            packName,
                            status,
                            totalBytes,
                            bytesDownloaded,
                            0,
                            errorCode));
        }

        @Override
        public final void onComplete(Task task) {
            AssetPackStates packStates = null;

            try {
                packStates = (AssetPackStates) task.getResult();
            } catch (RuntimeExecutionException e) {

                // A failed lookup is reported for the requested pack as status 0 with zero bytes.
                int errorCode = AssetPackManagerWrapper.getErrorCode(e);
                this.dispatchStatus(this.packName, 0, errorCode, 0L);
                return;
            }
            Map packStatesMap = packStates.packStates();
            // An empty state map sends no update, so the callback hears nothing for this pack.
            if (packStatesMap.size() == 0) {

                return;
            }

            Iterator iterator = packStatesMap.values().iterator();
            while (iterator.hasNext()) {
                AssetPackState packState = (AssetPackState) iterator.next();
                // A pack with no error whose status is not 4, 5 or 0 is fetched, and its later
                // progress comes through the shared PackStateUpdateListener. Any other pack is
                // reported as it stands, with the batch's totalBytes.
                if (packState.errorCode() == 0
                        && packState.status() != 4
                        && packState.status() != 5
                        && packState.status() != 0) {
                    AssetPackManagerWrapper.instance.startDownload(packState.name(), this.callback, this.looper);
                } else {
                    this.dispatchStatus(
                            packState.name(), packState.status(), packState.errorCode(), packStates.totalBytes());
                }
            }
        }
    }

    /**
     * Walks the cause chain to the first AssetPackException and returns its code; -100 means no
     * exception in the chain was an AssetPackException.
     */
    private static int getErrorCode(Throwable exception) {
        do {
            if (exception instanceof AssetPackException) {
                return ((AssetPackException) exception).getErrorCode();
            }
            exception = exception.getCause();
        } while (exception != null);

        return -100;
    }

    /**
     * Reports the outcome of the cellular-data confirmation dialog to the looper of the thread
     * that built this listener.
     */
    private static final class MobileDataConfirmationListener implements OnSuccessListener {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
            this.callback = callback;
            this.looper = Looper.myLooper();
        }

        private static final class MobileDataConfirmationRunnable implements Runnable {
            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            MobileDataConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed) {
                this.callback = callback;
                this.confirmed = confirmed;
            }

            @Override
            public final void run() {
                this.callback.onMobileDataConfirmationResult(this.confirmed);
            }
        }

        private void dispatchConfirmation(Integer result) {
            if (this.callback != null) {
                Handler handler = new Handler(this.looper);
                // Only a result of -1 counts as confirmed; every other value is reported as false.
                boolean confirmed = result == -1;
                handler.post(
                        new MobileDataConfirmationListener.MobileDataConfirmationRunnable(
                                this.callback, confirmed));
            }
        }

        @Override
        public final void onSuccess(Object result) {
            this.dispatchConfirmation((Integer) result);
        }
    }

    /**
     * Throws if an instance already exists; getInstance checks first, so it creates at most one.
     */
    private AssetPackManagerWrapper(Context context) {
        if (instance != null)
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        this.packManager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet();
    }

    /**
     * Creates the singleton lazily from the first context passed in; later contexts are not used.
     */
    public static AssetPackManagerBridge getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }

        return instance;
    }

    /**
     * Starts download for the given pack, and setup a pack state listener if none is present.
     */
    private void startDownload(
            String pack,
            IAssetPackManagerDownloadStatusCallback callback,
            Looper looper) {
        // Holding the instance lock makes the listener check, the registration and the pending-set
        // update atomic against onPackStateChanged, which removes packs and clears the listener
        // under the same lock.
        synchronized (instance) {
            // Only a fetch with no shared listener registers one, bound to that caller's looper.
            // Later callers are only added to it, so their updates are posted on the first
            // caller's looper.
            if (this.listener == null) {
                final PackStateUpdateListener listener = new PackStateUpdateListener(callback, looper);
                this.packManager.registerListener(listener);
                this.listener = listener;
            } else {
                PackStateUpdateListener listener = (PackStateUpdateListener) this.listener;
                listener.addCallback(callback);
            }

            // Both steps run under the lock, so a final update for this pack cannot be handled
            // before the pack is in pendingPacks.
            this.pendingPacks.add(pack);
            this.packManager.fetch(Collections.singletonList(pack));
        }
    }

    @Override
    public final Object registerListener(final IAssetPackManagerDownloadStatusCallback callback) {
        // Registers a separate listener bound to the caller's looper, apart from the shared one in
        // startDownload; the returned object is the handle unregisterListener takes.
        final PackStateUpdateListener listener = new PackStateUpdateListener(callback);
        this.packManager.registerListener(listener);
        return listener;
    }

    @Override
    public final String getPackPath(String pack) {
        AssetPackLocation location = this.packManager.getPackLocation(pack);
        // A pack with no location gives an empty string instead of null.
        return location == null ? "" : location.assetsPath();
    }

    @Override
    public final void showMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
        this.packManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
    }

    @Override
    public final void unregisterListener(Object listener) {
        // Any other object, null included, makes this do nothing.
        if (listener instanceof PackStateUpdateListener) {
            this.packManager.unregisterListener((PackStateUpdateListener) listener);
        }
    }


    @Override
    public final void cancelPacks(String[] packs) {
        this.packManager.cancel(Arrays.asList(packs));
    }


    @Override
    public final void requestDownloadStatus(String[] packs, IAssetPackManagerDownloadStatusCallback callback) {
        // Each pack gets its own getPackStates task and DownloadStatusListener, so results arrive
        // pack by pack.
        int count = packs.length;
        for (int i = 0; i < count; ++i) {
            String pack = packs[i];

            this.packManager.getPackStates(Collections.singletonList(pack)).addOnCompleteListener(new DownloadStatusListener(callback, pack));
        }

    }


    @Override
    public final void queryPackStates(String[] packs, IAssetPackManagerStatusQueryCallback callback) {
        // All packs go into one task, and the callback receives one combined result.
        this.packManager.getPackStates(Arrays.asList(packs)).addOnCompleteListener(new StatusQueryListener(callback, packs));
    }

    @Override
    public final void removePack(String pack) {
        this.packManager.removePack(pack);
    }

    /**
     * An inner class, so it can reach the wrapper's pendingPacks and listener. It posts each state
     * update to its callbacks on one fixed looper.
     */
    private final class PackStateUpdateListener implements AssetPackStateUpdateListener {
        private HashSet callbacks;
        private Looper looper;

        /**
         * A snapshot, so the posted runnable iterates a set that addCallback cannot change in the
         * meantime.
         */
        private Set copyCallbacks(HashSet source) {
            return (Set) source.clone();
        }

        /**
         * Synchronized with addCallback; it takes the wrapper lock while holding its own monitor.
         */
        private synchronized void onPackStateChanged(AssetPackState state) {


            // Status 4, 5 or 0 ends a pack's fetch. The pack leaves pendingPacks, and once none
            // remain the shared listener is unregistered and cleared, so the next startDownload
            // registers a new one. Every PackStateUpdateListener runs this step, including those
            // from registerListener.
            if (state.status() == 4
                    || state.status() == 5
                    || state.status() == 0) {
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPacks.remove(state.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty()) {
                        AssetPackManagerWrapper.this.unregisterListener(AssetPackManagerWrapper.this.listener);
                        AssetPackManagerWrapper.this.listener = null;
                    }
                }
            }

            if (this.callbacks.size() == 0) {
                return;
            }

            // The update is posted rather than delivered directly, so callbacks run on this
            // listener's looper with a copy of the callback set.
            Handler handler = new Handler(this.looper);
            handler.post(
                    new DownloadStatusRunnable(
                            copyCallbacks(this.callbacks),
                            state.name(),
                            state.status(),
                            state.totalBytesToDownload(),
                            state.bytesDownloaded(),
                            state.transferProgressPercentage(),
                            state.errorCode()));
        }

        public PackStateUpdateListener(
                IAssetPackManagerDownloadStatusCallback callback) {
            // Binds to the looper of the thread that creates the listener.
            this(callback, Looper.myLooper());
        }

        public PackStateUpdateListener(
                IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
            this.callbacks = new HashSet();
            this.callbacks.add(callback);
            this.looper = looper;
        }

        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
            this.callbacks.add(callback);
        }

        @Override
        public final void onStateUpdate(AssetPackState state) {
            this.onPackStateChanged(state);
        }
    }

}
