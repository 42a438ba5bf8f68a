// Stand-in for Google Play services' MetadataBuffer: the Metadata a query found; empty once
// closed.
package com.google.android.gms.drive;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {

	private List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = items;
	}

	public Iterator<Metadata> iterator() {
		return items.iterator();
	}

	public void close() {
		items = Collections.emptyList();
	}
}
