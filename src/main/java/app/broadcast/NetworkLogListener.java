package app.broadcast;

/** Told when the log of the ad networks' callbacks changes. */
public interface NetworkLogListener {
	void onNetworkLogChanged(NetworkLog networkLog);
}
