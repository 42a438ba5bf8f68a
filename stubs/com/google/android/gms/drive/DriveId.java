// Stand-in for Google Play services' DriveId: identifies a Drive item by its local path.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {

	final File file;

	DriveId(File file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return "DriveId{" + file.getPath() + "}";
	}
}
