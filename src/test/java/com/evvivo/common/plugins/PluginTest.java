/*
 * Checks the Plugin base class. The identifier given to the constructor is returned as given, and
 * a new plugin stays disabled until setEnabled is called. An anonymous subclass receives the frame
 * and the target array it is handed.
 */
package com.evvivo.common.plugins;

import com.evvivo.common.tracking.Frame;
import com.evvivo.common.tracking.RecognizedTarget;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginTest {

    @Test
    public void pluginIsDisabledUntilEnabledAndReceivesFramesAndTargets() {
        final List<Object> received = new ArrayList<>();
        // Each override records what it gets, so the list shows both the objects and the call
        // order.
        final Plugin plugin = new Plugin("edges") {
            @Override
            public void cameraFrameAvailable(final Frame frame) {
                received.add(frame);
            }

            @Override
            public void update(final RecognizedTarget[] recognizedTargets) {
                received.add(recognizedTargets[0]);
            }
        };
        assertEquals("edges", plugin.getIdentifier());
        assertFalse(plugin.isEnabled());
        plugin.setEnabled(true);
        assertTrue(plugin.isEnabled());

        // A 2x2 frame over a four-byte buffer; only the object's identity is compared, not its
        // contents.
        final Frame frame = new Frame(new byte[4], 2, 2);
        final RecognizedTarget target = new RecognizedTarget();
        plugin.cameraFrameAvailable(frame);
        plugin.update(new RecognizedTarget[]{target});

        assertEquals(List.of(frame, target), received);
    }
}
