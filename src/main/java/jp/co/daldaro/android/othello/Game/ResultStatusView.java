/*
 * Shows one result entry: a 37×37 stone image taken from a board-style sprite sheet, with a
 * two-digit stone count beside it. The constructor loads the sheet chosen by the current
 * board-type preference. It cuts out the first stone when type is 0 and the next stone to the
 * right otherwise, then recycles the sheet. The owner must call Release() to free the cut-out
 * bitmap.
 */
package jp.co.daldaro.android.othello.Game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.UnbUtil;

//--------------------------------------------------------------
// ResultStatusView
// 結果表示用の石画像と石数を描画
//--------------------------------------------------------------
class ResultStatusView extends View {

	int			m_type;
	int			m_stone_num;
	
	Bitmap				m_img_stone = null;

	public ResultStatusView(Context context, GameView gv, int type, int stone_num)
	{
		super(context);

		m_type = type;
		m_stone_num = stone_num;
		String[]	rst_string = {
				"game_ishi_01.png",
				"game_ishi_01.png",
				"game_ishi_03.png",
				"game_ishi_04.png",
				"game_ishi_05.png",
				"game_ishi_06.png",
				"game_ishi_07.png",
		};
		Bitmap rst_img = UnbUtil.LoadAsBitmap(context,
				"game/"+rst_string[Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType]]);
		
		if (m_type == 0) {
			m_img_stone = UnbUtil.LoadRectBitmap(rst_img,  0,  0, 37, 37);
		}
		else {
			m_img_stone = UnbUtil.LoadRectBitmap(rst_img,  37,  0, 37, 37);
		}
		rst_img.recycle();
	}
	
	public void Release() {
		if (m_img_stone != null) {
			m_img_stone.recycle();
			m_img_stone = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		UnbUtil.TRACE("WinLoseView onDraw() "+getClass());
		Paint  paint = new Paint();
		paint.setAntiAlias(true);

		// The stone is drawn at the view origin and the count at layout x 70, with the text height
		// subtracted from the 37-unit cell and halved; "%02d" turns 5 into "05".
		UnbUtil.drawBitmap(canvas, m_img_stone,  0, 0, paint);
		paint.setColor(Color.argb(0xff,0xff,0xff,0xff));
		paint.setTextSize(UnbUtil.GetScrPos(32));

		int text_h = (int)(Math.abs(paint.getFontMetrics().ascent) + Math.abs(paint.getFontMetrics().descent));
		UnbUtil.TRACE("text_h = %d %f %f", text_h, paint.getFontMetrics().top, paint.getFontMetrics().descent);
		String	str = String.format("%02d", m_stone_num);
		paint.measureText(str);

		UnbUtil.drawText(canvas, str, UnbUtil.GetLayoutPos(70), (UnbUtil.GetLayoutPos(37)-text_h)/2, paint);
	}
}
