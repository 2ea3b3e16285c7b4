/**
 * <tt>ConfigScreen</tt>
 */
public abstract class ConfigScreen extends GameScreen {
    /**
     * Constructor
     *
     * @param width
     * @param height
     */
    public ConfigScreen(int width, int height) {
        super(width, height);

        // -1 marks a value as not set, which the getters treat as keep the app property unchanged.
        for (int i = 0; i < configValues.length; i++) configValues[i] = -1;
    }

    /**
     * @param propertyName
     */
    public final String getConfigProperty(String propertyName) {
        if (configLoaded) {
            // A value of 2 in slot 1 or 2 hides the matching URI property by returning null.
            if (propertyName.startsWith("MG_CATURI_")) {
                if (configValues[1] == 2) return null;
            } else if (propertyName.startsWith("MG_BUYURI_")) {
                if (configValues[2] == 2) return null;
            }

            if (propertyName.equals("MG_Impl")) {
                switch (configValues[0]) {
                    case 0 : return "off";
                    case 1 : return "static";
                    case 2 : return "wap";
                    case 3 : return "wapstatic";
                }
            }

            if (propertyName.equals("MG_PRODUCTS")) {
                String productList;

                if ((productList = midlet
                        .getAppProperty(propertyName)) == null) return null;

                // Slot 3 limits how many products are kept; 0 yields an empty list.
                if (configValues[3] == 0) return "";

                productList = productList.trim();

                if (configValues[3] != -1) {
                    int commaPos = -1;

                    // Advances commaPos to the comma ending the allowed count, e.g. limit 2 on
                    // "a,b,c" cuts at the second comma, leaving "a,b".
                    for (int commas = 0; commas < configValues[3]
                            && (commaPos = productList.indexOf(',',
                            commaPos + 1)) != -1; commas++)
                    ;

                    if (commaPos != -1) {
                        productList = productList.substring(0, commaPos);
                    }
                }

                // Any set value in slot 4 rotates the first product to the end, e.g. "a,b,c"
                // becomes "b,c,a".
                if (configValues[4] != -1) {
                    int commaPos;

                    if ((commaPos = productList.indexOf(',',
                            0)) == -1) return productList;

                    productList = productList.substring(commaPos + 1)
                            + ','
                            + productList.substring(0, commaPos);
                }

                return productList;
            }
        }

        return midlet.getAppProperty(propertyName);
    }

    public final void release() {
        if (entries != null && configLoaded) reset();

        super.release();
    }

    /**
     * Returns whether GS is active
     *
     * @return
     */
    public final boolean isActive() {
        // Config state is reset when entries exist or config was loaded, before asking the parent.
        if (entries != null || configLoaded) reset();

        return super.isActive();
    }

    /**
     * Feeds a key of the input stream
     */
    public final byte feedByte(int key) {
        // Digits are collected only while disabled; any key that is not a digit clears the pending
        // sequence.
        if (enabled) keyState |= mapKey(key);
        else {
            byte digit;

            if ((digit = keyToDigit(key)) == -1) {
                pendingBits = 0;
                bitState = 0;
            } else if (bitState == 0) {
                // Each digit is stored plus one in four bits, so the last four digits form the
                // short compared below.
                pendingBits = (short) (pendingBits << 4);
                pendingBits = (short) (pendingBits | digit + 1);

                if (pendingBits == (short) -26472) {
                    // 0x9898
                    pendingType = 3;
                    bitState = 1;
                } else if (pendingBits == (short) -26461) {
                    // 0x98A3
                    configValues[4] = (byte) 1;
                    configLoaded = true;
                    pendingBits = (short) 0;
                    return (byte) 1;
                } else if (pendingBits == (short) -26475) {
                    // 0x9895
                    pendingType = 0;
                    bitState = 1;
                } else if (pendingBits == (short) -26473) {
                    // 0x9897
                    pendingType = 1;
                    bitState = 1;
                } else if (pendingBits == (short) -26476) {
                    // 0x9894
                    pendingType = 2;
                    bitState = 1;
                }
            } else if (bitState == 1) {
                boolean error = false;

                if (pendingType == 0) {
                    error = digit < 0 || digit > 3;
                } else if (pendingType == 2 || pendingType == 1) {
                    error = digit < 0 || digit > 2;
                }

                if (!error) {
                    configValues[pendingType] = digit;
                    configLoaded = true;
                }
                bitState = pendingBits = (short) 0;
                return (byte) 1;
            }
        }
        return (byte) 0;
    }

    /**
     * pendingBits
     */
    private short pendingBits = (short) 0;

    /**
     * bitState
     */
    private int bitState = 0;

    /**
     * pendingType
     */
    private int pendingType = -1;

    /**
     * configLoaded
     */
    private static boolean configLoaded = false;

    /**
     * Config values set by key codes, -1 when not set
     */
    private static final byte[] configValues = new byte[5];
}
