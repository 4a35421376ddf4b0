/*
 * Splits a text into paragraphs at each '&', wraps each paragraph to the set width, and draws one
 * page of the resulting lines at a time, using either a small system font or the bitmap PicFont.
 * The call order is setBounds, then setText or loadInfoText, then wrapText, then paint, with
 * nextPage and prevPage moving between pages. wrapText fills three parallel arrays through
 * wrapRange and addLine, and paint reads them back as substrings of the same text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPaginator {
    /**
     * Vertical step between drawn lines: the glyph height plus two pixels.
     */
    private int lineHeight;
    /**
     * Parallel arrays indexed by line number. Each line is the substring from lineStarts to
     * lineEnds, and lineLengths holds their difference (zero for an empty paragraph).
     */
    private int[] lineLengths;
    private int[] lineStarts;
    private int[] lineEnds;

    /**
     * Index of the top line on the current page; wrapText resets it to 0.
     */
    private int firstLine;
    private int lineCount;
    /**
     * Starting guess, in characters, for a line's length; wrapRange then grows it by measuring.
     */
    private int maxChars;
    /**
     * Next free slot in the line arrays; it rises and resets together with lineCount.
     */
    private int lineFill;
    private int linesPerPage;
    /**
     * Initial length of the line arrays that wrapText allocates; addLine grows them beyond it.
     */
    private int capacity;
    private int charWidth;
    private int x;
    private int y;
    private int width;
    private int height;
    private int red;
    private int blue;
    private int green;

    private boolean useNativeFont;
    private String text;
    private Font font;
    public static String[] texts;

    private int cursor;

    /**
     * 创建分页文本对象，默认使用系统字体，白色文字。
     */
    public TextPaginator() {
        this.setUseNativeFont(true);
        this.lineHeight = this.font.getHeight() + 2;
        this.red = this.green = this.blue = 255;
        this.cursor = 0;
    }

    /**
     * 设置边界
     * @param x
     * @param y
     * @param w
     * @param h
     * @param maxLines 行信息数组的初始容量
     */
    public final void setBounds(int x, int y, int w, int h, int maxLines) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.capacity = maxLines;
    }

    /**
     * Drops the text and line arrays; setText or loadInfoText and then wrapText must run again
     * before paint.
     */
    public final void release() {
        this.lineStarts = null;
        this.lineLengths = null;
        this.lineEnds = null;
        this.text = null;
    }

    public final void setUseNativeFont(boolean val) {
        this.useNativeFont = val;
        if (val) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // In native mode, the width of one wide glyph sets the character width used for the
            // initial line-length guess.
            this.charWidth = this.font.stringWidth("测");
            this.lineHeight = this.font.getHeight() + 2;
        } else {
            // The bitmap font uses glyphWidth for both the width and the height of a character.
            // Lines already wrapped are not re-measured, so call wrapText after switching fonts.
            this.charWidth = PicFont.glyphWidth;
            this.lineHeight = PicFont.glyphWidth + 2;
        }
    }

    /**
     * 加载文字信息（参数未使用，总是加载 texts[2]）
     * @param id 资源id
     */
    public final void loadInfoText(int id) {
        this.text = null;

        this.text = texts[2];
    }

    /**
     * Only replaces the text; the line arrays still describe the old text until wrapText runs.
     */
    public final void setText(String s) {
        this.text = null;
        this.text = s;
    }

    /**
     * 绘制当前页的各行文字。
     * @param g 用于绘制的图形环境
     */
    public final void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(this.red, this.green, this.blue);
        // Stops at whichever comes first: the page's line count or the last wrapped line.
        for (int j = 0; (j < this.linesPerPage) && (this.firstLine + j <= this.lineCount - 1); j++)
            if (lineLengths[firstLine + j] > 0) {
                if (this.useNativeFont)
                    g.drawString(this.text.substring(this.lineStarts[(this.firstLine + j)], this.lineEnds[(this.firstLine + j)]),
                            this.x, this.y + j * this.lineHeight, 0);
                else {
                    PicFont.instance.drawString(g, this.text.substring(this.lineStarts[(this.firstLine + j)], this.lineEnds[(this.firstLine + j)]),
                            this.x, this.y + j * this.lineHeight);
                }
            }
    }

    /**
     * 是否有下一页
     */
    public final boolean hasNextPage() {
        // With 12 lines and 5 per page, firstLine 5 gives 10 < 12, so there is a next page;
        // firstLine 10 gives 15, so there is none.
        if (this.firstLine + this.linesPerPage < this.lineCount) {
            return true;
        }
        return false;
    }

    /**
     * 是否有上一页
     */
    public final boolean hasPrevPage() {
        if (this.firstLine > 0) {
            return true;
        }
        return false;
    }

    /**
     * 下一页
     */
    public final void nextPage() {
        if (hasNextPage())
            this.firstLine += this.linesPerPage;
    }

    /**
     * 上一页
     */
    public final void prevPage() {
        if (this.firstLine > 0)
            this.firstLine -= this.linesPerPage;
        // Clamps to the first line, so the index never goes negative.
        if (this.firstLine < 0)
            this.firstLine = 0;
    }

    /**
     * 按 '&' 分段并按宽度折行，重新计算所有行。
     */
    public final void wrapText() {
        this.lineCount = 0;
        this.firstLine = 0;
        this.linesPerPage = (this.height / this.lineHeight);
        this.maxChars = (this.width / this.charWidth);
        // With width 176 and charWidth 12, this gives 14 - 2 = 12 characters as the first guess.
        this.maxChars -= 2;
        if (this.maxChars < 0) {
            this.maxChars = 0;
        }

        int p = 0;

        this.lineStarts = null;
        this.lineStarts = new int[this.capacity];

        this.lineLengths = null;
        this.lineLengths = new int[this.capacity];

        this.lineEnds = null;
        this.lineEnds = new int[this.capacity];
        this.lineFill = 0;

        // Each pass wraps one '&'-delimited paragraph. A trailing '&' adds no extra line, because
        // the scan ends once p reaches the text's length.
        while (p < this.text.length())
        {
             int i = this.text.indexOf("&", p);

            if (i == -1)
                p = wrapRange(p, this.text.length());
            else{
                wrapRange(p, i);
                p = i + 1;
            }
        }
    }


    /*
     * 将 [startIndex, endIndex) 区间的文字折成若干行，返回处理结束的位置。
     */
    private int wrapRange(int startIndex, int endIndex)
    {
        // Reached only for an empty paragraph, such as "&&". The caller ignores the returned value
        // and moves past the '&' itself.
        if (startIndex == endIndex){
            // 空段落记为一个空行
            addLine(startIndex, 0, startIndex);
            return startIndex + 1;
        }



        // Starts from the guessed length, capped at the paragraph's end.
        int i = startIndex + this.maxChars;

          if (i > endIndex){
              i = endIndex;}

           while (true)
           {

        	   // Bitmap mode measures by character count times glyphWidth; native mode asks the
        	   // font for the substring's pixel width.
        	   int subLen=useNativeFont? this.font.stringWidth(this.text.substring(startIndex,i)):
        	      		(i-startIndex)* PicFont.glyphWidth;

             // Once the measured width reaches the limit, the line keeps one fewer character. With
             // width 100, glyphWidth 10 and a guess of 8: i=8 gives 80 and i=9 gives 90, then i=10
             // gives 100, so the line ends at 9.
             if (subLen >= this.width)
             {
                i--;
                // At least one character per line ensures the recursion always advances.
                if (i < startIndex + 1)
                  i = startIndex + 1;
                addLine(startIndex, i - startIndex, i);
               // The rest of the paragraph is wrapped recursively, one call deep per line, and the
               // end position is passed back up.
               if (i < endIndex)
                  i = wrapRange(i, endIndex);
                return i;
              }

             // The remainder fits on one line, so it closes the paragraph.
             if (i >=endIndex)
              {
                addLine(startIndex, i - startIndex, i);
                return i;
              }
             i++;
           }
    }





    /**
     * 记录一行的起点、长度和终点，数组满时扩容 10 个位置。
     */
    private void addLine(int startIndex, int lineLength, int endIndex) {
        this.lineStarts[this.lineFill] = startIndex;
        this.lineLengths[this.lineFill] = lineLength;
        this.lineEnds[this.lineFill] = endIndex;

        this.lineFill += 1;
        this.lineCount += 1;
        // After each write, a full array grows by ten slots, so the next write always has room.
        // With capacity 5, the fifth line grows the arrays to 15.
        if (this.lineFill >= this.lineLengths.length) {
            int l[] = new int[this.lineLengths.length + 10];
            int l1[] = new int[this.lineLengths.length + 10];
            int l2[] = new int[this.lineLengths.length + 10];
            System.arraycopy(this.lineLengths, 0, l, 0, this.lineLengths.length);
            System.arraycopy(this.lineStarts, 0, l1, 0, this.lineLengths.length);
            System.arraycopy(this.lineEnds, 0, l2, 0, this.lineLengths.length);
            this.lineLengths = null;
            this.lineLengths = new int[l.length];
            this.lineStarts = null;
            this.lineStarts = new int[l.length];
            this.lineEnds = null;
            this.lineEnds = new int[l.length];
            System.arraycopy(l, 0, this.lineLengths, 0, l.length);
            System.arraycopy(l1, 0, this.lineStarts, 0, l1.length);
            System.arraycopy(l2, 0, this.lineEnds, 0, l2.length);
        }
    }

    static {
        // Inside an entry, '&' marks a paragraph break for wrapText; loadInfoText reads entry 2.
        texts = new String[]{
                "游戏简介：" + "&" + "你是一名靠海吃饭的人，你有一艘名叫‘深海打捞者’的船，你的理想就是揭开这妩媚的大海神秘面纱，让深海中的所有宝藏重现昔日的光芒。",
                "操作说明：" + "&" +
                        "1、数字4或导航左键释放手雷" + "&" +
                        "2、数字6或导航右键释放炸弹" + "&" +
                        "3、数字5或确认键打捞" + "&" +
                        "4、右软键调出菜单或返回" + "&" +
                        "5、长按数字8或导航下键可进行蓄力",

                "[游戏名称]" + "&" + "寻宝加勒比" + "&" + "[开发商]" + "&"
                        + "示例游戏工作室" + "&" + "[客服电话]" + "&"
                        + "0000-00000000" + "&" + "[客服邮箱]" + "&" + "service@game.example" + "&",

                "道具简介：",
                "手雷：",
                "强力炸弹：",
                "藏宝图：",
                "虫洞药剂：",
                "力量药水：",
                "炼金药水：",
                "永恒沙漏：",
                "幸运花：",
                "精准研究：",
                "",
                "",
                "摧毁目标，并有几率产生珍宝。需主动使用，可累加",
                "无坚不摧，可用来炸石头，需主动使用，可累加",
                "增加岩石的价值，购买后下一关生效",
                "空间药剂,使探爪抓取到物品后瞬间回船，下一关生效",
                "增加抓取速度，下一关生效",
                "增加宝石价值，下一关生效",
                "购买后下一关寻宝时间增加",
                "抓起箱子后获得珍宝概率增加，下一关生效",
                "控制爆炸范围，保护爆炸范围内宝物，下一关生效",
                "摧毁目标，并有几率产生珍宝",
                "无坚不摧，用来炸石头",
                "增加岩石的价值",
                "空间药剂,使探爪抓取到物品后瞬间回船",
                "增加抓取速度", "增加宝石的价值",
                "增加寻宝时间",
                "增加抓起箱子后获得珍宝的概率",
                "严格控制爆炸范围，保护爆炸范围内宝物"
        };
    }
}
