package threading;

import java.util.concurrent.CopyOnWriteArrayList;

/** The caller-ID SDK's running worker threads. */
public class ThreadRegistry extends CopyOnWriteArrayList<Thread> {

	/** The names of the threads, for the log. */
	public String summary() {
		StringBuilder names = new StringBuilder("[");
		for (Thread thread : this) {
			names.append(names.length() > 1 ? ", " : "").append(thread.getName());
		}
		return names.append("]").toString();
	}
}
