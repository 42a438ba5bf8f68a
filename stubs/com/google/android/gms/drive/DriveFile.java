// Stand-in for Google Play services' DriveFile: a file of the local stand-in Drive.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveFile extends DriveResource {

	DriveFile(File file) {
		super(file);
	}
}
