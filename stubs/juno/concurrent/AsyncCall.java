/*
 * Stand-in for the maker's juno utility library (not served by any registry): runs
 * doInBackground on a new thread and reports a failure on the Swing event thread.
 */
package juno.concurrent;

import java.awt.EventQueue;

public abstract class AsyncCall {

    public abstract Object doInBackground() throws Exception;

    public void onFailure(Exception e) {
    }

    public void execute() {
        new Thread(() -> {
            try {
                doInBackground();
            } catch (Exception e) {
                EventQueue.invokeLater(() -> onFailure(e));
            }
        }).start();
    }
}
