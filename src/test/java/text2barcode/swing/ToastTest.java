/*
 * Checks that Toast builds its label on the event thread even when makeToast and show are called
 * from the test thread. A replacement RepaintManager watches for the first repaint request from a
 * JLabel reading "Saved". It records whether that request came on the event dispatch thread and
 * releases the latch the test waits on.
 */
package text2barcode.swing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ToastTest {

    @Test
    void theToastIsBuiltOnTheEventThread() throws Exception {
        CountDownLatch built = new CountDownLatch(1);
        AtomicBoolean onEventThread = new AtomicBoolean();
        // The previous manager is kept and put back in finally, so later tests repaint normally.
        RepaintManager before = RepaintManager.currentManager(null);
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // The count check records only the first such repaint; later ones could come from
                // other threads and would overwrite the result.
                if (c instanceof JLabel && "Saved".equals(((JLabel) c).getText()) && built.getCount() > 0) {
                    onEventThread.set(SwingUtilities.isEventDispatchThread());
                    built.countDown();
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            Toast.makeToast(null, "Saved", 100).show();
            assertTrue(built.await(10, TimeUnit.SECONDS));
            assertTrue(onEventThread.get());
        } finally {
            RepaintManager.setCurrentManager(before);
        }
    }
}
