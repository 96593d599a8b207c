package app.broadcast;

/** Resources the SDK hands to outside SDKs. */
public class ResourceTable {
	/** The P3 SDK's configuration: none, the SDK's stand-in takes its defaults. */
	public static final int insightConfig = 0;
}
