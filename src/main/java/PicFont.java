/*
 * Loads a bitmap font from the /font.zkd resource into the shared instance and draws text with it
 * one character cell at a time. The file is read big-endian: glyph width, character count, that
 * many two-byte characters, then glyphWidth rows per character. Each row is two bytes when the
 * width is at most 16 and four bytes otherwise. drawString looks each character up in the table
 * and paints every row of its glyph.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class PicFont {
        public static int glyphWidth;  //每個字的點陣行數,也是字距
        private char[] chars;    //字型包含的字元
        
        private int glyphBits;     //每行點陣的位元數
        private short[] shortGlyphs;  //以short儲存的每行點陣
        private int[] intGlyphs;           //以int儲存的每行點陣
        
        private boolean narrowFont;        //字寬不超過16時為true
        private boolean loaded;            //載入狀態         
        public static PicFont instance;
        
	public static void loadFont() {     //讀取字體
		InputStream stream = null;
		try {
			stream = "".getClass().getResourceAsStream("/font.zkd");
			instance = new PicFont();
			PicFont font = instance;
			InputStream  st = stream;
			try{				
	            glyphWidth = readInt(st);
	            int charCount = readInt(st);
	            font.chars = new char[charCount];
	            for(int i = 0; i < charCount; ++i) {
	                font.chars[i] = readChar(st);
	            }

	            font.narrowFont = glyphWidth <= 16;
	            font.glyphBits = (font.narrowFont)?16:32;
	            byte[] buff = new byte[charCount * glyphWidth * (font.narrowFont?2:4)];
	            // Rows are kept only if one read returns the whole block; otherwise loaded stays
	            // false and drawString just advances x.
	            font.loaded = st.read(buff) == buff.length;
	            if(font.loaded) {
	                if(font.narrowFont) {
	                    short[] rows = new short[buff.length>>1];
	                    int pos = 0;
	                    while(pos < buff.length - 1) {
	                        rows[pos >> 1] = (short)((buff[pos] & 255) << 8 | buff[pos + 1] & 255);
	                        pos += 2;
	                    }

	                    font.shortGlyphs = rows;
	                }
	                else {
	                    int[] rows = new int[buff.length >> 2];
	                    int pos = 0;
	                    while(pos < buff.length - 1) {
	                        rows[pos >> 2] = (buff[pos] & 255) << 24 | (buff[pos + 1] & 255) << 16 | (buff[pos + 2] & 255) << 8 | (buff[pos + 3] & 255);
	                        pos += 4;
	                    }

	                    font.intGlyphs = rows;
	                }
	            }
			}catch(Exception ex){
				System.out.println("PicFont load failed.");
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}
        
	private static int readInt(InputStream stream) {            //Byte化為int型態
		int value = 0;
		try {
			value = stream.read() << 24 | stream.read() << 16| stream.read() << 8 | stream.read();
		} catch (Exception e) {
		}

		return value;
	}
        
	private static char readChar(InputStream stream) {       //Byte化為char型態
		char c = '\000';
		try {
			c = (char)(stream.read() << 8 | stream.read());
		} catch (Exception e) {
		}

		return c;
	}
        
	public final void drawString(Graphics g, String text, int x, int y) {   //逐字繪製點陣字,每段連續的點畫成一條線
		for (int i = 0; i < text.length(); i++) {
			char chr = text.charAt(i);
			if (this.loaded) {
				int index = -1;
				// Linear search per character; the first match wins.
				for (int k = 0; k < this.chars.length; k++) {
					if (this.chars[k] == chr) {
						index = k;
						break;
					}
				}
				int start;
				// Glyph k uses rows k*glyphWidth up to k*glyphWidth+glyphWidth-1; an unknown
				// character gives -1 and is skipped but still takes a cell's width.
				if ((start = index > 0 ? index * glyphWidth : index) >= 0) {
					int rowY = y;
					for (int row = start; row < start + glyphWidth; row++) {
						int bits = this.narrowFont ? this.shortGlyphs[row] : this.intGlyphs[row];
						int lineY = rowY++;
						int runStart = 0;
						int runLength = 0;
						// Bit b is pixel column b from x; each run of set bits becomes one
						// 1-pixel-high rectangle, e.g. bits 1 and 2 set give fillRect(x+1, lineY,
						// 2, 1).
						for (int bit = 0; bit < this.glyphBits; bit++) {
							if ((bits & 1 << bit) == 0) {
								if (runLength > 0) {
									g.fillRect(x + runStart, lineY, runLength, 1);
								}
								runLength = 0;
							} else {
								if (runLength++ == 0) {
									runStart = bit;
								}
								// A run that reaches the last bit has no clear bit after it, so it
								// is flushed here.
								if (bit >= this.glyphBits - 1) {
									g.fillRect(x + runStart, lineY, runLength, 1);
								}
							}
						}
					}
				}
			}
			x += glyphWidth;
		}
	}
}
