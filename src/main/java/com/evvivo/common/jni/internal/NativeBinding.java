package com.evvivo.common.jni.internal;

/**
 * A Java object with a native peer, whose pointer it keeps.
 */
public interface NativeBinding {

    void createNative();

    void destroyNative();

    /**
     * The peer's pointer, meaningful only between createNative and destroyNative.
     */
    long getNativePtr();
}
