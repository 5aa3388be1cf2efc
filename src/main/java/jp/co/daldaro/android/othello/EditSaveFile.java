package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

/**
 * Rewrites a saved record at the full path "kifu_filename". "mode" 0 edits the title and memo of
 * that file; mode 1 writes the record in "kifu_obj" over it under the title and memo entered. On
 * success it returns the record and the path with result code 1.
 */
public class EditSaveFile extends MyActivity {
	public Kifu m_kifu;
	public String m_SaveName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		UnbUtil.CalcLayoutRate(this);

		Intent intent = getIntent();
		m_SaveName = intent.getStringExtra("kifu_filename");
		if (intent.getIntExtra("mode", 0) == 0) {
			m_kifu = (Kifu)UnbUtil.ReadObjectFile(this, m_SaveName);
		} else {
			m_kifu = (Kifu)intent.getSerializableExtra("kifu_obj");
		}

		final TextView saveTitle = (TextView) findViewById(R.id.save_savename);
		final TextView saveMemo = (TextView) findViewById(R.id.save_memo);
		saveTitle.setText(m_kifu.m_saveTitle);
		saveMemo.setText(m_kifu.m_saveText);

		Button SaveBtn = (Button) findViewById(R.id.savefile_btn);
		SaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_kifu.m_saveTitle = saveTitle.getText().toString();
				m_kifu.m_saveText = saveMemo.getText().toString();
				if (m_kifu.m_saveTitle.length() == 0) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(v.getContext());
					alertDlg.setTitle(R.string.NEWSAVE);
					alertDlg.setMessage(R.string.Enter_the_saved_game_name);
					alertDlg.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDlg.create().show();
					return;
				}
				if (UnbUtil.SaveObjectFile(EditSaveFile.this, m_SaveName, m_kifu)) {
					Intent intent = new Intent();
					intent.putExtra("kifu_obj", m_kifu);
					intent.putExtra("kifu_filename", m_SaveName);
					setResult(1, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrameLayout layout = (FrameLayout) findViewById(R.id.save_layout);
		if (!Main.getApp().m_removeads) {
			layout.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			layout.addView(((APPDATA)getApplication()).getAdViewEx(this));
		}
	}
}
