// Stand-in for the Dropbox Android SDK's DropboxPartialFileException: a transfer stopped part
// way, as when an upload is aborted.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

	public DropboxPartialFileException(long bytesDone) {
		super("transfer stopped after " + bytesDone + " bytes");
	}
}
