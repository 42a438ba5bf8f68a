// Stand-in for Google Play services' Drive query Filters: field equality and "all of".
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Filters {

	private Filters() {
	}

	public static <T> Filter eq(final SearchableField<T> field, final T value) {
		return new Filter() {
			// This stub tests each item locally, whereas real Drive filters are evaluated by the
			// Drive service.
			boolean matches(Metadata md) {
				T actual = field.valueOf(md);
				return value == null ? actual == null : value.equals(actual);
			}
		};
	}

	public static Filter and(List<Filter> filters) {
		final List<Filter> all = new ArrayList<Filter>(filters);
		return new Filter() {
			boolean matches(Metadata md) {
				for (Filter f : all) {
					if (!f.matches(md))
						return false;
				}
				return true;
			}
		};
	}
}
