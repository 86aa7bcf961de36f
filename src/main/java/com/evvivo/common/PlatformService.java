package com.evvivo.common;

/**
 * A platform service that the native side initialises with its own pointer, then starts, stops
 * and tears down.
 */
public interface PlatformService {

    /**
     * @param nativePtr the pointer of the native side that owns the service
     * @return the native pointer of the service, or 0 if it has none
     */
    long init(final long nativePtr);

    /**
     * start follows init; stop and then teardown come after it.
     */
    boolean start();

    void stop();

    void teardown();

    boolean isStarted();

    enum State {
        STARTED, STOPPED
    }
}
