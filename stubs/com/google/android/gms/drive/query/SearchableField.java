// Stand-in for Google Play services' Drive SearchableField: a Metadata field a Filter can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {

	public static final SearchableField<String> TITLE = new SearchableField<String>() {
		String valueOf(Metadata md) {
			return md.getTitle();
		}
	};

	public static final SearchableField<String> MIME_TYPE = new SearchableField<String>() {
		String valueOf(Metadata md) {
			return md.getMimeType();
		}
	};

	public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
		Boolean valueOf(Metadata md) {
			return md.isTrashed();
		}
	};

	SearchableField() {
	}

	abstract T valueOf(Metadata md);
}
