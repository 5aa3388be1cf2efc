package jp.co.daldaro.android.othello;

/**
 * One saved record in the file lists: its bare file name, its date and whether its row is checked.
 */
public class DatListItem {
	public String m_FileName;
	public long m_date;
	public boolean m_bChecked = false;

	public DatListItem(String fileName, long date) {
		m_FileName = fileName;
		m_date = date;
	}
}
