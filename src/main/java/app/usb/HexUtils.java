/*
 * Turns byte arrays into hexadecimal text in several layouts (packed uppercase, lowercase with
 * colons after the first bytes, space-separated uppercase) and reads a little-endian int from four
 * bytes. Every formatter masks each byte to 0–255 before converting it, so negative Java bytes
 * print as their unsigned value.
 */
package app.usb;

import java.util.Locale;

public class HexUtils
{
    public static final int ZERO = 0;
    private final static byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    /**
     * Each byte yields two uppercase digits, high nibble first. Masking with 0x0f after the shift
     * drops the sign bits, so (byte)0xF0, which is -16, shifts to -1, masks to 15 and prints as
     * "F0".
     */
    public static String bytesToHex(byte[] bytes)
    {
        byte[] buf = new byte[bytes.length * 2];
        int i;
        for (i = 0; i < bytes.length; i++)
        {
            int loc = i * 2;
            buf[loc] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            buf[loc + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(buf);
    }

    /**
     * Prints at most max bytes in lowercase, zero-padded, with a colon after each of the first
     * five bytes, so six bytes give "0a:1b:2c:3d:4e:5f". An empty array returns null, and a max of
     * zero or less returns an empty string.
     */
    public static String toHexLimited(byte[] bArray, int max) {
        StringBuilder hexStr= new StringBuilder("");

        if(bArray.length<=0)
            return null;
        int finalSize=bArray.length;

        if(max<finalSize)
            finalSize=max;

        for (int i = 0; i < finalSize; i++) {
            // ..unsigned byte, we convert to 0xXX format
            String hex = Integer.toHexString(0xFF & bArray[i]);

            // Each "hex" is a String; is it only 1-char ?
            // Prepend 0 to make it 2-char
            if(hex.length()<2)
            {
                hexStr.append('0');
            }
            hexStr.append(hex);

            if(i<5)
            {
                hexStr.append(":");
            }
        }
        return hexStr.toString();
    }

    /**
     * Pads a single-character string to two characters, e.g. "7" becomes "07"; strings of any
     * other length are returned as they are.
     */
    public static String padLeadingZero(String hex) {
        if(hex.length()==1) return "0"+hex;
        return hex;
    }

    /**
     * Uppercase pairs separated by single spaces with none after the last, e.g. {0x0A, (byte)0xFF}
     * gives "0A FF"; null or empty input returns null.
     */
    public static String toSpacedHexUpper(byte[] bArray) {
        StringBuilder hexStr= new StringBuilder("");
        if(bArray==null||bArray.length<=0)
            return null;
        for (int i = 0; i < bArray.length; i++) {
            // ..unsigned byte, we convert to 0xXX format
            String hex = Integer.toHexString(0xFF & bArray[i]);

            // Each "hex" is a String; is it only 1-char ?
            // Prepend 0 to make it 2-char
            if(hex.length()<2)
            {
                hexStr.append('0');
            }

            if(i==bArray.length-1)
            {
                hexStr.append(hex.toUpperCase(Locale.US));
            }
            else
            {
                hexStr.append(hex.toUpperCase(Locale.US)).append(" ");
            }

        }


        return hexStr.toString();
    }

    /**
     * Same as toSpacedHexUpper but without separators, so {0x0A, (byte)0xFF} gives "0AFF"; null or
     * empty input returns null.
     */
    public static String toHexUpper(byte[] bArray) {
        StringBuilder hexStr= new StringBuilder("");
        if(bArray==null||bArray.length<=0)
            return null;
        for (int i = 0; i < bArray.length; i++) {
            String hex = Integer.toHexString(0xFF & bArray[i]);
            if(hex.length()<2)
            {
                hexStr.append('0');
            }

            if(i==bArray.length-1)
            {
                hexStr.append(hex.toUpperCase(Locale.US));
            }
            else
            {
                hexStr.append(hex.toUpperCase(Locale.US)).append("");
            }

        }


        return hexStr.toString();
    }


    /**
     * Needs at least four bytes. src[0] is the lowest byte, so {0x01, 0x02, 0x00, 0x00} gives
     * 0x0201 = 513, and a top byte of 0x80 or more yields a negative int.
     */
    public static int bytesToIntLittleEndian(byte[] src) {

        //byte[]转int，注意是小端序
        int value;
        value = (src[0] & 0xFF) | ((src[1] & 0xFF) << 8) | ((src[2] & 0xFF) << 16) | ((src[3] & 0xFF) << 24);
        return value;
    }

    public static boolean hasFfMarker(byte[] src) {
        String data = HexUtils.bytesToHex(src);
        if (data.contains("FF") || data.contains("ff"))
        {
            int num = data.indexOf("FF");
            //1bytes=2hex
            int byteIdx = num / 2;
            if (byteIdx + 4 < src.length && byteIdx + 10 <= src.length)
            {
                byte[] f = {};
                String fStr = HexUtils.bytesToHex(f);
                if (fStr.equals(""))
                {
                    return true;
                }
            }
        }

        return false;
    }
}
