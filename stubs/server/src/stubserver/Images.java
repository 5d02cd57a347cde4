// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the images the app loads (merchant logos, operator/bank logos, icons...) are drawn here as
// small PNGs, a solid shape in a colour per name; no image files are kept or fetched.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class Images {
    public enum Shape { RECTANGLE, ROUNDED_RECTANGLE, CIRCLE }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** A w x h PNG with a transparent background and the shape filled in the colour. */
    public static byte[] png(int width, int height, Color color, Shape shape) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            switch (shape) {
                case CIRCLE:
                    g.fillOval(0, 0, width, height);
                    break;
                case ROUNDED_RECTANGLE:
                    int arc = Math.min(width, height) / 3;
                    g.fillRoundRect(0, 0, width, height, arc, arc);
                    break;
                default:
                    g.fillRect(0, 0, width, height);
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A PNG whose colour follows from the name, so each name has its own colour. */
    public static byte[] png(int width, int height, String name, Shape shape) {
        return png(width, height, colorFor(name), shape);
    }

    /** A steady, fairly dark colour for a name. */
    public static Color colorFor(String name) {
        float hue = (name.hashCode() & 0xffff) / (float) 0x10000;
        return Color.getHSBColor(hue, 0.65f, 0.75f);
    }

    /** "#RRGGBB" to a colour; the name's colour when the text is missing or not a colour. */
    public static Color parse(String hex, String name) {
        try {
            return Color.decode(hex);
        } catch (NumberFormatException | NullPointerException e) {
            return colorFor(name);
        }
    }
}
