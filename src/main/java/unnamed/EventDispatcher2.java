/*
 * Each instance keeps a severity threshold, and one class-wide queue shared by all instances
 * collects RecordStoreManager requests.
 */
package unnamed;

import java.util.Vector;

public final class EventDispatcher2 {

	public static int LEVEL_INFO = 1;

	public static int LEVEL_WARN = 2;

	private static boolean running = false;

	private static Vector queue = new Vector();

	private int threshold = 0;

	public EventDispatcher2(int level) {
		this.threshold = level;
	}

	/**
	 * Synchronized on the class so concurrent callers append to the shared Vector one at a time.
	 */
	public static synchronized void enqueue(RecordStoreManager req) {
		queue.addElement(req);
	}

	public final void dispatch(int severity, Object message) {
		// With a threshold of 2, a severity 1 message returns here.
		if (severity < this.threshold) {
			return;
		}
	}

}
