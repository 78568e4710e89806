package com.priviria.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A flat list of sections: each section is one header position followed by its rows. Headers are
 * not enabled, so a tap on one is not reported.
 */
public abstract class GroupBaseAdapter extends BaseAdapter {

	public static class IndexPath {
		private int row;
		private int section;

		/** row is -1 for a section header */
		public IndexPath(int row, int section) {
			this.row = row;
			this.section = section;
		}

		public int getRow() {
			return row;
		}

		public int getSection() {
			return section;
		}
	}

	public abstract int getSectionCount();

	public abstract int getRowCount(int section);

	/**
	 * Called only for header positions, so row is always -1 here.
	 */
	public abstract View getSectionView(int section, int row, View convertView, ViewGroup parent);

	/**
	 * position is the flat position in the whole list, not the row within the section.
	 */
	public abstract View getRowView(int row, int section, int position, View convertView, ViewGroup parent);

	/**
	 * Maps a flat position to its section and row; e.g. sections of 2 and 3 rows give position 3 as
	 * section 1, header (row -1). Null past the end.
	 */
	public IndexPath getIndexPath(int position) {
		if (position < 0) {
			return null;
		}
		int start = 0;
		int count = getSectionCount();
		for (int section = 0; section < count; section++) {
			// Each section takes one header position plus its rows: with rows of 2 and 3, section
			// 0 spans 0-2 and section 1 spans 3-6.
			int end = start + 1 + getRowCount(section);
			if (position < end) {
				// Subtracting the header position makes the header row -1 and the first row 0.
				return new IndexPath(position - start - 1, section);
			}
			start = end;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		int count = getSectionCount();
		for (int section = 0; section < count; section++) {
			// Must count the same way as getIndexPath, or later positions would map to the wrong
			// section.
			total += 1 + getRowCount(section);
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		return getIndexPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are never enabled, so the list has to ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		IndexPath indexPath = getIndexPath(position);
		// Positions out of range are reported as disabled.
		return indexPath != null && indexPath.getRow() >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexPath indexPath = getIndexPath(position);
		// position must lie within getCount(); getIndexPath gives null outside it.
		if (indexPath.getRow() < 0) {
			return getSectionView(indexPath.getSection(), indexPath.getRow(), convertView, parent);
		}
		return getRowView(indexPath.getRow(), indexPath.getSection(), position, convertView, parent);
	}
}
