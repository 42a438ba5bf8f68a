// Stand-in for the Dropbox Android SDK's DropboxUnlinkedException: the session is not linked.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

	public DropboxUnlinkedException() {
		super("the session is not linked to an account");
	}
}
