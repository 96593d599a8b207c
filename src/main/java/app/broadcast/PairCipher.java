package app.broadcast;

/**
 * The decoder of PriorityBroadcaster's hidden strings. The project does not decode its hidden
 * strings, so this is not written: it only refuses.
 */
public class PairCipher {

	public static void decipher(char[] pair, char a, char b, char c, char d) {
		throw new UnsupportedOperationException("hidden strings are not decoded");
	}
}
