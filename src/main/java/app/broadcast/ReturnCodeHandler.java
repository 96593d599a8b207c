package app.broadcast;

import java.io.Serializable;

/** The server's return-code reply: a code and its message, kept with the client's settings. */
public class ReturnCodeHandler implements Serializable {
	private final int code;
	private final String message;

	public ReturnCodeHandler(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
