/*
 * Loads a comma-separated glyph table from the asset font/font.fnt and lays out text as sprites,
 * one per character, through a SpriteBatch. The constructor fills two maps keyed by character
 * code: glyphs holds the Glyph to draw, and metrics holds seven numbers from which every method
 * takes size, offset and advance after dividing by scale = cellSize / size. The draw methods move
 * a cursor left to right and step down on '\n' or when the cursor passes right + wrapMargin. Any
 * character without metrics is treated as a space. lineHeight and bracketWidth are fields that
 * each call overwrites, so they hold only the latest call's values.
 */
package jp.cysara.font;

import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.cysara.engine.framework.Assets;
import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.game.GameStorage;

public class FontRenderer {
	
	/**
	 * Keyed by character code; a char passed to get is widened to its int code.
	 */
	public final SparseArray<Glyph> glyphs;
	
	/**
	 * Each entry is one parsed file line of eight ints, in file order; a duplicate character code
	 * keeps both rows here.
	 */
	ArrayList<Integer[]> rows;
	/**
	 * Maps column 0 of a line to columns 1 to 7, so metrics index k is file column k+1; a later
	 * line with the same code overwrites an earlier one.
	 */
	SparseArray<Integer[]> metrics = new SparseArray<Integer[]>();

	
	// 文字のセルサイズ
	final int cellSize = 42;
	// 空白の幅
	final int spaceWidth = 21; 
	// 一行ごとの間隔
	float lineHeight;
	// 行間マージン
	final float lineMargin = 11.0f;
	// 文字の高さ
	final float glyphHeight = 18.75f;
	// 回り込みのマージン
	final float wrapMargin = 11.0f;
	// 横書き時の文字間隔
	final int gap = cellSize/4;
	
