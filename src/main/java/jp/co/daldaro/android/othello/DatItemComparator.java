/*
 * Sorts saved records newest first: comparing b's date with a's reverses Long.compare.
 */
package jp.co.daldaro.android.othello;

import java.util.Comparator;

/**
 * Newest record first.
 */
public class DatItemComparator implements Comparator<DatListItem> {
	public int compare(DatListItem a, DatListItem b) {
		return Long.compare(b.m_date, a.m_date);
	}
}
