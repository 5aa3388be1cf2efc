package jp.co.daldaro.android.othello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

/** Saving, overwriting, editing, deleting, mailing and loading records, and the game menu's mail and move list. */
public class RecordTest extends OthelloTestBase {

	@Test
	public void savesNewRecordUnderTitle() throws Exception {
		start();
		// One move each against the computer, then the record is saved.
		playLegal();
		SaveKifu sk = fileMenu(R.id.kifufilemenu_dialog_btn_save, SaveKifu.class, 300);
		assertFalse(sk.m_layout.getChildAt(3).isEnabled());
		click(sk.m_layout.getChildAt(2));
		SaveFile sf = open(sk, SaveFile.class, 300);
		// An empty title: a dialog, no file, the screen stays.
		click(sf.findViewById(R.id.savefile_btn));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, kif2().length);
		assertFalse(sf.isFinishing());
		((TextView) sf.findViewById(R.id.save_savename)).setText("My game");
		click(sf.findViewById(R.id.savefile_btn));
		File[] files = kif2();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("dat_\\d+_-?\\d+\\.kif2"));
		assertEquals(2, ((Kifu) UnbUtil.ReadObjectFile(main, files[0].getPath())).m_tesu);
		back(sf, sk, SaveFile.class);
		assertTrue(sk.isFinishing());
		back(sk, main, SaveKifu.class);
		assertEquals(files[0].getPath(), main.m_prefs.saveFile);
		click(Main.getSceneGame().m_ToolBar_Btn[3]);
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.gameinfo_textview)).contains("My game"));
		// The stored file is offered for overwrite the next time.
		sk = fileMenu(R.id.kifufilemenu_dialog_btn_save, SaveKifu.class, 300);
		assertTrue(sk.m_layout.getChildAt(3).isEnabled());
	}

	@Test
	public void overwritesEditsAndDeletesSavedRecords() {
		start();
		String a = put(1, kifu("A", 1, 1));
		String b = put(2, kifu("B", 1, 1));
		main.m_prefs.saveFile = a;
		SaveKifu sk = fileMenu(R.id.kifufilemenu_dialog_btn_save, SaveKifu.class, 300);
		assertTrue(text(sk.listview.getChildAt(0)).startsWith("B\n"));
		// Overwrite writes the game on the screen (no move yet, vs computer) over the stored file.
		click(sk.m_layout.getChildAt(3));
		EditSaveFile ed = open(sk, EditSaveFile.class, 500);
		((TextView) ed.findViewById(R.id.save_savename)).setText("A2");
		click(ed.findViewById(R.id.savefile_btn));
		back(ed, sk, EditSaveFile.class);
		Kifu k = (Kifu) UnbUtil.ReadObjectFile(main, a);
		assertEquals(0, k.m_tesu);
		assertEquals(0, k.m_vsType);
		assertTrue(text(row(sk.listview, 1)).startsWith("A2\n"));
		// Edit changes only the title of the checked file.
		click(row(sk.listview, 2));
		click(sk.m_Btn[0]);
		ed = open(sk, EditSaveFile.class, 500);
		assertEquals("B", text(ed.findViewById(R.id.save_savename)));
		((TextView) ed.findViewById(R.id.save_savename)).setText("B2");
		click(ed.findViewById(R.id.savefile_btn));
		back(ed, sk, EditSaveFile.class);
		assertTrue(text(row(sk.listview, 2)).startsWith("B2\n"));
		assertEquals(1, ((Kifu) UnbUtil.ReadObjectFile(main, b)).m_tesu);
		// Delete: No keeps the file and row, Yes removes both and the overwrite of that file.
		click(row(sk.listview, 1));
		answerDelete(sk.m_Btn[1], DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, kif2().length);
		assertEquals(2, sk.listview.getAdapter().getCount());
		answerDelete(sk.m_Btn[1], DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(a).exists());
		assertEquals(1, sk.listview.getAdapter().getCount());
		assertFalse(sk.m_layout.getChildAt(3).isEnabled());
	}

	@Test
	public void loadListEditsAndDeletes() throws Exception {
		start();
		put(1, kifu("A", 1, 1));
		put(2, kifu("B", 1, 1));
		junk();
		LoadKifu lk = fileMenu(R.id.kifufilemenu_dialog_btn_load, LoadKifu.class, 200);
		assertEquals("dat_3_3.kif2", text(row(lk.listview, 3)));
		click(row(lk.listview, 2));
		click(lk.m_Btn[0]);
		EditSaveFile ed = open(lk, EditSaveFile.class, 1);
		((TextView) ed.findViewById(R.id.save_savename)).setText("B2");
		click(ed.findViewById(R.id.savefile_btn));
		back(ed, lk, EditSaveFile.class);
		assertTrue(text(row(lk.listview, 2)).startsWith("B2\n"));
		answerDelete(lk.m_Btn[1], DialogInterface.BUTTON_NEUTRAL);
		assertEquals(3, kif2().length);
		answerDelete(lk.m_Btn[1], DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(main.getFilesDir(), "dat_2_2.kif2").exists());
		assertEquals(2, lk.listview.getAdapter().getCount());
	}

	@Test
	public void mailsRecordFromListsAndGameMenu() {
		// A new game against a person, with the stored side White, lists and mails C4 as its board shows it.
		NewGameTest.sp().edit().putInt("vsType", 1).putInt("teban", 1).commit();
		start();
		touch(2, 3);
		waitUntil(() -> Main.getSceneGame().m_ToolBar_Btn[0].isEnabled());
		click(Main.getSceneGame().m_ToolBar_Btn[0]);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gamemenu_btn_dispkifu));
		ListView moves = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_kifu);
		assertTrue(moves.getAdapter().getItem(1).toString().endsWith("C, 4"));
		click(Main.getSceneGame().m_ToolBar_Btn[0]);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gamemenu_btn_sendmail));
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("01:B(C, 4)\n"));
		// The autosaved game (one move, titled) resumes; its menu mails it.
		UnbUtil.SaveObjectFile(null, RuntimeEnvironment.getApplication().getFilesDir() + "/autosave.dat", kifu("Now", 0, 1));
		start();
		click(Main.getSceneGame().m_ToolBar_Btn[0]);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gamemenu_btn_sendmail));
		assertMail(shadowOf(main).getNextStartedActivity(), "Now");
		put(1, kifu("A", 1, 1));
		SaveKifu sk = fileMenu(R.id.kifufilemenu_dialog_btn_save, SaveKifu.class, 300);
		click(row(sk.listview, 1));
		click(sk.m_Btn[2]);
		assertMail(shadowOf(sk).getNextStartedActivity(), "A");
		LoadKifu lk = fileMenu(R.id.kifufilemenu_dialog_btn_load, LoadKifu.class, 200);
		click(row(lk.listview, 1));
		click(lk.m_Btn[2]);
		assertMail(shadowOf(lk).getNextStartedActivity(), "A");
	}

	@Test
	public void loadsFinishedUnfinishedAndBadRecords() throws Exception {
		start();
		String done = put(1, kifu("Done", 1, 0));
		put(2, kifu("Open", 0, 1));
		junk();
		load(1);
		assertEquals(done, main.m_prefs.saveFile);
		assertNotEquals(0, game().m_stop);
		assertTrue(Main.getSceneGame().m_showkifutoolbar);
		assertEquals(4, app_othello.CR_GetColorCount(1));
		// Unfinished, human against human: white to move, a touch plays.
		load(2);
		assertEquals(0, game().m_stop);
		assertTrue(Main.getSceneGame().m_ToolBar_Btn[5].isEnabled());
		assertEquals(2, app_othello.CR_GetColorToMove());
		playLegal();
		// Not a record: the load-error dialog.
		load(3);
		assertTrue(game().m_bLoadErr);
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.loaderr_btn_ok));
		assertFalse(d.isShowing());
		// The game goes on from the stored settings.
		idle(1100);
		assertTrue(Main.getSceneGame().m_ToolBar_Btn[5].isEnabled());
	}

	/** Touches the first legal square of the side to move, then waits until the record (2 moves) is autosaved. */
	private void playLegal() {
		int p = 0;
		while (app_othello.CR_IsMoveLegal(pos(p % 8, p / 8)) == 0) {
			p++;
		}
		touch(p % 8, p / 8);
		waitUntil(() -> game().m_kifu.m_tesu == 2);
	}

	/** Loads a listed file through toolbar 5, Load, its row and the load button, then waits out the start delay. */
	private void load(int n) {
		LoadKifu lk = fileMenu(R.id.kifufilemenu_dialog_btn_load, LoadKifu.class, 200);
		click(row(lk.listview, n));
		click(lk.m_layout.getChildAt(8));
		back(lk, main, LoadKifu.class);
		idle(1100);
	}

	/** Toolbar button 5, then Save or Load in its menu. */
	private <T extends Activity> T fileMenu(int btn, Class<T> cls, int req) {
		click(Main.getSceneGame().m_ToolBar_Btn[5]);
		click(ShadowDialog.getLatestDialog().findViewById(btn));
		return open(main, cls, req);
	}

	/** Starts the screen that from asked for, its Intent copied through a Parcel as the system does. */
	private static <T extends Activity> T open(Activity from, Class<T> cls, int req) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(req, r.requestCode);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, copy(r.intent)).setup().get();
	}

	/** Hands the result of screen from back to the screen to that started it. */
	private static void back(Activity from, Activity to, Class<?> cls) {
		Intent data = shadowOf(from).getResultIntent();
		shadowOf(to).receiveResult(new Intent(to, cls), shadowOf(from).getResultCode(), data == null ? null : copy(data));
		idle(10);
	}

	private static Intent copy(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		c.setExtrasClassLoader(Kifu.class.getClassLoader());
		return c;
	}

	/** The laid-out row of the file dat_N_N.kif2 (saved at N s, so newest first). */
	private static RadioButton row(ListView lv, int n) {
		idle(10);
		DatListArrayAdapter a = (DatListArrayAdapter) lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).m_FileName.equals("dat_" + n + "_" + n + ".kif2")) {
				return (RadioButton) lv.getChildAt(i);
			}
		}
		throw new AssertionError(n);
	}

	private static void answerDelete(android.view.View btn, int which) {
		click(btn);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		click(d.getButton(which));
	}

	private static void assertMail(Intent i, String title) {
		assertEquals(title, i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(":" + title + "\n"));
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("01:B(C, 4)\n"));
	}

	private static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	private File[] kif2() {
		return main.getFilesDir().listFiles(UnbUtil.getFileExtensionFilter(".kif2"));
	}

	/** dat_3_3.kif2, not a record. */
	private void junk() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "dat_3_3.kif2"));
		out.write(new byte[] { 1, 2, 3, 4, 5 });
		out.close();
	}

	private String put(int n, Kifu k) {
		File f = new File(main.getFilesDir(), "dat_" + n + "_" + n + ".kif2");
		UnbUtil.SaveObjectFile(main, f.getPath(), k);
		f.setLastModified(n * 1000L);
		return f.getPath();
	}

	/** A record of one move (black C4) under the given title, stop state and opponent type. */
	private static Kifu kifu(String title, int stop, int vs) {
		Kifu k = new Kifu();
		k.m_saveTitle = title;
		k.m_stop = stop;
		k.m_vsType = vs;
		k.Kifu_setKifu(0, (char) (2 + 8 * 3), 0);
		k.m_tesu = 1;
		return k;
	}
}
