import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor's cross-promotion library that ConfigScreen extends; the library itself
 * is not part of this project. It holds only what ConfigScreen and MoreGamesScreen use: it lists
 * the products of MG_PRODUCTS (when MG_Impl is not "off") with their names from the "moregames"
 * data file (one "CODE=Name" a line, TITLE= naming the list) and their icons from loadIcon, and on
 * the keys calls selectGame or cancelSelection. A product's id is its line among the data file's
 * products (0 for the first), whatever the order shown. Its configuration is read only through
 * getConfigProperty.
 */
public abstract class GameScreen {
    public MIDlet midlet = MIDletBasic.instance;
    /** Fonts: entry 0 for the title and the entries, entry 1 for the selected entry. */
    public Object[] fonts;
    /** Names of the products listed. */
    public String[] entries;
    /** Names of the products of the data file, by product id. */
    public String[] names = new String[0];
    /** True while the list is shown and takes keys. */
    public boolean enabled;
    /** Keys pressed since the last update, as bits of mapKey. */
    public int keyState;

    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int SELECT = 4;
    private static final int BACK = 8;

    private final int width;
    private final int height;
    private String[] codes = new String[0];
    private int[] ids = new int[0];
    private String title = "";
    private Image[] icons;
    private int selected;

    public GameScreen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract String getConfigProperty(String name);

    public abstract Image loadIcon(String name);

    public abstract void selectGame(int index);

    public abstract void cancelSelection();

    /** Reads the product names of the data file and lists the products. */
    public void loadData(byte[] data) {
        String[] lines = split(data == null ? "" : new String(data), '\n');
        Vector c = new Vector();
        Vector n = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).equals("TITLE")) {
                title = line.substring(eq + 1);
            } else if (eq > 0) {
                c.addElement(line.substring(0, eq));
                n.addElement(line.substring(eq + 1));
            }
        }
        codes = new String[c.size()];
        c.copyInto(codes);
        names = new String[n.size()];
        n.copyInto(names);
        reset();
    }

    /** Lists the products again as the configuration now says. */
    public void reset() {
        String impl = getConfigProperty("MG_Impl");
        String products = getConfigProperty("MG_PRODUCTS");
        String[] shown = impl == null || impl.equals("off") || products == null ? new String[0] : split(products, ',');
        Vector list = new Vector();
        Vector icon = new Vector();
        ids = new int[codes.length * shown.length];
        for (int i = 0; i < shown.length; i++) {
            for (int j = 0; j < codes.length; j++) {
                if (codes[j].equals(shown[i].trim())) {
                    ids[list.size()] = j;
                    list.addElement(names[j]);
                    icon.addElement(loadIcon(codes[j]));
                }
            }
        }
        entries = new String[list.size()];
        list.copyInto(entries);
        icons = new Image[icon.size()];
        icon.copyInto(icons);
        selected = 0;
    }

    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** True when the service is on and has products to show. */
    public boolean isActive() {
        return entries != null && entries.length > 0;
    }

    public void release() {
        enabled = false;
        keyState = 0;
    }

    public int mapKey(int key) {
        switch (key) {
        case 1:
        case 11:
            return UP;
        case 2:
        case 17:
            return DOWN;
        case 5:
        case 14:
        case 22:
            return SELECT;
        case 6:
        case 20:
        case 23:
            return BACK;
        default:
            return 0;
        }
    }

    /** The digit of a digit key (game keys 9..18), or -1. */
    public byte keyToDigit(int key) {
        return key >= 9 && key <= 18 ? (byte) (key - 9) : (byte) -1;
    }

    /** Moves the selection and acts on the keys pressed since the last call. */
    public void update() {
        int keys = keyState;
        keyState = 0;
        if ((keys & UP) != 0 && selected > 0) {
            selected--;
        }
        if ((keys & DOWN) != 0 && selected < entries.length - 1) {
            selected++;
        }
        if ((keys & SELECT) != 0 && entries.length > 0) {
            selectGame(ids[selected]);
        } else if ((keys & BACK) != 0) {
            cancelSelection();
        }
    }

    public void drawScreen(Graphics g) {
        g.setColor(0xBDE0AB);
        g.fillRect(0, 0, width, height);
        CharMapper.setFont(fonts[0]);
        CharMapper.drawText(new CompactText(title), width / 2, 4, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; entries != null && i < entries.length; i++) {
            int y = 24 + i * 22;
            if (i == selected) {
                g.setColor(0x40A040);
                g.fillRect(2, y - 2, width - 4, 20);
            }
            if (icons[i] != null) {
                g.drawImage(icons[i], 4, y, Graphics.TOP | Graphics.LEFT);
            }
            CharMapper.setFont(fonts[i == selected ? 1 : 0]);
            CharMapper.drawText(new CompactText(entries[i]), 24, y + 4, Graphics.TOP | Graphics.LEFT);
        }
        CharMapper.setFont(fonts[0]);
    }
}
