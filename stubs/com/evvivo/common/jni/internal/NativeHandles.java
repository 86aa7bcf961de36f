/*
 * Part of the stand-in for the SDK's native engine, which is not part of this project: the
 * Robolectric shadows of the classes with native methods give their objects handles through it.
 */
package com.evvivo.common.jni.internal;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

public final class NativeHandles {

    private static final AtomicLong lastHandle = new AtomicLong();

    private NativeHandles() {
    }

    /**
     * Gives the object a new non-zero handle in its nativePtr field.
     */
    public static void create(final NativeBinding binding) {
        ReflectionHelpers.setField(binding, "nativePtr", lastHandle.incrementAndGet());
    }

    public static void destroy(final NativeBinding binding) {
        ReflectionHelpers.setField(binding, "nativePtr", 0L);
    }
}
