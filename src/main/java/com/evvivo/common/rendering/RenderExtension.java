package com.evvivo.common.rendering;

import com.evvivo.common.rendering.internal.GLRenderExtension;

/**
 * A render extension that also follows the life cycle of the view it renders on.
 */
public interface RenderExtension extends GLRenderExtension {

    /**
     * onResume and onPause follow the view's life cycle, apart from the GL callbacks.
     */
    void onResume();

    void onPause();

    /**
     * After this call the logic updates are no longer run from onDrawFrame.
     */
    void useSeparatedRenderAndLogicUpdates();
}
