// Stand-in for Google Play services' Drive Metadata: title, mime type and id of a local Drive
// item. A folder's mime type is the Drive folder type; a file's is read from its hidden
// sidecar ".<name>.mime".
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Metadata {

	private static final String SIDECAR_SUFFIX = ".mime";
	private static final String NO_MIME = "application/octet-stream";

	private final File file;
	private final String mimeType;

	Metadata(File file) {
		this.file = file;
		this.mimeType = file.isDirectory() ? DriveFolder.MIME_FOLDER : readMime(file);
	}

	public DriveId getDriveId() {
		return new DriveId(file);
	}

	public boolean isDataValid() {
		return file.exists();
	}

	/** Nothing is ever trashed in the stand-in Drive. */
	public boolean isTrashed() {
		return false;
	}

	public String getTitle() {
		return file.getName();
	}

	public String getMimeType() {
		return mimeType;
	}

	static boolean isSidecar(File f) {
		String name = f.getName();
		return name.startsWith(".") && name.endsWith(SIDECAR_SUFFIX) && f.isFile();
	}

	private static File sidecar(File f) {
		return new File(f.getParentFile(), "." + f.getName() + SIDECAR_SUFFIX);
	}

	/** Records f's mime type beside it; a null type removes the record. */
	static void writeMime(File f, String mimeType) throws IOException {
		File side = sidecar(f);
		if (mimeType == null) {
			side.delete();
			return;
		}
		OutputStream out = new FileOutputStream(side);
		try {
			out.write(mimeType.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static String readMime(File f) {
		File side = sidecar(f);
		if (!side.isFile())
			return NO_MIME;
		try {
			InputStream in = new FileInputStream(side);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				int n;
				while ((n = in.read(buf)) > 0)
					bytes.write(buf, 0, n);
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return NO_MIME;
		}
	}
}
