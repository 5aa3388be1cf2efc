package jp.co.daldaro.android.othello;

import android.os.Bundle;
import android.widget.TextView;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

/**
 * SaveFile's screen for a record already saved at the full path "kifu_filename". "mode" 0 edits
 * the title and memo of that file; mode 1 writes the record in "kifu_obj" over it under the title
 * and memo entered. On success it returns the record and the path with result code 1.
 */
public class EditSaveFile extends SaveFile {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("mode", 0) == 0) {
			m_kifu = (Kifu)UnbUtil.ReadObjectFile(this, getIntent().getStringExtra("kifu_filename"));
		}
		((TextView) findViewById(R.id.save_savename)).setText(m_kifu.m_saveTitle);
		((TextView) findViewById(R.id.save_memo)).setText(m_kifu.m_saveText);
	}

	@Override
	public boolean SaveKifuFile() {
		m_SaveName = getIntent().getStringExtra("kifu_filename");
		return UnbUtil.SaveObjectFile(this, m_SaveName, m_kifu);
	}
}
