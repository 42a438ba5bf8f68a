// Stand-in for KProgressHUD (kaopiz): a plain indeterminate progress dialog (a spinner).
package kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public final class KProgressHUD {

	private final ProgressDialog dialog;

	private KProgressHUD(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/** Call on the main thread, with an activity context. */
	public static KProgressHUD get(Context context) {
		return new KProgressHUD(context);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
