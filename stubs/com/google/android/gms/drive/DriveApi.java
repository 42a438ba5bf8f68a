// Stand-in for Google Play services' DriveApi: a small working Drive kept in a local folder.
// The root is the folder named by the system property "drive.root" when set, else
// <files dir of the client's context>/drive. Folders are directories; files are regular files,
// their mime type kept in a hidden sidecar ".<name>.mime" beside them.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DriveApi {

	DriveApi() {
	}

	static File rootOf(GoogleApiClient client) {
		String root = System.getProperty("drive.root");
		if (root != null)
			return new File(root);
		return new File(client.getContext().getFilesDir(), "drive");
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		File root = rootOf(client);
		root.mkdirs();
		return new DriveFolder(root);
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id.file);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id.file);
	}

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents()));
	}

	/** Searches the whole Drive: every folder and file below the root. */
	public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
		List<Metadata> found = new ArrayList<Metadata>();
		DriveFolder.find(rootOf(client), query, true, found);
		return new PendingResult<MetadataBufferResult>(new MetadataBufferResult(new MetadataBuffer(found)));
	}

	public static final class DriveContentsResult implements Result {

		private final DriveContents contents;

		DriveContentsResult(DriveContents contents) {
			this.contents = contents;
		}

		public Status getStatus() {
			return new Status(Status.SUCCESS);
		}

		public DriveContents getDriveContents() {
			return contents;
		}
	}

	public static final class MetadataBufferResult implements Result {

		private final MetadataBuffer buffer;

		MetadataBufferResult(MetadataBuffer buffer) {
			this.buffer = buffer;
		}

		public Status getStatus() {
			return new Status(Status.SUCCESS);
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}
	}
}
