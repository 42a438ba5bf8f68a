// Stand-in for the Dropbox Android SDK's ProgressListener: told how far a transfer has got,
// at most once per progressInterval() milliseconds.
package com.dropbox.client2;

public abstract class ProgressListener {

	public long progressInterval() {
		return 500;
	}

	public abstract void onProgress(long bytes, long total);
}
