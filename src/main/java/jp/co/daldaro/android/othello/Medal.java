package jp.co.daldaro.android.othello;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * One flag byte per CPU level: 0x80 played, 0x02 won as black, 0x01 won as white. Kept in the
 * app's private file medal.dat.
 */
public class Medal {
	static final int LEVEL_MAX = 30;
	static final String FILE_NAME = "medal.dat";

	byte[] m_flag = new byte[LEVEL_MAX];

	public void init() {
		m_flag = new byte[LEVEL_MAX];
	}

	public void load(Context context) {
		init();
		try {
			FileInputStream in = context.openFileInput(FILE_NAME);
			in.read(m_flag);
			in.close();
		} catch (Exception e) {
			UnbUtil.TRACE("Medal load " + e);
		}
	}

	public void save(Context context) {
		try {
			FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(m_flag);
			out.close();
		} catch (Exception e) {
			UnbUtil.TRACE("Medal save " + e);
		}
	}

	public byte GetFlag(int level) {
		return m_flag[level];
	}

	public void SetFlag(int level, byte value) {
		m_flag[level] |= value;
	}

	public int GetMedalCount() {
		int cnt = 0;
		for (int i = 0; i < LEVEL_MAX; i++) {
			if ((m_flag[i] & 0x03) != 0) {
				cnt++;
			}
		}
		return cnt;
	}
}
