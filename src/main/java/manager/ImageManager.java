package manager;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Turns the caster's pixel array into an image, shows it in a FrameManager window and saves it as
 * PNG. Each step returns the status line that main prints.
 */
public class ImageManager {

    private BufferedImage image;

    /**
     * Builds an RGB image pixels.length wide and pixels[0].length high; pixels[x][y] is the colour
     * at column x and row y.
     */
    public String createImage(int[][] pixels) {
        // The width comes from pixels[0], and every column must be at least that long; an empty
        // outer array has no pixels[0] and throws.
        image = new BufferedImage(pixels.length, pixels[0].length, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < pixels.length; x++) {
            for (int y = 0; y < pixels[0].length; y++) {
                image.setRGB(x, y, pixels[x][y]);
            }
        }
        return "Image " + image.getWidth() + "x" + image.getHeight() + " created";
    }

    public String showImage() {
        FrameManager frameManager = new FrameManager();
        frameManager.AddImage(image);
        frameManager.ShowFrame();
        return "Image shown";
    }

    /**
     * Writes the image as PNG; a file that cannot be written gives a line saying so.
     */
    public String saveImage(String fileName) {
        // try-with-resources closes the stream on success and on failure. A path in a missing
        // folder fails here with an IOException and creates nothing.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            ImageIO.write(image, "png", out);
            return "Image saved as " + fileName;
        } catch (IOException e) {
            return "Image could not be saved as " + fileName + ": " + e.getMessage();
        }
    }
}
