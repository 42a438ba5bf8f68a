// Stand-in for Google Play services' Drive: the Drive API, its file scope and its entry point.
// The stand-in Drive keeps its folders and files in a local folder (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

	public static final Api<Void> API = new Api<Void>("Drive.API");

	public static final Scope SCOPE_FILE = new Scope("drive.file");

	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}
