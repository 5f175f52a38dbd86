/*
 * Base for a restartable background loop: start replaces any running thread with a new daemon,
 * lowest-priority one after setting isRun, and stop clears isRun, interrupts the thread and calls
 * the interrupt hook so a subclass can unblock it.
 */
package text2barcode.lib.thread;

abstract public class MThread implements Runnable {
    private Thread thread;
    public long notify = 1000;
    protected volatile boolean isRun;

    final public void start() {
        synchronized (this) {
            this.stop();
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            isRun = true;
            thread.start();
        }
    }

    final public void stop() {
        synchronized (this) {
            isRun = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
                interrupt();
            }
        }
    }

    public boolean isRun() {
        return isRun;
    }

    protected void interrupt(){

    }
}
