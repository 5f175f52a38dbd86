/*
 * Turns command-line arguments into a map from each "--" flag to the values that follow it, then
 * runs start() on the calling thread and queues run() on the Event Dispatch Thread. The
 * constructor registers a shutdown hook that calls stop() when the JVM exits. Subclasses read
 * flags through arg and args.
 */
package text2barcode;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text2barcode.lib.Any;

abstract class BaseApp implements Runnable {

	// Arguments of Main 
	private final Map<String, List<Any>> arguments = new HashMap<>();	
	
	public BaseApp() {
		super();
        Runtime runtime = Runtime.getRuntime();
        runtime.addShutdownHook(new Thread() {
            public void run() {
            	BaseApp.this.stop();
            }
        });
	}

	public boolean containsKey(String key) {
		return this.arguments.containsKey(key);
	}

	public List<Any> args(String key) {
		List<Any> r = this.arguments.get( key );
		// A missing key gives an empty list rather than null, so callers can test isEmpty or
		// iterate without a null check.
		return r == null ? Collections.EMPTY_LIST : r;
	}

	public Any arg(String key) {
		List<Any> r = this.args(key);
		// For a flag with no values, such as "--autorun" alone, this returns an Any of an empty
		// string.
		return r.isEmpty() ? Any.of("") : r.get(0); 
	}
    
	public final void init(Object... args) {
        List<Any> values = null;
        for(int i = 0; i < args.length; i++) {
            String arg = args[i].toString();
            // Each "--" token starts a new list, and a repeated flag replaces its earlier list.
            // Tokens before the first flag are dropped because values is still null. For example,
            // "x --visible false" maps "--visible" to [false].
            if (arg.startsWith("--")) {
                values = new ArrayList<>();
                arguments.put(arg.trim(), values);
			}
			else if (values != null) {
				Any any = Any.of(arg.trim());
				values.add(any);
			}
        }
		init();
	}
	
    public final void init() {
        start();
        EventQueue.invokeLater(this);
    }
    
    /**
     * Called before run() is queued on the Event Dispatch Thread
     */
    protected abstract void start();

    protected void stop() {}
}
