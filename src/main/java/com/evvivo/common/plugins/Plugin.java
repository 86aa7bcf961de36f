package com.evvivo.common.plugins;

import com.evvivo.common.tracking.Frame;
import com.evvivo.common.tracking.RecognizedTarget;

/**
 * A {@code Plugin} allows custom computer vision algorithms to be used on the camera stream.
 */
@Deprecated
public abstract class Plugin {

    /**
     * Set once in the constructor and exposed only through getIdentifier.
     */
    private String identifier;
    /**
     * Starts as false, so a new plugin is disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * Creates a new plugin with the given identifier.
     *
     * @param identifier The identifier of the plugin.
     */
    @Deprecated
    public Plugin(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The identifier of this plugin.
     *
     * @return The identifier of this plugin.
     */
    @Deprecated
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Specifies whether this plugin is currently enabled.
     *
     * @return {@code true} if this plugin is currently enabled, {@code false} otherwise.
     */
    @Deprecated
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the flag specifying whether this plugin is currently enabled.<br>
     * Plugins are disabled by default.
     *
     * @param enabled {@code true} if this plugin is currently enabled, {@code false} otherwise.
     */
    @Deprecated
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Called whenever a new camera frame is available.
     *
     * @param frame the camera frame
     */
    @Deprecated
    public abstract void cameraFrameAvailable(Frame frame);

    /**
     * The lifecycle hooks here do nothing by default; subclasses override only the ones they need.
     */
    @Deprecated
    protected void initialize() {
    }

    @Deprecated
    protected void pause() {
    }

    /**
     * The parameter is a raw native handle passed as a long and is not stored by this base class.
     */
    @Deprecated
    protected void resume(long nativeInstance) {
    }

    @Deprecated
    protected void destroy() {
    }

    @Deprecated
    protected void startRender() {
    }

    /**
     * Updates this plugin with the given {@link RecognizedTarget} information.
     *
     * @param recognizedTargets the found recognized targets
     */
    @Deprecated
    public abstract void update(RecognizedTarget[] recognizedTargets);

    @Deprecated
    protected void endRender() {
    }

}