	Assets assets;
	/**
	 * Width of an opening bracket in screen units, or 0; the methods that set it use it to start
	 * the first line further left than the lines that follow.
	 */
	float bracketWidth;
	// フォント定義を読み込み、各文字のグリフを作成する
	public FontRenderer (GameActivity activity, Texture texture, String fileName) {
		glyphs = new SparseArray<Glyph>();
		rows = new ArrayList<Integer[]>();
		assets = activity.getStorage();
		
		String line;
		BufferedReader br = null;
		int column = 0;
		int start = 0;
		int index = 0;
		Integer[] element = null;
		try{

		// The path and the Shift-JIS decoding are fixed here.
		InputStream stream = assets.open("font/font.fnt");
		br = new BufferedReader(new InputStreamReader(stream,"Shift-JIS"));
		while ( (line = br.readLine()) != null ){
			element = new Integer[8];
			index = line.indexOf(",");
			start = 0;
			column = 0;
			while (column < element.length ) {
				// Each line needs a comma after its eighth value, or indexOf returns -1 and
				// substring throws StringIndexOutOfBoundsException; a non-integer field throws
				// NumberFormatException; only IOException is caught.
				element[column] = Integer.parseInt(line.substring(start, index));
				start = index+1;
				index = line.indexOf(",",start);
				column++;
			}

			rows.add(element);
			
			Integer[] size = new Integer[7];
			for (int i=0;i<size.length;i++) {
				size[i] = element[i+1];
			}
			metrics.put(element[0], size);
			
		}
		br.close();
		
		}catch(IOException e){

		};

		
		// If an IOException stopped reading, glyphs are built from the rows read before it.
		for (int i=0;i<rows.size();i++) {
			// The Glyph gets the texture and metrics[0] to metrics[3]; metrics[2] and metrics[3]
			// are also used below as the unscaled width and height.
			glyphs.put(rows.get(i)[0], new Glyph(texture,rows.get(i)[1],rows.get(i)[2],rows.get(i)[3],rows.get(i)[4]));
		}		
	}

	
	// フォントの設定、テキストの描画
	/*
	 *  batch	:作成したSpriteBatch
	 *  String	:文字列
	 *  x		:左上のX座標
	 *  y		:左上のY座標
	 *  size	:文字サイズ（pt）
	 */
	public void drawText(SpriteBatch batch, String string, float x, float y, float size) {
		x = x + size/2;
		// Font units are divided by scale, e.g. size 21 gives scale 2 and lineHeight (42 + 10 +
		// 11) / 2 = 31.5.
		float scale = ((float)cellSize)/ size;
		lineHeight = (cellSize+gap+lineMargin)/scale;
		y = y - size/2;
		float white = spaceWidth/scale;
		int length = string.length();
		float cursorX = x;
		for (int i=0;i<length;i++) {
			try {
				switch (string.charAt(i)) {
				case '\n':
					y	 = y - lineHeight;
					cursorX = x;
					break;
				default:
					Glyph glyph = glyphs.get(string.charAt(i));		
					// metrics[3]/2 is integer division; for a glyph height of 30 at scale 2 this
					// gives (42 - 15) / 2 = 13.5.
					float gapY = (cellSize - metrics.get(string.charAt(i))[3]/2)/scale;
					float gapX = (cellSize - metrics.get(string.charAt(i))[2]/2)/scale;
					float width = metrics.get(string.charAt(i))[2]/scale;
					float height = metrics.get(string.charAt(i))[3]/scale;
					float offsetX = (metrics.get(string.charAt(i))[4]/scale);
					float offsetY = (metrics.get(string.charAt(i))[5]/scale) * -1;
					float nextX = metrics.get(string.charAt(i))[6]/scale;
					batch.drawSprite(cursorX - gapX + offsetX ,  y + gapY + offsetY , width , height , glyph);
					cursorX += nextX;
				}
			}
			catch(NullPointerException e) {
				// metrics.get returns null for a character not in the table, so indexing it
				// throws; the cursor then advances by half a cell, e.g. 10.5 at size 21.
				cursorX += white;
				continue;
			}

		}
	}

	
	// ()「」を使って改行あり
	/*
	 * batch			:作成したSpriteBatch
	 * String			:文字列
	 * string.charAt(0)	:回り込み（字下げ）した後の余白
	 * x				:左上のX座標
	 * y				:左上のY座標
	 * right			:回り込みする右端のX座標
	 * size				:文字サイズ（pt）
	 * progress			:表示の進み具合（GameStorage.charSpeed で割った数だけ文字を表示）
	 */
	public void drawWrapped(SpriteBatch batch, String string, float x, float y, float right, float size, float progress) {
		x = x + size/2;
		float rightWrapX = right + wrapMargin;
		float scale = ((float)cellSize)/ size;
		lineHeight = (cellSize+gap+lineMargin)/scale*0.9f;
		y = y - size/2;
		float white = spaceWidth/scale;
		// Only as many characters as whole multiples of charSpeed fit in progress are drawn, e.g.
		// progress 2.5 × charSpeed shows two, capped at the string length.
		int length = (int)(progress/ GameStorage.charSpeed);
		
		length = length > string.length() ? string.length() : length ;
		String s = string.substring(0,1);
		// A leading 「, ( or 『 starts the first line left by that bracket's advance, so wrapped
		// lines, which restart at x, line up with the text after the bracket. An empty string
		// makes substring(0,1) throw.
		if(s.indexOf("「") != -1){
			bracketWidth = metrics.get("「".charAt(0))[6]/scale;
		} else if (s.indexOf("(") != -1){
			bracketWidth = metrics.get("(".charAt(0))[6]/scale;
		} else if (s.indexOf("『") != -1){
			bracketWidth = metrics.get("『".charAt(0))[6]/scale;
		} else {
			bracketWidth = 0;
		}
		
		float cursorX = x - bracketWidth;
 		int row = 0;
		for (int i=0;i<length;i++) {
			try{
				switch (string.charAt(i)) {
				case '\n':
					// row is reset only by a width wrap, so a '\n' right after one does not add a
					// second line step.
					y = row < 1 ? y : y - lineHeight ;
					cursorX = x;
					break;
				default:
					Glyph glyph = glyphs.get(string.charAt(i));		
					float gapY = (cellSize - metrics.get(string.charAt(i))[3]/2)/scale;
					float gapX = (cellSize - metrics.get(string.charAt(i))[2]/2)/scale;
					float width = metrics.get(string.charAt(i))[2]/scale;
					float height = metrics.get(string.charAt(i))[3]/scale;
					float offsetX = (metrics.get(string.charAt(i))[4]/scale);
					float offsetY = (metrics.get(string.charAt(i))[5]/scale) * -1;
					float nextX = metrics.get(string.charAt(i))[6]/scale;
					batch.drawSprite(cursorX - gapX + offsetX ,  y + gapY + offsetY , width , height , glyph);
					cursorX += nextX;
					row++;
					// The wrap test runs after the glyph is drawn, so the glyph that crosses the
					// limit stays on the current line.
					if(cursorX > rightWrapX) {
						y -= lineHeight;
						row = 0 ;
						cursorX = x ;
					}
				}
			}
			catch(NullPointerException e) {
				cursorX += white;
				continue;
			}
		}

		
	}
	
	
	// 指定した行数ごとに文字列を区切る
	/*
	 * String			:文字列
	 * string.charAt(0)	:回り込み（字下げ）した後の余白
	 * x				:左上のX座標
	 * right			:回り込みする右端のX座標
	 * size				:文字サイズ（pt）
	 * row				:一つに区切る行数
	 */
	public ArrayList<String> wrapLines(String string, float x, float right, float size, int row) {
		x = x + size/2;
		float rightWrapX = right + wrapMargin;
		float scale = ((float)cellSize)/ size;
		float white = spaceWidth/scale;
		int length = string.length();
		String s = string.substring(0,1);
		if(s.indexOf("「") != -1){
			bracketWidth = metrics.get("「".charAt(0))[6]/scale;
		} else if (s.indexOf("(") != -1){
			bracketWidth = metrics.get("(".charAt(0))[6]/scale;
		} else if (s.indexOf("『") != -1){
			bracketWidth = metrics.get("『".charAt(0))[6]/scale;
		} else {
			bracketWidth = 0;
		}
		
		float cursorX = x - bracketWidth;
		int count = 0;
		int index = 0;
		int start = 0;
		ArrayList<String> lines = new ArrayList<String>();
		for (int i=0;i<length;i++) {
			int end;
			try{
				switch (string.charAt(i)) {
				case '\n':
					// Both a '\n' and a width wrap count as a line; once count reaches row the
					// text so far becomes one chunk, e.g. row 2 cuts after the second break.
					count++;
					if (count < row) {
						cursorX = x;
						continue;
					}
					// A newline that closes a chunk is excluded from it, and start skips past it.
					end = i;
					break;
				default:
					// Uses the same advance, indent and wrap threshold as the draw methods, so a
					// chunk's breaks fall where those methods wrap. A character without metrics
					// adds a space width with no wrap test.
					cursorX += metrics.get(string.charAt(i))[6]/scale;
					if(cursorX > rightWrapX) {
						count++;
						if (count >= row) {
							// The character that crossed the limit is kept at the end of this
							// chunk, matching the draw methods.
							end = i + 1;
							break;
						}
						cursorX = x;
					}
					continue;
				}
			}
			catch(NullPointerException e) {
				cursorX += white;
				continue;
			}
			// 行数に達したので、ここまでを一区切りとして追加する
			try{
				lines.add(string.substring(start, end));
				start = i + 1;
				index = end;
				count = 0;
				cursorX = x;
			}
			catch(NullPointerException e) {
				cursorX = x;
				cursorX += white;
			}
		}
		// index is the end of the last chunk, so the text after it is appended as the tail.
		if(string.length() - index > 0){
			lines.add(string.substring(index));
		}
		
		if(lines.size() <= 0){
			lines.add(string);
		}

		return lines;
		
	}
	
	

