// Stand-in for the Dropbox Android SDK's DropboxServerException: the account refused a request;
// error is an HTTP-style status and body holds the error texts.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

	public static final int _401_UNAUTHORIZED = 401;
	public static final int _403_FORBIDDEN = 403;
	public static final int _404_NOT_FOUND = 404;
	public static final int _507_INSUFFICIENT_STORAGE = 507;

	public final int error;
	public final Error body;

	public DropboxServerException(int error, String message) {
		super(error + ": " + message);
		this.error = error;
		this.body = new Error(message, null);
	}

	public static final class Error {

		/** The error as written for a developer. */
		public final String error;
		/** The error as written for the user, or null. */
		public final String userError;

		public Error(String error, String userError) {
			this.error = error;
			this.userError = userError;
		}
	}
}
