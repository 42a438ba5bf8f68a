// Stand-in for Google Play services' DriveResource: a Drive item (folder or file) backed by a
// local path, whose metadata can be read.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public abstract class DriveResource {

	final File file;

	DriveResource(File file) {
		this.file = file;
	}

	/** Fails (no metadata) when the item no longer exists. */
	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
		return new PendingResult<MetadataResult>(new MetadataResult(file.exists() ? new Metadata(file) : null));
	}

	public static final class MetadataResult implements Result {

		private final Metadata metadata;

		MetadataResult(Metadata metadata) {
			this.metadata = metadata;
		}

		public Status getStatus() {
			return new Status(metadata != null ? Status.SUCCESS : Status.ERROR);
		}

		public Metadata getMetadata() {
			return metadata;
		}
	}
}
