/*
 * Process-wide holder of three handlers: one on the main looper and two on their own started
 * background threads. The nested holder class creates the single instance on its first use, so
 * both threads start then. Callers share the main handler and cancel only their own messages by
 * passing themselves as token.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class MainThreadProvider {
    public final Handler backgroundHandler;
    public final Handler mainHandler;
    /**
     * Has no getter and is reachable only through this public field.
     */
    public final Handler controllerHandler;

    private MainThreadProvider() {
        HandlerThread backgroundThread = new HandlerThread("io.github.example.prilaren");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread controllerThread = new HandlerThread("io.github.example.prilaren" + ".controller");
        controllerThread.start();
        controllerHandler = new Handler(controllerThread.getLooper());
    }

    public static MainThreadProvider getInstance() {
        return SingletonHolder.get();
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public static abstract class SingletonHolder {
        public static final MainThreadProvider instance = new MainThreadProvider();

        public static MainThreadProvider get() {
            return instance;
        }
    }
}
