package raytracer;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import manager.SceneManager;
import manager.SettingManager;

import primitive.Material;
import primitive.Primitive;

import utils.Vector3D;

/**
 * Test helper: runs the program as a user does, RayTracer.main at a given size, and reads back the
 * PNG it saves. The settings and scene are static and shared, so restore() puts them back.
 */
public final class Render {

    private Render() {
    }

    /** Flat-lit material of one colour, with the given specular x (the reflection weight). */
    public static Material material(int color, double specular) {
        return new Material(color, new Vector3D(1, 1, 1), new Vector3D(1, 1, 1), new Vector3D(specular, specular, specular));
    }

    /** Replaces the shared scene's primitives until restore(). */
    public static void scene(Primitive... primitives) {
        RayTracer.scene.getPrimitives().clear();
        RayTracer.scene.getPrimitives().addAll(Arrays.asList(primitives));
    }

    /**
     * Runs main at width x height with the current settings and returns the picture it saved; the
     * file and the light main adds are removed, the window stays open until restore().
     */
    public static BufferedImage main(int width, int height) {
        RayTracer.settings.setWidth(width);
        RayTracer.settings.setHeight(height);
        // Names taken before the run let only the file main newly saves be found; images already
        // in the directory are ignored.
        List<String> before = pngs();
        RayTracer.main(new String[0]);
        // Main appends one light on each run, so dropping the last one keeps repeated calls from
        // piling up lights.
        RayTracer.scene.getLights().remove(RayTracer.scene.getLights().size() - 1);
        List<String> saved = pngs();
        saved.removeAll(before);
        if (saved.size() != 1) {
            throw new AssertionError("main saved " + saved);
        }
        File file = new File(saved.get(0));
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            // Runs even when reading fails, so no picture is left behind for later runs.
            file.delete();
        }
    }

    /** What the given code prints to System.out. */
    public static String printed(Runnable code) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            code.run();
        } finally {
            // Restored in finally, so code that throws does not leave System.out captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Number of pixels that differ between two pictures of the same size. */
    public static int diff(BufferedImage a, BufferedImage b) {
        // Only a's size is walked; b must be at least as large in both directions, or getRGB
        // throws.
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Default settings, the built-in scene, no lights and no open windows. */
    public static void restore() {
        SettingManager d = new SettingManager();
        // Copied field by field so the shared settings object itself stays in place.
        SettingManager s = RayTracer.settings;
        s.setWidth(d.getWidth());
        s.setHeight(d.getHeight());
        s.setAa(d.getAa());
        s.setCastRayType(d.getCastRayType());
        s.setBvhType(d.getBvhType());
        s.setBvhLimit(d.getBvhLimit());
        s.setCameraPosition(d.getCameraPosition());
        s.setCleanPrimitives(d.isCleanPrimitives());
        s.setCameraPerspective(d.isCameraPerspective());
        s.setLightning(d.isLightning());
        s.setShadowON(d.isShadowON());
        s.setReflectionDepth(d.getReflectionDepth());
        s.setBackground(d.getBackground());
        scene(new SceneManager().getPrimitives().toArray(new Primitive[0]));
        RayTracer.scene.getLights().clear();
        // Closes the windows that main opened.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    private static List<String> pngs() {
        String[] names = new File(".").list((dir, name) -> name.endsWith(".png"));
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and removeAll
        // may need to remove from it.
        return new ArrayList<>(Arrays.asList(names));
    }
}
