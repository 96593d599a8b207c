package app.broadcast;

/**
 * A named worker thread: {@link #onRun()} does the work; {@link #onInterrupt()} runs when the
 * thread was interrupted before or during it.
 */
public abstract class NamedRunnerThread extends Thread {

	private final String label;

	public NamedRunnerThread(String label, boolean daemon) {
		super(label);
		this.label = label;
		setDaemon(daemon);
	}

	public String getLabel() {
		return label;
	}

	public abstract void onRun();

	public abstract void onInterrupt();

	@Override
	public final void run() {
		if (!isInterrupted()) {
			onRun();
		}
		if (isInterrupted()) {
			onInterrupt();
		}
	}
}
