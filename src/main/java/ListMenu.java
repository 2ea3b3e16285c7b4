import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int icon;
	public short offsets[];
	public int count;
	public int maxVisible;
	public int first;
	public LocalizedText text;
	public int mode;
	public GameCanvas screen;
	public int textId;
	public int textOffset;
	public int textIndex;
	
	public ListMenu(GameCanvas screen, int icon, int maxVisible, int x, int y, int height, int width, LocalizedText text)
	{
		this.screen = screen;
		this.icon = icon;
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

	/**
	 * Lays out the text once and caches line offsets; entry 0 of the result holds the line count.
	 */
	public final void setItems(int textId, int textIndex, int offset, boolean resize, int mode)
	{
		this.textId = textId;
		this.textIndex = textIndex;
		this.textOffset = offset;
		
		offsets = null;
		offsets = LocalizedText.layoutText(this.textId, textIndex, offset, width-4, (short)124);
		count = offsets[0];
		// Only mode 16 with resize shrinks the box to fit all lines and anchors it above the
		// bottom of a 160-pixel screen.
		if(resize && mode == 16) {
			height = count*text.getFontHeight();
			// For example, 3 lines of height 10 with line height 8 give height 30 and y = 160 - 30
			// - 16 - 2 = 112.
			y = 160-height-2*text.getLineHeight()-2;
			maxVisible = count;
		}
		System.out.println("Set to "+count+" strings starting at "+y);
	}
	
	public final void setItemsSimple(int textId, boolean resize, int mode)
	{
		this.textId = textId;
		
		offsets = null;
		offsets = LocalizedText.layoutHeader(this.textId, width-4, (short)124);
		count = offsets[0];
		if(resize && mode == 16) {
			height = count*text.getFontHeight();
			y = 160-height-2*text.getLineHeight()-2;
			maxVisible = count;
		}
		System.out.println("Set to "+count+" strings starting at "+y);
	}
	

	
	/**
	 * Returns true for up and down keys even at a limit, so the key is consumed without moving.
	 */
	public final boolean scroll(int key)
	{
		boolean ishandled = false;
		System.out.println("first = "+first+": Max = "+count+", m_Maxvis = "+maxVisible);
		if((key == 1) || (key == 11))
		{
			ishandled = true;
			if(first > 0)
				first--;
		} else
		if((key == 2) || (key == 17))
		{
			ishandled = true;
			// Keeps the last page full: first never goes past count - maxVisible.
			if(first < count - maxVisible)
				first++;
		}
		return ishandled;
	}
	
	public final void paintItems(Graphics g, Image bg, boolean fill) {
		
		int start;
		int next;
		
		if(fill)
		{
			g.setColor(11206570);
			g.fillRect(0, 0, width, height);
			if(bg != null)
				g.drawImage(bg, x, y, 20);
		}
		start = y;
		if(icon != 0)
		{
			// The icon is drawn twice, first one pixel left in font 2 and then in font 0, and font
			// 0 is left active afterwards.
			text.drawChunk(2);
			text.drawAt(icon, width / 2 - 1, start, 17);
			text.drawChunk(0);
			text.drawAt(icon, width / 2, start, 17);
			start += text.getFontHeight();
		}
		// Draws at most maxVisible lines starting at first; line indices passed on are one-based
		// because offsets[0] holds the count.
		next = count - first;
		if(next > maxVisible)
			next = maxVisible;
		
		// The mode is also passed as the anchor, so any value other than 17 or 20 draws no lines.
		switch(mode)
		{
		default:
			break;
		case 20: // m_Align
			text.drawLayout(textId, offsets, textIndex, textOffset, first + 1, next, x + 3, start, mode);
			break;
		case 17: // m_Align
			text.drawLayout(textId, offsets, textIndex, textOffset, first + 1, next, x + width / 2, start, mode);

			break;
		
			
		}
		if(count > maxVisible)
			paintScrollArrows(g);
	}
	
	public final void paintItemsNoKey(Graphics g, Image bg, boolean fill) {
			
			int start;
			int next;
			
			if(fill)
			{
				g.setColor(11206570);
				g.fillRect(0, 0, width, height);
				if(bg != null)
					g.drawImage(bg, x, y, 20);
			}
			start = y;
			if(icon != 0)
			{
				text.drawChunk(2);
				text.drawAt(icon, width / 2 - 1, start, 17);
				text.drawChunk(0);
				text.drawAt(icon, width / 2, start, 17);
				start += text.getFontHeight();
			}
			next = count - first;
			if(next > maxVisible)
				next = maxVisible;
			
			switch(mode)
			{
			default:
				break;
			case 20: // m_Align
				text.drawRows(textId, offsets, first + 1, next, x + 3, start, mode);
				break;
			case 17: // m_Align
				text.drawRows(textId, offsets, first + 1, next, x + width / 2, start, mode);
				break;
			}
			if(count > maxVisible)
				paintScrollArrows(g);
		}
		
	
	public final void paintScrollArrows(Graphics g)
	{
		ScrollArrow arrow = screen.scrollArrow;
		if(first > 0)
		{
			arrow.setFrame(0, 1);
			// Arrows are centred for a 128-pixel wide screen; the up arrow sits just above y 38
			// and the down arrow at y 123.
			arrow.draw(g, (128 - arrow.width) >> 1, 38 - arrow.height - 1);
		}
		if(count - first > maxVisible)
		{
			arrow.setFrame(0, 0);
			arrow.draw(g, (128 - arrow.width) >> 1, 123);
		}
	}

}
