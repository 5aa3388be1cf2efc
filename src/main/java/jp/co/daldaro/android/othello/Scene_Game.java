/*
 * Builds the game screen: a top bar of seven image buttons, a GameView below it, and a second bar
 * that can be laid over the top of the game view. The buttons either open dialogs (game menu, move
 * list, game info, file menu, board graphics chooser, play speed) or call straight into GameView
 * and Main.getApp(). The constructor wires everything up, disables the main bar and only then
 * starts the GameView. enableToolbar, changeToolbar2Status and the ShowKifuToolbar methods are
 * public so that callers can update the bars as play moves on. The dialogs read the shared state
 * from m_GameView.m_kifu, and after Release clears m_GameView, Pause and Resume do nothing.
 */
package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

import jp.co.daldaro.android.othello.Game.GameView;
import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;
import jp.co.daldaro.android.unbads.UnbAds;

import unbalance.APPDATA;

public class Scene_Game extends AbsoluteLayout {
	/**
	 * The array sizes come from the static btnfile arrays. These are initialised when the class
	 * loads, so their lengths are known here even though the arrays are declared further down.
	 */
	public ImageButton	[] m_ToolBar_Btn = new ImageButton[btnfile.length];
	public ImageButton	[] m_ToolBar_Btn2 = new ImageButton[btnfile2.length];
	public GameView		m_GameView;
	AbsoluteLayout	m_kifubar_layout = null;
	/**
	 * Records whether m_kifubar_layout is currently a child of this layout. Both ShowKifuToolbar
	 * variants test it, so the bar is never added twice; Android rejects adding a view that
	 * already has a parent.
	 */
	boolean		m_showkifutoolbar = false;
	
	AbsoluteLayout bar_layout = null;

