// Stand-in for the Dropbox Android SDK's DropboxAPI: uploads copy the file into a local folder
// standing for the account: the system property "dropbox.root" when set, else
// <java.io.tmpdir>/dropbox.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/** Prepares an upload of length bytes of in to path, replacing any file there. */
	public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length, ProgressListener listener)
	        throws DropboxException {
		if (!session.isLinked())
			throw new DropboxUnlinkedException();
		for (String part : path.split("/")) {
			if (part.equals(".."))
				throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "path leaves the account: " + path);
		}
		String root = System.getProperty("dropbox.root");
		File account = root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "dropbox");
		return new UploadRequest(new File(account, path), in, length, listener);
	}

	public static final class UploadRequest {

		private final File target;
		private final InputStream in;
		private final long length;
		private final ProgressListener listener;
		private volatile boolean aborted;

		private UploadRequest(File target, InputStream in, long length, ProgressListener listener) {
			this.target = target;
			this.in = in;
			this.length = length;
			this.listener = listener;
		}

		/** May be called from any thread; the upload then stops and throws DropboxPartialFileException. */
		public void abort() {
			aborted = true;
		}

		/**
		 * Copies the stream into a hidden part file beside the target, then puts it in the
		 * target's place, so an aborted or failed upload leaves any earlier file as it was.
		 */
		public void upload() throws DropboxException {
			File dir = target.getParentFile();
			File part = new File(dir, "." + target.getName() + ".part");
			try {
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new DropboxIOException(new IOException("cannot create " + dir));
				long done = 0;
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					long interval = listener != null ? listener.progressInterval() : 0;
					long lastReport = System.currentTimeMillis();
					while (done < length) {
						if (aborted)
							throw new DropboxPartialFileException(done);
						int n = in.read(buf, 0, (int) Math.min(buf.length, length - done));
						if (n < 0)
							throw new DropboxIOException(new IOException("stream ended after " + done + " of " + length + " bytes"));
						out.write(buf, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						if (listener != null && done < length && now - lastReport >= interval) {
							lastReport = now;
							listener.onProgress(done, length);
						}
					}
				} finally {
					out.close();
				}
				if (aborted)
					throw new DropboxPartialFileException(done);
				if (!part.renameTo(target) && !(target.delete() && part.renameTo(target)))
					throw new DropboxIOException(new IOException("cannot write " + target));
				if (listener != null)
					listener.onProgress(done, length);
			} catch (IOException e) {
				throw new DropboxIOException(e);
			} finally {
				part.delete();
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
