/*
 * Shows a block of localized, word-wrapped text as a scrolling list inside a box, with an optional
 * title line and up/down arrows. setItems or setItemsSimple must run first: they lay the text out
 * through LocalizedText and store the wrapped-line offsets, and element 0 of that array is used as
 * the line count. scroll moves the first visible line in response to keys. The paint methods then
 * draw the lines from that one onward, capped at maxVisible.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int titleId;
	public short offsets[];
	public int count;
	public int maxVisible;
	public int first;
	public LocalizedText text;
	/**
	 * Alignment code. The constructor sets 17, which draws the body at x + width / 2, and 20 draws
	 * it at x + 3; any other value draws no body text.
	 */
	public int mode;
	public GameCanvas screen;
	public int textId;
	public int value;
	public int format;
	
	public ListMenu(GameCanvas screen, int titleId, int maxVisible, int x, int y, int height, int width, LocalizedText text)
	{
		this.screen = screen;
		this.titleId = titleId;
		first = 0;
		count = 0;
		this.maxVisible = maxVisible;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
		textId = -1;
		mode = 17;
	}

	public final void setItems(int textId, int format, int value, boolean resize, int mode)
	{
		this.textId = textId;
		this.format = format;
		this.value = value;
		
		// The text is wrapped to width - 4 pixels, and the first element of the result is taken as
		// the number of wrapped lines.
		offsets = LocalizedText.layoutText(this.textId, format, value, width-4, (short)124);
		count = offsets[0];
		// Resizing applies only when the mode argument is 16; the mode field is not changed. The
		// box is sized to hold every line and placed above the bottom of a 160-pixel area. With a
		// font height of 10 and 3 lines, height becomes 30 and y becomes 160 - 30 - 16 - 2 = 112.
		if(resize && mode == 16) {
			height = count*text.getFontHeight();
			y = 160-height-2*text.getLineHeight()-2;
			maxVisible = count;
		}
		System.out.println("Set to "+count+" strings starting at "+y);
	}
	
	public final void setItemsSimple(int textId, boolean resize, int mode)
	{
		this.textId = textId;
		
		// Works like setItems but has no % substitution, so format and value keep whatever was set
		// earlier.
		offsets = LocalizedText.layoutHeader(this.textId, width-4, (short)124);
		count = offsets[0];
		if(resize && mode == 16) {
			height = count*text.getFontHeight();
			y = 160-height-2*text.getLineHeight()-2;
			maxVisible = count;
		}
		System.out.println("Set to "+count+" strings starting at "+y);
	}
	

	
	public final boolean scroll(int key)
	{
		boolean handled = false;
		System.out.println("first = "+first+": Max = "+count+", m_Maxvis = "+maxVisible);
		// Keys 1 or 11 move up and keys 2 or 17 move down, and first stays within 0 to count -
		// maxVisible. With 5 lines and 3 visible, first stops at 2. The method returns true for
		// these keys even when first cannot move.
		if((key == 1) || (key == 11))
		{
			handled = true;
			if(first > 0)
				first--;
		} else
		if((key == 2) || (key == 17))
		{
			handled = true;
			if(first < count - maxVisible)
				first++;
		}
		return handled;
	}
	
	public final void paintItems(Graphics g, Image bg, boolean fill) {
		
		int lineY;
		int visible;
		
		// The fill covers width by height from the origin, not from x,y, while the background is
		// drawn at x,y with anchor 20 (top-left).
		if(fill)
		{
			g.setColor(11206570);
			g.fillRect(0, 0, width, height);
			if(bg != null)
				g.drawImage(bg, x, y, 20);
		}
		lineY = y;
		if(titleId != 0)
		{
			// The titleId is drawn twice, first one pixel left in font 2 and then in font 0, and font
			// 0 is left active afterwards.
			text.drawChunk(2);
			text.drawAt(titleId, width / 2 - 1, lineY, 17);
			text.drawChunk(0);
			text.drawAt(titleId, width / 2, lineY, 17);
			lineY += text.getFontHeight();
		}
		// Lines shown are those left after first, capped at maxVisible. The start passed on is
		// first + 1, one past offsets[0], which holds the count.
		visible = count - first;
		if(visible > maxVisible)
			visible = maxVisible;
		
		switch(mode)
		{
		default:
			break;
		case 20: // m_Align
			text.drawLayout(textId, offsets, format, value, first + 1, visible, x + 3, lineY, mode);
			break;
		case 17: // m_Align
			text.drawLayout(textId, offsets, format, value, first + 1, visible, x + width / 2, lineY, mode);

			break;
		
			
		}
		// Arrows appear only when the text has more lines than fit.
		if(count > maxVisible)
			paintScrollArrows(g);
	}
	
	/**
	 * Same as paintItems, but the string is drawn through drawRows, with no % value substitution.
	 */
	public final void paintItemsNoKey(Graphics g, Image bg, boolean fill) {
			
			int lineY;
			int visible;
			
			if(fill)
			{
				g.setColor(11206570);
				g.fillRect(0, 0, width, height);
				if(bg != null)
					g.drawImage(bg, x, y, 20);
			}
			lineY = y;
			if(titleId != 0)
			{
				text.drawChunk(2);
				text.drawAt(titleId, width / 2 - 1, lineY, 17);
				text.drawChunk(0);
				text.drawAt(titleId, width / 2, lineY, 17);
				lineY += text.getFontHeight();
			}
			visible = count - first;
			if(visible > maxVisible)
				visible = maxVisible;
			
			switch(mode)
			{
			default:
				break;
			case 20: // m_Align
				text.drawRows(textId, offsets, first + 1, visible, x + 3, lineY, mode);
				break;
			case 17: // m_Align
				text.drawRows(textId, offsets, first + 1, visible, x + width / 2, lineY, mode);
				break;
			}
			if(count > maxVisible)
				paintScrollArrows(g);
		}
		
	
	public final void paintScrollArrows(Graphics g)
	{
		// Both arrows use the canvas's shared ScrollArrow, centred on a 128-pixel width; an
		// 8-pixel arrow lands at x 60. Frame 1 is drawn just above y 38 while lines are hidden
		// above. Frame 0 is drawn at y 123 while lines remain below.
		ScrollArrow arrow = screen.scrollArrow;
		if(first > 0)
		{
			arrow.setFrame(0, 1);
			arrow.draw(g, (128 - arrow.width) >> 1, 38 - arrow.height - 1);
		}
		if(count - first > maxVisible)
		{
			arrow.setFrame(0, 0);
			arrow.draw(g, (128 - arrow.width) >> 1, 123);
		}
	}

}
