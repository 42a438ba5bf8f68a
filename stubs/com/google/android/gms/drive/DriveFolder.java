// Stand-in for Google Play services' DriveFolder: a directory of the local stand-in Drive, in
// which sub-folders and files are created and children searched.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveFolder extends DriveResource {

	static final String MIME_FOLDER = "application/vnd.google-apps.folder";

	DriveFolder(File dir) {
		super(dir);
	}

	/** Makes the sub-folder of the change set's title, or gives the one already there. */
	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
		File dir = child(changeSet.title);
		DriveFolder created = null;
		if (dir != null && (dir.isDirectory() || dir.mkdirs()))
			created = new DriveFolder(dir);
		return new PendingResult<DriveFolderResult>(new DriveFolderResult(created));
	}

	/** Writes the contents' bytes into the file of the change set's title, replacing any. */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
	        DriveContents contents) {
		File f = child(changeSet.title);
		DriveFile created = null;
		if (f != null && !f.isDirectory()) {
			try {
				OutputStream out = new FileOutputStream(f);
				try {
					out.write(contents.bytes());
				} finally {
					out.close();
				}
				Metadata.writeMime(f, changeSet.mimeType);
				created = new DriveFile(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new PendingResult<DriveFileResult>(new DriveFileResult(created));
	}

	/** Searches this folder's direct children. */
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
		List<Metadata> found = new ArrayList<Metadata>();
		find(file, query, false, found);
		return new PendingResult<DriveApi.MetadataBufferResult>(
		        new DriveApi.MetadataBufferResult(new MetadataBuffer(found)));
	}

	/** Adds the items of dir (and, when deep, of its sub-folders) that match the query. */
	static void find(File dir, Query query, boolean deep, List<Metadata> found) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		Arrays.sort(children);
		for (File child : children) {
			if (Metadata.isSidecar(child))
				continue;
			Metadata md = new Metadata(child);
			if (query.matches(md))
				found.add(md);
			if (deep && child.isDirectory())
				find(child, query, true, found);
		}
	}

	/** The path for a child of this title; null for a title that is not a plain name. */
	private File child(String title) {
		if (title == null || title.length() == 0 || title.indexOf('/') >= 0 || title.equals(".")
		        || title.equals(".."))
			return null;
		return new File(file, title);
	}

	public static final class DriveFolderResult implements Result {

		private final DriveFolder folder;

		DriveFolderResult(DriveFolder folder) {
			this.folder = folder;
		}

		public Status getStatus() {
			return new Status(folder != null ? Status.SUCCESS : Status.ERROR);
		}

		public DriveFolder getDriveFolder() {
			return folder;
		}
	}

	public static final class DriveFileResult implements Result {

		private final DriveFile driveFile;

		DriveFileResult(DriveFile driveFile) {
			this.driveFile = driveFile;
		}

		public Status getStatus() {
			return new Status(driveFile != null ? Status.SUCCESS : Status.ERROR);
		}

		public DriveFile getDriveFile() {
			return driveFile;
		}
	}
}
