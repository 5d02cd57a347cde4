/*
 * Raw command byte arrays for a receipt printer, written to its output as-is: a line feed and
 * three alignment settings.
 */
package calrilor.com.app.printer;

/**
 * Perintah ESC/POS untuk printer.
 */
public class PrinterCommands {

    /**
     * Unlike the alignment commands, this field is not final, so any class can replace the array
     * it refers to.
     */
    public static byte[] lineFeed = {0x0A};

    public static final byte[] alignLeft = {0x1b, 'a', 0x00};
    public static final byte[] alignRight = {0x1b, 'a', 0x02};
    public static final byte[] alignCenter = {0x1b, 'a', 0x01};
}
