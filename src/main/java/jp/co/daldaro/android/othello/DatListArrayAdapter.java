package jp.co.daldaro.android.othello;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.io.File;
import java.util.List;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

/**
 * Shows the saved records of a list that the screen keeps and changes itself. Each row reads its
 * file when drawn, so an edited title shows after notifyDataSetChanged. One row at a time is
 * checked through its radio button.
 */
public class DatListArrayAdapter extends ArrayAdapter<DatListItem> {
	List<DatListItem> m_items;

	public DatListArrayAdapter(Context context, List<DatListItem> items) {
		super(context, R.layout.datlistitem, items);
		m_items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.datlistitem, parent, false);
		}
		DatListItem item = m_items.get(position);
		RadioButton radiobtn = (RadioButton) convertView.findViewById(R.id.kifusel_radiobtn);

		Kifu kifu = (Kifu) UnbUtil.ReadObjectFile(getContext(), new File(getContext().getFilesDir(), item.m_FileName).getPath());
		if (kifu != null) {
			radiobtn.setText(kifu.m_saveTitle + "\n" + kifu.getKifuFileInfoString(getContext(), item.m_date));
		} else {
			radiobtn.setText(item.m_FileName);
		}
		radiobtn.setChecked(item.m_bChecked);
		radiobtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < m_items.size(); i++) {
					m_items.get(i).m_bChecked = (i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public int GetSelectPos() {
		for (int i = 0; i < m_items.size(); i++) {
			if (m_items.get(i).m_bChecked) {
				return i;
			}
		}
		return -1;
	}

	public void ResetSelectPos() {
		for (int i = 0; i < m_items.size(); i++) {
			m_items.get(i).m_bChecked = false;
		}
	}
}
