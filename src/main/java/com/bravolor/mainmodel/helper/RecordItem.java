/*
 * A mutable data holder for one record and its UI flags; identity comes only from id, so equals
 * and hashCode ignore every other field.
 */
package com.bravolor.mainmodel.helper;

import java.util.List;

public class RecordItem {

	/**
	 * Left unassigned, so it is 0.
	 */
	public static byte TYPE_NONE;
	public static byte TYPE_PRIMARY = 1;
	public static byte TYPE_SECONDARY = 2;
	public static byte TYPE_TERTIARY = 3;
	public int index;
	public int count;
	public byte[] content;
	public String text;
	public String summary;
	public int start;
	public int end;
	public CategoryItem category;
	public int status;
	public List<Bookmark> sections;
	public boolean checked;
	public boolean expanded;
	public boolean loaded;
	public int state;
	public int id;
	public String title;
	public int type;
	public int language;
	public boolean edited;
	public boolean custom;
	public boolean hasNote;
	public boolean locked;
	public boolean uncompressed;

	public RecordItem() {
		checked = false;
		expanded = false;
		loaded = false;
		state = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(!(obj instanceof RecordItem))
			return false;

		RecordItem item = (RecordItem) obj;
		// Two records with the same id compare equal even if title, content or flags differ, which
		// affects list lookups and removals.
		return (id == item.id);
	}

	@Override
	public int hashCode() {
		// Returns id itself, consistent with equals, so equal records always land in the same hash
		// bucket.
		return id;
	}

	public RecordItem(int id) {
		this.id = id;
		checked = false;
		expanded = false;
		loaded = false;
		state = 0;
	}

	public RecordItem(int id, String title, int type, int extra) {
		this.id = id;
		this.title = title;
		this.type = type;
		checked = false;
		expanded = false;
		loaded = false;
		state = 0;
	}
}
