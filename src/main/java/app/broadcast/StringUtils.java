package app.broadcast;

/** Package-name checks of the caller-ID SDK. */
public class StringUtils {

	/** The caller-ID app's own package (the host that the SDK always blocks calls for). */
	public static final String CIA_PACKAGE = "com.bridebex.arayan.cia.engelle";

	public static boolean isCiaPackage(String packageName) {
		return CIA_PACKAGE.equals(packageName);
	}
}
