// Stand-in for Google Play services' DriveContents: collects the bytes of a file to be created.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public final class DriveContents {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	DriveContents() {
	}

	public OutputStream getOutputStream() {
		return out;
	}

	byte[] bytes() {
		return out.toByteArray();
	}
}
