package app.broadcast;

/** Told when a background step has finished. */
public interface CallbackListener {
	void onComplete();
}