	/*
	 * batch	:作成したSpriteBatch	
	 * String	:文字列
	 * x		:左上のX座標
	 * y		:左上のY座標
	 * right	:回り込みする右端のX座標
	 * size		:文字サイズ（pt）
	 */
	public void drawBlock(SpriteBatch batch, String string, float x, float y, float right, float size) {
		// Lays out like drawWrapped, but draws the whole string with no progress limit.
		x = x + size/2;
		float rightWrapX = right+wrapMargin;
		float scale = ((float)cellSize)/ size;
		lineHeight = (cellSize+gap+lineMargin)/scale*0.9f;
		y = y - size/2;
		float white = spaceWidth/scale;
		int length = string.length();
		String s = string.substring(0,1);
		if(s.indexOf("「") != -1){
			bracketWidth = metrics.get("「".charAt(0))[6]/scale;
		} else if (s.indexOf("(") != -1){
			bracketWidth = metrics.get("(".charAt(0))[6]/scale;
		} else if (s.indexOf("『") != -1){
			bracketWidth = metrics.get("『".charAt(0))[6]/scale;
		} else {
			bracketWidth = 0;
		}
		
		float cursorX = x - bracketWidth;
 		int row = 0;
		for (int i=0;i<length;i++) {
			try{
				switch (string.charAt(i)) {
				case '\n':
					y = row < 1 ? y : y - lineHeight ;
					cursorX = x;
					break;
				default:
					Glyph glyph = glyphs.get(string.charAt(i));		
					float gapY = (cellSize - metrics.get(string.charAt(i))[3]/2)/scale;
					float gapX = (cellSize - metrics.get(string.charAt(i))[2]/2)/scale;
					float width = metrics.get(string.charAt(i))[2]/scale;
					float height = metrics.get(string.charAt(i))[3]/scale;
					float offsetX = (metrics.get(string.charAt(i))[4]/scale);
					float offsetY = (metrics.get(string.charAt(i))[5]/scale) * -1;
					float nextX = metrics.get(string.charAt(i))[6]/scale;
					batch.drawSprite(cursorX - gapX + offsetX ,  y + gapY + offsetY , width , height , glyph);
					cursorX += nextX;
					row++;
					if(cursorX > rightWrapX) {
						y -= lineHeight;
						row = 0 ;
						cursorX = x ;
					}
				}
			}
			catch(NullPointerException e) {
				cursorX += white;
				continue;
			}
		}

	}
	
	