	public	Scene_Game(final Context context)
	{
		super(context);
		UnbUtil.TRACE("Scene_Game " + this);

		bar_layout = new AbsoluteLayout(context);
		ImageView	barbg_temp = new ImageView(context);
		barbg_temp.setImageBitmap(UnbUtil.LoadAsBitmapEx(context, "mainbar_bg.png"));
		
		bar_layout.addView(barbg_temp);

		// Each button is 36x40 and sits 45 units right of the previous one, starting at x=4. For
		// example, button 6 lands at x=274, so all seven fit in the 320-wide bar.
		for (int i=0; i<btnfile.length; i++)
		{
			m_ToolBar_Btn[i] = UnbButton.CreateButton(context, btnfile[i]);
			bar_layout.addView(m_ToolBar_Btn[i], new AbsoluteLayout.LayoutParams(
					UnbUtil.GetLayoutPos(36),
					UnbUtil.GetLayoutPos(40),
					UnbUtil.GetLayoutPos(i*45+4),
					UnbUtil.GetLayoutPos(2)));
		}
		
		// The game menu uses the end-of-game layout when m_stop is not STOP_NONE and the normal
		// layout otherwise. The buttons it shares with both layouts are wired after the dialog is
		// shown.
		m_ToolBar_Btn[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(Main.getApp(), R.style.NoTitle);

				if (m_GameView.m_stop != Kifu.STOP_NONE) {
					dialog.setContentView(R.layout.gamemenuend_dialog);
				} else {
					dialog.setContentView(R.layout.gamemenu_dialog);
				}
				dialog.show();
				
				
				// The replay button is only looked up and wired in the stopped case, the same case
				// that loaded gamemenuend_dialog. Before replaying, the review bar is hidden so it
				// does not stay over the board.
				if (m_GameView.m_stop != Kifu.STOP_NONE) {
					final Button btn_replay = (Button)dialog.findViewById(R.id.gamemenu_btn_replay);
					btn_replay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							ShowKifuToolbarEx(false);
							m_GameView.Replay();
						}
					});
				}
				
				final Button btn_chgGraphics = (Button)dialog.findViewById(R.id.gamemenu_btn_change);
				btn_chgGraphics.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						changeGraphics();
					}
				});

				final Button btn_sendMail = (Button)dialog.findViewById(R.id.gamemenu_btn_sendmail);
				btn_sendMail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						UnbUtil.SendMail(Main.getApp(), m_GameView.m_kifu);
					}
				});

				final Button btn_dispKifu = (Button)dialog.findViewById(R.id.gamemenu_btn_dispkifu);
				btn_dispKifu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// Fills a list with one row per recorded move, numbered from 1 and
						// preceded by the KIFU_START_CODE string. Only m_coord entries below
						// m_tesu are shown.
						final Dialog kifudialog = new Dialog(Main.getApp(), R.style.NoTitle);
						kifudialog.setContentView(R.layout.kifulist);
						kifudialog.show();
						final ListView kifu_list = (ListView)kifudialog.findViewById(R.id.list_kifu);
						ArrayAdapter<String>	adapter = new ArrayAdapter<String>(Main.getApp(), R.layout.dispkifuitem);
						
						final String [] teban = {"○", "●"};
						final String [] columns = {"A", "B", "C", "D", "E", "F", "G", "H"};
						final String [] reversecolumns = {"H", "G", "F", "E", "D", "C", "B", "A"};
						
						adapter.add(context.getResources().getString(R.string.KIFU_START_CODE));
						// The symbol alternates by move index: move 0 gets "○" and move 1 gets
						// "●". With a handicap greater than 0 the pattern shifts by one, so move 0
						// gets "●".
						for (int i=0; i<m_GameView.m_kifu.m_tesu; i++)
						{
							int color = i % 2;
							if (m_GameView.m_kifu.m_handicap > 0) {
								color = (i + 1) % 2; 
							}

							// Moves 1 to 9 get one more leading space than later moves, so the
							// colon lines up with two-digit move numbers.
							if (i < 9) {
								// An entry of 0xffff is printed as PASS. Any other entry is a
								// board index, where index % 8 gives the column and index / 8
								// gives the row.
								if (m_GameView.m_kifu.m_coord[i] == 0xffff) {
									adapter.add(String.format("   %d\uff1a\u3000%s\u3000PASS", i+1, teban[color%2].toString()));
								}
								else {
									// With m_teban 0, index 19 prints as "D, 3" (19%8=3 gives D,
									// 19/8+1=3). Otherwise the board is read from the other side:
									// reversecolumns[3] gives "E" and 8-19/8 gives row 6, so it
									// prints "E, 6".
									if (m_GameView.m_kifu.m_teban == 0) {
										adapter.add(String.format("   %d\uff1a\u3000%s\u3000%s, %d", i+1, teban[color%2].toString(), columns[m_GameView.m_kifu.m_coord[i]%8].toString(), m_GameView.m_kifu.m_coord[i]/8+1));
									} else {
										adapter.add(String.format("   %d\uff1a\u3000%s\u3000%s, %d", i+1, teban[color%2].toString(), reversecolumns[m_GameView.m_kifu.m_coord[i]%8].toString(), 8-m_GameView.m_kifu.m_coord[i]/8));
									}
								}
							}
							else {
								if (m_GameView.m_kifu.m_coord[i] == 0xffff) {
									adapter.add(String.format("  %d\uff1a\u3000%s\u3000PASS", i+1, teban[color%2].toString()));
								}
								else {
									if (m_GameView.m_kifu.m_teban == 0) {
										adapter.add(String.format("  %d\uff1a\u3000%s\u3000%s, %d", i+1, teban[color%2].toString(), columns[m_GameView.m_kifu.m_coord[i]%8].toString(), m_GameView.m_kifu.m_coord[i]/8+1));
									} else {
										adapter.add(String.format("  %d\uff1a\u3000%s\u3000%s, %d", i+1, teban[color%2].toString(), reversecolumns[m_GameView.m_kifu.m_coord[i]%8].toString(), 8-m_GameView.m_kifu.m_coord[i]/8));
									}
								}
							}
						}
						
						kifu_list.setFastScrollEnabled(true);
						kifu_list.setAdapter(adapter);
						
						final Button btn = (Button)kifudialog.findViewById(R.id.kifu_closebtn);
						btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								kifudialog.cancel();
							}
						});
					}
				});

				final Button btn_backtitle = (Button)dialog.findViewById(R.id.gamemenu_btn_backtitle);
				btn_backtitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Main.getApp().startSetting(3);
					}
				});
				
				final Button btn_cancel = (Button)dialog.findViewById(R.id.gamemenu_btn_cancel);
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
		
		m_ToolBar_Btn[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint button disables itself before starting the hint, so repeated taps
				// cannot start another one. Only enableToolbar turns it back on.
				m_ToolBar_Btn[1].setEnabled(false);
				m_GameView.hint_start();
			}
		});
		
		m_ToolBar_Btn[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.matta();
			}
		});
		
		m_ToolBar_Btn[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(Main.getApp(), R.style.NoTitle);
				dialog.setContentView(R.layout.gameinfo);
				
				DispGameInfo(dialog);
				
				dialog.show();

				final Button btn = (Button)dialog.findViewById(R.id.gameinfo_btn_ok);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
		
		m_ToolBar_Btn[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.getApp().startSetting(1);
			}
		});
		
		m_ToolBar_Btn[5].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(Main.getApp(), R.style.NoTitle);
				dialog.setContentView(R.layout.kifufilemenu_dialog);
				dialog.show();
				
				final Button btn_load = (Button)dialog.findViewById(R.id.kifufilemenu_dialog_btn_load);
				btn_load.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The request codes 200 (load) and 300 (save) let the onActivityResult of
						// the activity returned by Main.getApp() tell the two results apart.
						Intent intent = new Intent(Main.getApp(), LoadKifu.class);
						Main.getApp().startActivityForResult(intent, 200);
						
						dialog.cancel();
					}
				});

				final Button btn_save = (Button)dialog.findViewById(R.id.kifufilemenu_dialog_btn_save);
				btn_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Main.getApp(), SaveKifu.class);
						// The current record object is passed as an Intent extra, which compiles
						// only because Kifu is Serializable or Parcelable. The saved file name
						// from the preferences goes along with it.
						intent.putExtra("kifu_obj", m_GameView.m_kifu);
						intent.putExtra("kifu_filename", Main.getApp().m_prefs.saveFile);
						Main.getApp().startActivityForResult(intent, 300);
						
						dialog.cancel();
					}
				});

				
				
				final Button btn = (Button)dialog.findViewById(R.id.kifufilemenu_dialog_btn_cancel);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
		
		m_ToolBar_Btn[6].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.getApp(), Setting.class);
				Main.getApp().startActivity(intent);
			}
		});
		
		addView(bar_layout);

		m_GameView = new GameView(context, this);
		// The game view takes the 320x436 area directly below the 44-high bar.
		addView(m_GameView, new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(320),
				UnbUtil.GetLayoutPos(436),
				UnbUtil.GetLayoutPos(0),
				UnbUtil.GetLayoutPos(44)));
		
		// Every main bar button starts disabled once the view exists. They stay off until
		// something calls enableToolbar.
		disableToolbar();

		// The review bar is built now but not added. m_showkifutoolbar starts false, so a later
		// ShowKifuToolbar call adds it.
		CreateKifuToolbar(context);
		
		// The medal data is loaded, changed and saved in that order, so the flag for the current
		// computer level is merged into the stored data rather than replacing it.
		Main.getApp().m_medal.load(context);
		Main.getApp().m_medal.SetFlag(Main.getApp().m_prefs.comLevel, (byte)0x80);
		Main.getApp().m_medal.save(context);

		// Start runs last, after both bars and the listeners exist, because the game view may call
		// back into this layout.
		m_GameView.Start();
		
		((APPDATA)Main.getApp().getApplication()).CreateInterAd(context);
	}

	/**
	 * Buttons that Release has already set to null are skipped.
	 */
	public void	disableToolbar()
	{
		for(int i=0; i<m_ToolBar_Btn.length; ++i)
		{
			if (m_ToolBar_Btn[i] != null)
				m_ToolBar_Btn[i].setEnabled(false);
		}
	}

	/**
	 * Turns off only the hint and undo buttons, leaving the menu and the other buttons usable.
	 */
	public void disableToolbarItems_ex() {
		if (m_ToolBar_Btn[1] != null)
			m_ToolBar_Btn[1].setEnabled(false);
		if (m_ToolBar_Btn[1] != null)
			m_ToolBar_Btn[2].setEnabled(false);
	}

	public void	enableToolbar()
	{
		for(int i=0; i<m_ToolBar_Btn.length; ++i)
		{
			if (m_ToolBar_Btn[i] != null)
				m_ToolBar_Btn[i].setEnabled(true);
		}
	}
	
	/**
	 * Builds the game info text into a single string and sets it on the dialog's text view. The
	 * fields come from m_GameView.m_kifu, and the labels come from string resources.
	 */
	public void DispGameInfo(final Dialog dialog) {
		TextView textview = (TextView)dialog.findViewById(R.id.gameinfo_textview);

		String work = new String();
		
		final int []vstype = {
				R.string.vsCompter, 
				R.string.vsHuman
		};
		final int []teban = {
				R.string.Black, 
				R.string.White
		};
		final int []level = {
				R.string.Handicap_none,
				R.string.Handicap_1,
				R.string.Handicap_2,
				R.string.Handicap_3,
				R.string.Handicap_4
		};
		
		String title = null;
		String text = null;
		
		if (m_GameView.m_kifu.m_saveTitle != null) {
			title = m_GameView.m_kifu.m_saveTitle;
		}
		// vstype, teban and level are indexed directly by m_vsType, m_teban, m_win and m_handicap.
		// These need to be 0 to 1, 0 to 1, 0 to 1 and 0 to 4, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		String type = getResources().getString(vstype[m_GameView.m_kifu.m_vsType]);
		if (m_GameView.m_kifu.m_saveText != null) {
			text = m_GameView.m_kifu.m_saveText;
		}
		if (title != null) {
			work += (getResources().getString(R.string.SAVENAME) + ":" + title + "\n");
		}
		work += (getResources().getString(R.string.vsType) + ":" + type + "\n");
		
		// Against the computer (m_vsType 0) the text also shows the level as m_comLevel + 1 and
		// the player's colour. For example, m_comLevel 2 prints as Level 3.
		if (m_GameView.m_kifu.m_vsType == 0) {
			work += (getResources().getString(R.string.The_thinking_level_of_computer) + ":" + getResources().getString(R.string.Level) + (m_GameView.m_kifu.m_comLevel + 1) +  "\n");
			work += (getResources().getString(level[m_GameView.m_kifu.m_handicap]) + "\n");
			work += (getResources().getString(R.string.youTeban) + ":" + getResources().getString(teban[m_GameView.m_kifu.m_teban]) + "\n");
		} else {
			work += getResources().getString(level[m_GameView.m_kifu.m_handicap]) + "\n";
		}
		
		// The move shown is m_tesu + 1, the number of the next move. A fresh game therefore shows
		// 1.
		work += (getResources().getString(R.string.Move) + ":" + getResources().getString(R.string.MoveText, m_GameView.m_kifu.m_tesu + 1) + "\n");
		
		work += (getResources().getString(R.string.Status) + ":");
		if (m_GameView.m_kifu.m_stop == Kifu.STOP_NONE) {
			work += (getResources().getString(R.string.This_game_is_now_being_played));
		} else if (m_GameView.m_kifu.m_win == Kifu.WIN_EVEN) {
			work += (getResources().getString(R.string.Drawn));
		}
		else {
			// Against the computer the result is told from the player's side, by comparing m_win
			// with m_teban. For example, m_teban 1 and m_win 1 give "won". Between humans the
			// winning colour is named instead.
			if (m_GameView.m_kifu.m_vsType == 0) {
				if (m_GameView.m_kifu.m_win == m_GameView.m_kifu.m_teban) {
					work += (getResources().getString(R.string.You_have_won_this_game));
				}
				else {
					work += (getResources().getString(R.string.You_have_lost_this_game));
				}
			} else {
				work += (getResources().getString(R.string.won_this_game, getResources().getString(teban[m_GameView.m_kifu.m_win])));
			}
		}
		work += "\n";
		
		work += (getResources().getString(R.string.Hint) + ":");
		if (m_GameView.m_kifu.m_isHint != 0) {
			work += (getResources().getString(R.string.USED));
		} else {
			work += (getResources().getString(R.string.NOT_USED));
		}
		work += "\n";

		work += (getResources().getString(R.string.Undo) + ":");
		if (m_GameView.m_kifu.m_useMatta != 0) {
			work += (getResources().getString(R.string.USED));
		} else {
			work += (getResources().getString(R.string.NOT_USED));
		}
		textview.setText(work);
	}
	/**
	 * Builds the same text as DispGameInfo but with fixed English strings in place of resources.
	 * It ends after the Hint line, with no Undo line.
	 */
	public void DispGameInfo_e(final Dialog dialog) {
		TextView textview = (TextView)dialog.findViewById(R.id.gameinfo_textview);

		String work = new String();
		
		final String []vstype = {
				"vs Computer", 
				"vs Human"
		};
		final String []teban = {
				"Black", 
				"White"
		};
		final String []level = {
				"Handicap:none",
				"Handicap:１",
				"Handicap:２",
				"Handicap:３",
				"Handicap:４"
		};
		
		String title = null;
		String text = null;
		
		if (m_GameView.m_kifu.m_saveTitle != null) {
			title = m_GameView.m_kifu.m_saveTitle;
		}
		String type = vstype[m_GameView.m_kifu.m_vsType];
		if (m_GameView.m_kifu.m_saveText != null) {
			text = m_GameView.m_kifu.m_saveText;
		}
		if (title != null) {
			work += ("Saved game-name:" + title + "\n");
		}
		work += ("Type of the game:" + type + "\n");
		
		if (m_GameView.m_kifu.m_vsType == 0) {
			work += ("The thinking level of computer:Level" + (m_GameView.m_kifu.m_comLevel + 1) +  "\n");
			work += (level[m_GameView.m_kifu.m_handicap] + "\n");
			work += ("Your stone:" + teban[m_GameView.m_kifu.m_teban] + "\n");
		} else {
			work += level[m_GameView.m_kifu.m_handicap] + "\n";
		}
		
		work += ("Move:" + (m_GameView.m_kifu.m_tesu + 1) + "\n");
		
		work += ("Status:");
		if (m_GameView.m_kifu.m_stop == Kifu.STOP_NONE) {
			work += ("This game is now being played.");
		} else if (m_GameView.m_kifu.m_win == Kifu.WIN_EVEN) {
			work += ("Drawn");
		}
		else {
			if (m_GameView.m_kifu.m_vsType == 0) {
				if (m_GameView.m_kifu.m_win == m_GameView.m_kifu.m_teban) {
					work += ("You have won this game!");
				}
				else {
					work += ("You have lost this game!");
				}
			} else {
				work += (teban[m_GameView.m_kifu.m_win] + " has won this game!");
			}
		}
		work += "\n";
		
		work += ("Hint:");
		if (m_GameView.m_kifu.m_isHint != 0) {
			work += ("Used");
		} else {
			work += ("Not used");
		}
		textview.setText(work);
	}
	
	static String []btnfile = {
		"btn/bar_btn_menu",
		"btn/bar_btn_hint",
		"btn/bar_btn_matta",
		"btn/bar_btn_info",
		"btn/bar_btn_newgame",
		"btn/bar_btn_data",
		"btn/bar_btn_setting"};
	
	static String []btnfile2 = {
		"btn/bar_btn_kihu_saishohe",
		"btn/bar_btn_kihu_modoru",
		"btn/bar_btn_kihu_saisei",
		"btn/bar_btn_kihu_susumu",
		"btn/bar_btn_kihu_saigohe",
		"btn/bar_btn_kihu_sokudo"};
	
	/**
	 * Builds the review bar off-screen. It uses the same background as the main bar and wires its
	 * six buttons to the GameView playback calls.
	 */
	public void CreateKifuToolbar(Context context) {

		m_showkifutoolbar = false;

		m_kifubar_layout = new AbsoluteLayout(context);
		
		ImageView	barbg_temp2 = new ImageView(context);
		barbg_temp2.setImageBitmap(UnbUtil.LoadAsBitmapEx(context, "mainbar_bg.png"));
		
		m_kifubar_layout.addView(barbg_temp2);

		// The spacing here is 53 units starting at x=8, because there are six buttons rather than
		// seven. Button 5 lands at x=273.
		for (int i=0; i<btnfile2.length; i++)
		{
			m_ToolBar_Btn2[i] = UnbButton.CreateButton(context, btnfile2[i]);
			m_kifubar_layout.addView(m_ToolBar_Btn2[i], new AbsoluteLayout.LayoutParams(
					UnbUtil.GetLayoutPos(36),
					UnbUtil.GetLayoutPos(40),
					UnbUtil.GetLayoutPos(i*53+8),
					UnbUtil.GetLayoutPos(2)));
		}
		
		// Each navigation button moves the playback position with kifuPos, prevKifu or nextKifu,
		// then calls st0_stop_nextTeban.
		m_ToolBar_Btn2[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.kifuPos(0);
				m_GameView.st0_stop_nextTeban();
			}
		});

		m_ToolBar_Btn2[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.prevKifu();
				m_GameView.st0_stop_nextTeban();
			}
		});

		m_ToolBar_Btn2[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.st0_autoplay_start();
			}
		});

		m_ToolBar_Btn2[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.nextKifu();
				m_GameView.st0_stop_nextTeban();
			}
		});

		m_ToolBar_Btn2[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_GameView.kifuPos(999);
				m_GameView.st0_stop_nextTeban();
			}
		});

		m_ToolBar_Btn2[5].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens a seek bar dialog that adjusts m_prefs.playSpeed.
				LayoutInflater factory = (LayoutInflater)Main.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) factory.inflate(R.layout.speed_dialog, null);
				AlertDialog.Builder ad = new AlertDialog.Builder(Main.getApp());
				ad.setTitle(R.string.PLAYSPEED);
				ad.setView(layout);
				
				SeekBar sb = (SeekBar)layout.findViewById(R.id.speeddialog_seekbar);
				
				// The bar is inverted, so a lower playSpeed value sits further right. For example,
				// playSpeed 1.5 sets progress (4.0-1.5)*100 = 250.
				sb.setProgress((int) ((4.0f - Main.getApp().m_prefs.playSpeed) * 100.0f));
				
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar,	int progress,	boolean fromUser) {
						UnbUtil.TRACE("SEEK BAR %d", progress);
						// This is the inverse of the mapping above, playSpeed = 4 - progress/100.
						// Progress 250 gives back 1.5 and progress 0 gives 4.0. The value changes
						// in the preferences while dragging.
						Main.getApp().m_prefs.playSpeed = 4.0f - (((float)progress/400.0f) * 4.0f);
					}
				});

				// The preferences are written to storage only when OK is pressed. The in-memory
				// playSpeed has already changed either way.
				ad.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Main.getApp().m_prefs.save();
					}
				});
				ad.show();
			}
		});
	}
	
	/**
	 * Adds the review bar if it is absent and removes it if it is present. It covers the top 44
	 * units of the game view, and because it is added after the game view it is drawn over it.
	 */
	public void ShowKifuToolbar()
	{
		UnbUtil.TRACE("ShowKifuToolbarEx " + m_showkifutoolbar);

		if (!m_showkifutoolbar) {
			addView(m_kifubar_layout, new AbsoluteLayout.LayoutParams(
					UnbUtil.GetLayoutPos(320),
					UnbUtil.GetLayoutPos(44),
					UnbUtil.GetLayoutPos(0),
					UnbUtil.GetLayoutPos(44)));
			m_showkifutoolbar = true;
		} else {
			removeView(m_kifubar_layout);
			m_showkifutoolbar = false;
		}
	}
	/**
	 * Unlike ShowKifuToolbar, this sets the state asked for and does nothing if the bar is already
	 * in that state. That makes repeated calls harmless.
	 */
	public void ShowKifuToolbarEx(boolean b)
	{
		UnbUtil.TRACE("ShowKifuToolbarEx\u3000" + b + " " + m_showkifutoolbar);

		if (b) {
			if (!m_showkifutoolbar) {
				addView(m_kifubar_layout, new AbsoluteLayout.LayoutParams(
						UnbUtil.GetLayoutPos(320),
						UnbUtil.GetLayoutPos(44),
						UnbUtil.GetLayoutPos(0),
						UnbUtil.GetLayoutPos(44)));
				m_showkifutoolbar = true;
			}
		} else {
			if (m_showkifutoolbar) {
				removeView(m_kifubar_layout);
				m_showkifutoolbar = false;
			}
		}
	}

	/**
	 * With STOP_AUTOPLAY only the play button is enabled. With STOP_END the buttons follow the
	 * playback position: back and first need m_tesu > 0, and play, forward and last need m_tesu <
	 * m_max_tesu. Button 5 (speed) is never changed here, and STOP_NONE leaves every button as it
	 * is.
	 */
	public void changeToolbar2Status() {
		if (m_GameView.getSt0() == Kifu.STOP_AUTOPLAY)
		{
			m_ToolBar_Btn2[0].setEnabled(false);
			m_ToolBar_Btn2[1].setEnabled(false);
			m_ToolBar_Btn2[2].setEnabled(true);
			m_ToolBar_Btn2[3].setEnabled(false);
			m_ToolBar_Btn2[4].setEnabled(false);
		}
		else if ( m_GameView.getSt0() == Kifu.STOP_END ) {
			if (m_GameView.m_tesu <= 0) {
				// 最初
				m_ToolBar_Btn2[0].setEnabled(false);
				m_ToolBar_Btn2[1].setEnabled(false);
			} else {
				m_ToolBar_Btn2[0].setEnabled(true);
				m_ToolBar_Btn2[1].setEnabled(true);
			}
			if (m_GameView.m_tesu >= m_GameView.m_max_tesu) {
				// 最終
				m_ToolBar_Btn2[2].setEnabled(false);
				m_ToolBar_Btn2[3].setEnabled(false);
				m_ToolBar_Btn2[4].setEnabled(false);
			} else {
				m_ToolBar_Btn2[2].setEnabled(true);
				m_ToolBar_Btn2[3].setEnabled(true);
				m_ToolBar_Btn2[4].setEnabled(true);
			}
		}
	}

	public void changeGraphics() {
		String sBanThumb[] = {
				"dialogue_bgselect_01.png",
				"dialogue_bgselect_02.png",
				"dialogue_bgselect_03.png",
				"dialogue_bgselect_04.png",
				"dialogue_bgselect_05.png",
				"dialogue_bgselect_06.png",
				"dialogue_bgselect_07.png",
		};
		
		// select_ban is a field, not a local, because the anonymous listeners below change it.
		// Java lets inner classes capture only effectively final locals.
		select_ban = Main.getApp().m_prefs.banType;

		AlertDialog.Builder ad = new AlertDialog.Builder(Main.getApp());
		ad.setTitle(R.string.CHANGE_GRAPHICS);
		ad.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a changed choice is saved. It also sets m_loadType to 3 and calls
				// SetScreen(1), so OK on the current board does nothing.
				if (select_ban != Main.getApp().m_prefs.banType) {
					Main.getApp().m_prefs.banType = select_ban;
					Main.getApp().m_prefs.save();
					Main.getApp().m_loadType = 3;
					Main.getApp().SetScreen(1);
				}
			}
		});
		
		ad.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AbsoluteLayout disp = new AbsoluteLayout(Main.getApp());
		disp.setLayoutParams(new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(270), UnbUtil.GetLayoutPos(200), UnbUtil.GetLayoutPos(0), UnbUtil.GetLayoutPos(0)));

		Bitmap bmpLeftBtn = UnbUtil.LoadAsBitmapN(Main.getApp(), "dialogue_btn_bgselect_left.png");
		final ImageButton btn0 = UnbButton.CreateButtonN(Main.getApp(), bmpLeftBtn, new Rect(0, 0, 40, 200), new Rect(0, 200, 40, 200));
		btn0.setLayoutParams(new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(200), UnbUtil.GetLayoutPos(0), UnbUtil.GetLayoutPos(0)));

		Bitmap bmpRightBtn = UnbUtil.LoadAsBitmapN(Main.getApp(), "dialogue_btn_bgselect_right.png");
		final ImageButton btn1 = UnbButton.CreateButtonN(Main.getApp(), bmpRightBtn, new Rect(0, 0, 40, 200), new Rect(0, 200, 40, 200));
		btn1.setLayoutParams(new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(200), UnbUtil.GetLayoutPos(230), UnbUtil.GetLayoutPos(0)));
		
		// Thumbnails are picked through m_prefs.def_banType, so a selection index maps to a
		// sBanThumb entry by way of that table rather than directly.
		final Bitmap  bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), sBanThumb[Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType]]);
		final ImageView view = new ImageView(Main.getApp());
		view.setImageBitmap(bitmap);
		disp.addView(view, new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(190), UnbUtil.GetLayoutPos(200), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(0)));
		
		disp.addView(btn0);
		disp.addView(btn1);
		
		ad.setView(disp);
		
		ad.create().show();
		
		// The selection runs from 0 to m_prefs.extra. Left is off at 0, right is off at extra, and
		// both are off when extra is 0.
		if (Main.getApp().m_prefs.extra == 0) {
			btn0.setEnabled(false);
			btn1.setEnabled(false);
		}
		if (select_ban == 0) {
			btn0.setEnabled(false);
		}
		if (select_ban == Main.getApp().m_prefs.extra) {
			btn1.setEnabled(false);
		}
		
		btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping left clamps at 0 and disables left. Any step left makes right available
				// again.
				select_ban--;
				
				if (select_ban <= 0) {
					select_ban = 0;
					btn0.setEnabled(false);
					btn1.setEnabled(true);
				} else {
					btn1.setEnabled(true);
				}
				
				Bitmap  bitmap = UnbUtil.LoadAsBitmapExN(Main.getApp(), sBanThumb[Main.getApp().m_prefs.def_banType[select_ban]]);
				view.setImageBitmap(bitmap);
			}
		});
		
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping right clamps at m_prefs.extra and disables right. For example, with
				// extra 2, going from 1 to 2 turns right off and left on.
				select_ban++;
				
				if (select_ban >= Main.getApp().m_prefs.extra) {
					select_ban = Main.getApp().m_prefs.extra;
					btn1.setEnabled(false);
					btn0.setEnabled(true);
				} else {
					btn0.setEnabled(true);
				}
				
				Bitmap  bitmap = UnbUtil.LoadAsBitmapExN(Main.getApp(), sBanThumb[Main.getApp().m_prefs.def_banType[select_ban]]);
				view.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Passes through to the game view. Once Release has cleared m_GameView, this does nothing.
	 */
	public	void	Pause() {
		UnbUtil.TRACE("Scene_Game Pause");
		if (m_GameView != null) {
			m_GameView.Pause();
		}
	}
	
	public	void	Resume() {
		UnbUtil.TRACE("Scene_Game Resume");
		if (m_GameView != null) {
			m_GameView.Resume();
		}
	}
	
	/**
	 * Clears the images on each main bar button, sets the buttons to null and then releases the
	 * game view. After this, disableToolbar and enableToolbar skip the null buttons.
	 */
	public	void Release() {
		UnbUtil.TRACE("Scene_Game Release");

		for (int i=0; i<m_ToolBar_Btn.length; i++) {
			m_ToolBar_Btn[i].setBackgroundDrawable(null);
			m_ToolBar_Btn[i].setImageDrawable(null);
			m_ToolBar_Btn[i].setImageBitmap(null);
			m_ToolBar_Btn[i] = null;
		}
		
		if (m_GameView != null) {
			m_GameView.Release();
		}
		
		m_GameView = null;
	}

	/**
	 * A null record is ignored and the current one is kept.
	 */
	public void SetKifu(Kifu  kifu)
	{
		if (kifu != null) {
			m_GameView.m_kifu = kifu;
		}
	}
	
	int	select_ban;

	/**
	 * Returns at once if m_removeads is set. Otherwise it updates the daily counter in the
	 * preferences, shows the ad dialog and stores a new counter value for the day.
	 */
	public void UnbAdShow() {
		if (Main.getApp().m_removeads){
			return;
		}
		Calendar cal = Calendar.getInstance();
		// Calendar.DATE is the day of the month, so ckDay matches any month's day with the same
		// number.
		int dy = cal.get(Calendar.DATE);
		
		if (dy == Main.getApp().m_prefs.ckDay) {
			if (Main.getApp().m_prefs.adCount > 0) {
				Main.getApp().m_prefs.adCount--;
				Main.getApp().m_prefs.save();
				UnbUtil.TRACE("adCount " + Main.getApp().m_prefs.adCount);
			}
		}
		
		AlertDialog.Builder ad = new AlertDialog.Builder(Main.getApp());
		LayoutInflater factory = Main.getApp().getLayoutInflater();
		View layout = factory.inflate(R.layout.dlgview, null);
		// The dialog body comes from dlgview. Its FrameLayout adView is looked up from the
		// inflated view.
		FrameLayout container = (FrameLayout) layout.findViewById(R.id.adView);
		ad.setView(layout);

		ad.setPositiveButton(R.string.CLOSE, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing by button or by cancel both call RestoreBanner, so the banner comes back
				// however the dialog ends.
				Main.getApp().RestoreBanner();
			}
		});

		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UnbUtil.TRACE("閉じる");
				Main.getApp().RestoreBanner();
			}
		});
		// With setCancelable(false) the back key does not dismiss the dialog, so CLOSE is the way
		// out for the user.
		ad.setCancelable(false);
		ad.show();
		
		final Random rnd = new Random(System.currentTimeMillis());
		
		Main.getApp().m_prefs.ckDay = dy;
		
		// abs(nextInt()) % 6 gives 0 to 5 for ordinary values, and values below 3 are raised by 3.
		// For example, 1 becomes 4 and 4 stays 4, so the count usually lands between 3 and 5.
		int nseed = Math.abs(rnd.nextInt()) % 6;

		UnbUtil.TRACE("1 NEXT SEED " + nseed);
		
		if (nseed < 3) {
			nseed += 3;
			UnbUtil.TRACE("2 NEXT SEED " + nseed);
		}
		
		Main.getApp().m_prefs.adCount = nseed; 

		Main.getApp().m_prefs.save();
		
		UnbUtil.TRACE("3 NEXT SEED " + nseed);
	}
	
	/**
	 * Delegates to UnbAdShow, so the daily counter is updated as well.
	 */
	public void showRectAd() {
		UnbAdShow();
	}

	/**
	 * Shows the same ad dialog without touching the counter. Closing it restores the banner and
	 * then moves to the scene held in UnbAds.obj().m_settingID.
	 */
	public void showRectAd2() {
		AlertDialog.Builder ad = new AlertDialog.Builder(Main.getApp());
		LayoutInflater factory = Main.getApp().getLayoutInflater();
		View layout = factory.inflate(R.layout.dlgview, null);
		FrameLayout container = (FrameLayout) layout.findViewById(R.id.adView);
		ad.setView(layout);

		ad.setPositiveButton(R.string.CLOSE, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Main.getApp().RestoreBanner();
				Main.getApp().nextScene(UnbAds.obj().m_settingID);
			}
		});

		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UnbUtil.TRACE("閉じる");
				Main.getApp().RestoreBanner();
				Main.getApp().nextScene(UnbAds.obj().m_settingID);
			}
		});
		ad.setCancelable(false);
		ad.show();
	}
}
