/*
 * Loads per-language text data and three fonts once, then fetches strings by id, fills a value in
 * at a % placeholder, and wraps, measures or draws them through CharMapper. load does its work
 * only on the first call, and drawChunk does nothing until then. draw must hand over a Graphics
 * before anything is drawn. Most methods use the static textBuffer as scratch: each loads a string
 * into it and uses it at once, so its contents hold only until the next call. loadHeader and
 * measure replace textBuffer with the object loadHeaderString returns, which later loadString
 * calls then fill.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LocalizedText {

	public MIDlet midlet;
	/**
	 * Three fonts indexed like fontImages: 0 from font.png, 1 from font_white.png, 2 from
	 * font_green.png; drawChunk selects one.
	 */
	public Object[] fontData;
	public int languageIndex;
	public int headerCount;
	private Image[] fontImages;
	
	/**
	 * Inserted by formatValue for any format other than -2, -3 and -4, and whenever the value is
	 * -1. It is static, so every instance shares it.
	 */
	public static String currentText;
	
	public static CompactText textBuffer = new CompactText();
	
	private boolean loaded = false;
	
	/**
	 * Writes a diagnostic message to standard error.
	 * @param message
	 */
	public final void log(String message) {
		System.err.println(message);
	}
	
	
	public LocalizedText(MIDlet midlet) {
		this.midlet = midlet;
	}
	
	public final boolean load(int language) {
		boolean languageSet = false;
		
		// Later calls skip all loading and return false.
		if(!loaded) {
			log("Loading header"); 
			byte[] hdrdata = ResourceUtil.readResource("hdr");
			// Falls back to hdr.bin, and only on that path GameCanvas.fileNames is replaced with a
			// new three-entry array.
			if (hdrdata == null) {
				hdrdata = ResourceUtil.readResource("hdr.bin");
				GameCanvas.fileNames = new String[3];
			}
			
			
			CharMapper.init(midlet);
			log("Loading text header"); 
			headerCount = CharMapper.loadTextHeader(hdrdata);
			
			log("Loading text header returned " + headerCount);
			log("Choose language");
			int chooseLang = CharMapper.chooseLanguage(language);
			
			log("we have " + chooseLang + " languages.");
			
			// A negative result encodes the index as -1 - index, so -3 gives 2, and makes load
			// return true. A non-negative result is used as the index directly.
			if(chooseLang < 0)
			{
				log("Setting language state");
				languageIndex = (byte)(-1 - chooseLang);
				languageSet = true;
			}
			else
			{
				log("one language");
				languageIndex = chooseLang;
			}
			
			this.setLanguage(languageIndex);
			String language_dir = "/"+String.valueOf(CharMapper.getLanguageCode(languageIndex));
			
			
			//Load image and RFF chunks
			log("Loading images"+language_dir+"font.png");
			fontImages = new Image[3];
			// All three images load in one try block, so an IOException leaves the failing image
			// and those after it null.
			try {
				fontImages[0] = Image.createImage(language_dir+"font.png");
				fontImages[1] = Image.createImage(language_dir+"font_white.png");
				fontImages[2] = Image.createImage(language_dir+"font_green.png");
			} catch (IOException err) {
				err.printStackTrace();
			}
			fontData = new Object[3];
			log("Loading rff");
			
			
			
			// ResourceUtil error logging is off only around the per-language read. If that read
			// returns null, the root font.rff is used instead.
			ResourceUtil.logErrors = false;
			byte[] rffdata = ResourceUtil.readResource(language_dir+"font.rff");
			ResourceUtil.logErrors = true;
				
			
			if(rffdata == null)
				rffdata = ResourceUtil.readResource("font.rff");
			
			
			// All three fonts share the same glyph data and differ only in their image; font 0 is
			// made current.
			fontData[0] = CharMapper.createFont(fontImages[0], rffdata);
			fontData[1] = CharMapper.createFont(fontImages[1], rffdata);
			fontData[2] = CharMapper.createFont(fontImages[2], rffdata);
			
			CharMapper.setFont(fontData[0]);
			
			log("There are a total of 3 chunks");
			
			loaded = true;
		}
		
		return languageSet;
	}
	
	public final void draw(Graphics g) {
		CharMapper.setGraphics(g);
	}
	
	public final void setLanguage(int language) {
		CharMapper.setLanguage(language);
	}
	
	public final void setStyle(int style) {
		 CharMapper.setStyle(style);
	}
	
	private static CompactText formatValue(int format, long value) {
		CompactText formatted = null;
		CompactText insert = null;
		
		//Search for %  first
		int percentage = textBuffer.indexOf(new CompactText("%"), 0);
		
		short length = textBuffer.length;
		
		if(percentage >= 0) {
			if(value == -1)
				format = -1;
			
			
			if(format == -2)
				insert = new CompactText(String.valueOf(value));
			else if(format == -4)
				//Number with thousands separators
				
				insert = formatNumber(value);
			else if(format == -3)
				insert = CharMapper.loadString((int)value, null);
			else
				insert = new CompactText(currentText);
			
			// The % and the character after it are replaced. A buffer reading A%xB, with format -2
			// and value 42, becomes A42B.
			if(insert != null) {
				CompactText first = textBuffer.substring(0, percentage);
				CompactText last = textBuffer.substring(percentage+2, length);
				formatted = first.concat(insert).concat(last);
			}
		}
		else
			formatted = textBuffer;
		return formatted;
			
		
	}
	
	/**
	 * ListMenu reads element 0 of the returned offsets as the line count.
	 */
	public final static short[] layoutText(int header, int format, long value, int maxwidth, short font) {
		CharMapper.loadString(header, textBuffer);
		return CharMapper.wrapText(formatValue(format, value), null, maxwidth, font);
	}
	
	public final static short[] layoutHeader(int header, int maxwidth, short font) {
		CharMapper.loadString(header, textBuffer);
		return CharMapper.wrapText(textBuffer, null, maxwidth, font);
	}
	
	/**
	 * The string is reloaded and reformatted on every draw, so format and value must match those
	 * given to layoutText for the offsets to fit the text.
	 */
	public final void drawLayout(int header, short layout[], int format, long value, int first, int visible, int x, int y, int color) {
		CharMapper.loadString(header, textBuffer);
		CharMapper.drawLines(formatValue(format, value), layout, first, visible, x, y, color);
	}
	
	public final void drawRows(int header, short layout[], int first, int visible, int x, int y, int color) {
		CharMapper.loadString(header, textBuffer);
		CharMapper.drawLines(textBuffer, layout, first, visible, x, y, color);
	}
	
	
	public final void loadHeader(int header, int format, int x, int y, int color) {
		// textBuffer is replaced by the returned object; a null result is logged instead of drawn.
		textBuffer = CharMapper.loadHeaderString(header, format, null);
		if(textBuffer != null) {
			CharMapper.drawText(textBuffer, x, y, color);
		}
		else {
			log("No header string at "+format);
		}
	}
	
	public final void drawChunk(int font) {
		if(loaded)
			CharMapper.setFont(fontData[font]);
	}
	
	public final int measureText(int header) {
		CharMapper.loadString(header, textBuffer);
		return CharMapper.getTextWidth(textBuffer);
	}
	
	public final int measure(int header, int format) {		
		textBuffer = CharMapper.loadHeaderString(header, format, null);
		return CharMapper.getTextWidth(textBuffer);
	}
	
	public final void drawString(int header, int x, int y) {
		
		// Passes 20, the MIDP TOP|LEFT anchor value, as drawAt's last argument.
		this.drawAt(header, x, y, 20);
	}
	
	public final void drawAt(int header, int x, int y, int color) {
		
		CharMapper.loadString(header, textBuffer);
		if(textBuffer != null) {
			CharMapper.drawText(textBuffer, x, y, color);
		}
		else {
			log("No string at "+header);
		}
	}
	
	public final int measureString(String str) {
		CompactText c = new CompactText(str);
		return CharMapper.getTextWidth(c); 
	}
	
	public final int getLineHeight() {
		// Fixed at 8 pixels whatever font is loaded; ListMenu uses it when resizing its box.
		return 8;
	}
	
	public final int getFontHeight() {
		return CharMapper.getFontHeight();
	}

	
	public final void setCurrentText(String text) {
		currentText = text;
	}
	
	public final int measureCurrentText() {
		CompactText currCompact = new CompactText(currentText);
		return CharMapper.getTextWidth(currCompact);
	}
	
	public final void drawCurrentText(int x, int y, int anchor) {
		CompactText currCompact = new CompactText(currentText);
		CharMapper.drawText(currCompact, x, y, anchor);
	}
	
	public final void drawNumber(int header, int format, long value, int x, int y, int color) {
		CharMapper.loadString(header, textBuffer);
		CharMapper.drawText(formatValue(format, value), x, y, color);
	}
	
	public final void drawCentered(int leftId, int gap, int rightId, int centreX, int y) {
		CompactText leftText = CharMapper.loadString(leftId, null);
		CompactText rightText = CharMapper.loadString(rightId, null);
		// Left text is placed just left of the centre and right text just right of it, spaced by
		// (gap + 1) * 8 / 2 pixels.
		CharMapper.drawText(leftText, centreX - (gap + 1) * 8 / 2 - 1, y, 24);
		CharMapper.drawText(rightText, centreX + (gap + 1) * 8 / 2 + 2, y, 20);
	}
	
	private static CompactText formatNumber(long number) {
		long minus = number;
		int sign = 0;
		if (number < 0L)
		{
			sign = 1;
			minus = -minus;
		}
		CompactText result = new CompactText("");
		long div = minus;
		CompactText comma = new CompactText();
		// Separator text placed between groups of three digits
		CharMapper.loadString(159, comma);
		// Digits are taken in groups of three from the right and prefixed by the separator.
		// 1234005 yields 1, then 234, then 005, and the sign is put only on the leading group.
		while (div >= 1000L)
		{
			long mod = div % 1000L;
			String mod_string = String.valueOf(mod);
			// Zero-pads a group, so 5 becomes 005 and inner groups always keep three digits.
			if (mod_string.length() < 3)
				mod_string = "000".substring(mod_string.length()) + mod_string;
			result = comma.concatString(mod_string).concat(result);
			div /= 1000L;
		}
		
		String number_str = sign != 0 ? "-" + div : String.valueOf(div);
		return new CompactText(number_str).concat(result);
	}
}