	/*
	 * batch	:作成したSpriteBatch
	 * string	:文字列
	 * x		:左上のX座標
	 * y		:左上のY座標
	 * right	:回り込みする右端のX座標
	 * size		:文字サイズ（pt）
	 */
	public void drawRows(SpriteBatch batch, String string, float x, float y,float right, float size) {
		// Same wrapping as drawBlock, but with no bracket indent; every line starts at x.
		x = x + size/2;
		float rightWrapX = right + wrapMargin;
		float scale = ((float)cellSize)/ size;
		lineHeight = (cellSize+gap+lineMargin)/scale*0.9f;
		y = y - size/2;
		float white = spaceWidth/scale;
		int length = string.length();
		float cursorX = x ;

		int row = 0;
		for (int i=0;i<length;i++) {
			try{
				switch (string.charAt(i)) {
				case '\n':
					y = row < 1 ? y : y - lineHeight ;
					cursorX = x;
					break;
				default:
					Glyph glyph = glyphs.get(string.charAt(i));		
					float gapY = (cellSize - metrics.get(string.charAt(i))[3]/2)/scale;
					float gapX = (cellSize - metrics.get(string.charAt(i))[2]/2)/scale;
					float width = metrics.get(string.charAt(i))[2]/scale;
					float height = metrics.get(string.charAt(i))[3]/scale;
					float offsetX = (metrics.get(string.charAt(i))[4]/scale);
					float offsetY = (metrics.get(string.charAt(i))[5]/scale) * -1;
					float nextX = metrics.get(string.charAt(i))[6]/scale;
					batch.drawSprite(cursorX - gapX + offsetX ,  y + gapY + offsetY , width , height , glyph);
					cursorX += nextX;
					row++;
					if(cursorX > rightWrapX) {
						y -= lineHeight ;
						row = 0 ;
						cursorX = x ;
					}
				}
			}
			catch(NullPointerException e) {
				cursorX += white;
				continue;
			}
		}
}

	
	// 中央寄せ
	/*
	 * string	:挿入する文字列
	 * size		:文字サイズ（pt）
	 * x		:左上のX座標
	 */
	public float centerX (SpriteBatch batch, String string, float size, float x) {
		float scale = ((float)cellSize)/ size;
		int mlength = string.length();
		float white = spaceWidth/scale;
		for (int i=0;i<mlength; i++) {
			try {
			// Subtracts half of each character's scaled advance, using half a space for characters
			// without metrics.
			x -= metrics.get(string.charAt(i))[6]/scale/2;
			}catch(NullPointerException e) {
				x -= white/2;
			}
		}
		// For two characters of advance 40 at size 21, x drops by 20 and the result is x - 20 +
		// 10.5.
		return x + size/2;
	}
	
	/**
	 * Same layout as drawText: no wrapping, a full lineHeight step on each '\n'.
	 */
	public void drawTextDown(SpriteBatch batch, String string, float x, float y, float size) {
		x = x + size/2;
		float scale = ((float)cellSize)/ size;
		lineHeight = (cellSize+gap+lineMargin)/scale;
		y = y - size/2;
		float white = spaceWidth/scale;
		int length = string.length();
		float cursorX = x;
		for (int i=0;i<length;i++) {
			try{
				switch (string.charAt(i)) {
				case '\n':
					y	 = y - lineHeight;
					cursorX = x;
					break;
				default:
					Glyph glyph = glyphs.get(string.charAt(i));		
					float gapY = (cellSize - metrics.get(string.charAt(i))[3]/2)/scale;
					float gapX = (cellSize - metrics.get(string.charAt(i))[2]/2)/scale;
					float width = metrics.get(string.charAt(i))[2]/scale;
					float height = metrics.get(string.charAt(i))[3]/scale;
					float offsetX = (metrics.get(string.charAt(i))[4]/scale);
					float offsetY = (metrics.get(string.charAt(i))[5]/scale) * -1;
					float nextX = metrics.get(string.charAt(i))[6]/scale;
					
					batch.drawSprite(cursorX - gapX + offsetX ,  y + gapY + offsetY , width , height , glyph);
					cursorX += nextX;
				}
			}
			catch(NullPointerException e) {
				cursorX += white;
				continue;
			}
		}
	}
	
}
