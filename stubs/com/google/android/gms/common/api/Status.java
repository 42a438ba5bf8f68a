// Stand-in for Google Play services' Status: the outcome of a call (success, failure or interrupted).
package com.google.android.gms.common.api;

public final class Status implements Result {

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int INTERRUPTED = 2;

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public boolean isInterrupted() {
		return code == INTERRUPTED;
	}

	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{" + (code == SUCCESS ? "SUCCESS" : code == INTERRUPTED ? "INTERRUPTED" : "ERROR") + "}";
	}
}
