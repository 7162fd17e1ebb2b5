/*
 * Runs the whole renderer through Render.main(width, height) and checks the picture it returns,
 * which is one pixel smaller than asked on each side. Each test first sets the cast mode,
 * acceleration or shading on RayTracer's static settings, or replaces the scene, and restore
 * resets them afterwards. Pictures are compared with Render.diff, a count of differing pixels, or
 * sampled at fixed pixels, so those pixels only mean something for the built-in scene and camera.
 */
package raytracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import manager.SettingManager.BVHType;
import manager.SettingManager.CastRayType;

import primitive.CameraRT;
import primitive.Cylinder;
import primitive.Sphere;
import primitive.Triangle;

import utils.Vector3D;

/**
 * The program as a user runs it: RayTracer.main at 160x120 on the built-in scene, in each cast
 * mode, acceleration structure and shading setting. Pixels checked: (80,70) on the red cylinder,
 * (42,59) on the blue sphere, (150,110) on the grey back wall.
 */
class RayTracerTest {

    /**
     * 160x120 gives 159x119 images, as the printed lines show.
     */
    private static final int W = 160;
    private static final int H = 120;

    @AfterEach
    void restore() {
        Render.restore();
    }

    /** Chooses the PRIMARY cast mode with aa x aa rays a pixel. */
    private static void primary(int aa) {
        RayTracer.settings.setCastRayType(CastRayType.PRIMARY);
        RayTracer.settings.setAa(aa);
    }

    /** Pixels whose colour is none of the built-in scene's material colours. */
    private static int blends(BufferedImage picture) {
        // flatShadingGivesMaterialColours expects no pixel outside this list, while the
        // supersampling test expects many.
        List<Color> materials = List.of(Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE);
        int blends = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                if (!materials.contains(new Color(picture.getRGB(x, y)))) {
                    blends++;
                }
            }
        }
        return blends;
    }

    @Test
    void mainShowsAndSavesTheBuiltInScene() {
        // One-element holder, so the lambda can return the picture while Render.printed captures
        // the console lines.
        BufferedImage[] saved = new BufferedImage[1];
        String printed = Render.printed(() -> saved[0] = Render.main(W, H));
        BufferedImage picture = saved[0];

        // No cast mode is set here, so the adaptive line shows the mode main uses by default.
        for (String line : List.of("Adaptive AA Rays Casted", "Image 159x119 created", "Image shown", "Image saved as ", " --Final time")) {
            assertTrue(printed.contains(line), line);
        }

        assertEquals(W - 1, picture.getWidth());
        assertEquals(H - 1, picture.getHeight());
        Color cylinder = new Color(picture.getRGB(80, 70));
        // Shaded colours are checked by range, since lighting changes the exact values; the wall
        // has equal channels and is darker than 200.
        assertTrue(cylinder.getRed() > 200 && cylinder.getGreen() < 40 && cylinder.getBlue() < 40, cylinder.toString());
        Color sphere = new Color(picture.getRGB(42, 59));
        assertTrue(sphere.getBlue() > 200 && sphere.getRed() < 40 && sphere.getGreen() < 40, sphere.toString());
        Color wall = new Color(picture.getRGB(150, 110));
        assertTrue(wall.getRed() == wall.getGreen() && wall.getGreen() == wall.getBlue() && wall.getRed() < 200, wall.toString());

        // The window is the first visible frame, and its label's icon is the 159-pixel-wide
        // picture.
        JFrame window = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isVisible).findFirst().orElseThrow();
        assertEquals("Raytraced picture", window.getTitle());
        JLabel label = (JLabel) window.getContentPane().getComponent(0);
        assertEquals(W - 1, label.getIcon().getIconWidth());
    }

    @Test
    void primaryCastsEveryPixel() {
        primary(1);
        BufferedImage[] picture = new BufferedImage[1];
        String printed = Render.printed(() -> picture[0] = Render.main(W, H));

        // 159x119 in this printed line is one ray per pixel.
        assertTrue(printed.contains("Bylo vystreleno 159x119 paprsku"), printed);
        for (int x = 0; x < W - 1; x++) {
            // Row H - 2 = 118 is the bottom row, and no pixel in it may be white.
            assertNotEquals(Color.WHITE.getRGB(), picture[0].getRGB(x, H - 2), "bottom row, floor at " + x);
        }
        // With one ray per pixel and lighting and shadows on, the cylinder pixel is exactly 224
        // red.
        assertEquals(new Color(0xe0, 0, 0).getRGB(), picture[0].getRGB(80, 70));
    }

    /** Straight above the origin the camera takes the right vector main gives it. */
    @Test
    void cameraLooksStraightDown() {
        primary(1);
        RayTracer.settings.setCameraPosition(new Vector3D(0, 25, 0));
        BufferedImage picture = Render.main(W, H);

        // More than 10 distinct colours shows a real picture, not a single fill.
        assertTrue(Arrays.stream(picture.getRGB(0, 0, W - 1, H - 1, null, 0, W - 1)).distinct().count() > 10);
    }

    /** Orthographic origins spread 0.05 units a pixel about the camera position at any size. */
    @Test
    void orthographicKeepsItsScaleAtAnySize() {
        RayTracer.settings.setCastRayType(CastRayType.PRIMARY);
        RayTracer.settings.setCameraPerspective(false);
        BufferedImage square = Render.main(200, 200);
        BufferedImage wide = Render.main(200, 150);
        BufferedImage tall = Render.main(150, 200);

        // The 199x149 wide picture equals the square's rows 25 to 173, and the tall one equals its
        // columns 25 to 173: a side 50 pixels shorter drops 25 at each edge with no change of
        // scale.
        assertEquals(0, Render.diff(square.getSubimage(0, 25, 199, 149), wide));
        assertEquals(0, Render.diff(square.getSubimage(25, 0, 149, 199), tall));
        assertTrue(Arrays.stream(wide.getRGB(0, 0, 199, 149, null, 0, 199)).distinct().count() > 10);
    }

    @Test
    void flatShadingGivesMaterialColours() {
        primary(1);
        RayTracer.settings.setLightning(false);
        BufferedImage picture = Render.main(W, H);

        // No blends: with lighting off, each pixel keeps its material colour unchanged.
        assertEquals(0, blends(picture));
        assertEquals(Color.RED.getRGB(), picture.getRGB(80, 70));
        assertEquals(Color.BLUE.getRGB(), picture.getRGB(42, 59));
    }

    @Test
    void primarySupersamplingBlendsEdges() {
        primary(2);
        RayTracer.settings.setLightning(false);
        BufferedImage picture = Render.main(W, H);

        int blends = blends(picture);
        // 2x2 rays per pixel mix colours at edges, so over 100 mixed pixels are required, while
        // the cylinder's inside stays pure red.
        assertTrue(blends > 100, "blended pixels " + blends);
        assertEquals(Color.RED.getRGB(), picture.getRGB(80, 70));
    }

    /**
     * The 3x3 blocks cover rows 0 to 116 at this height; there the cast and copied pixels are those
     * of PRIMARY.
     */
    @Test
    void adaptiveMatchesPrimary() {
        primary(1);
        BufferedImage primary = Render.main(W, H);
        RayTracer.settings.setCastRayType(CastRayType.ADAPTIVE);
        BufferedImage adaptive = Render.main(W, H);

        // Rows 117 and 118 lie outside the blocks and are left out of the comparison.
        assertEquals(0, Render.diff(primary.getSubimage(0, 0, W - 1, 117), adaptive.getSubimage(0, 0, W - 1, 117)));

        primary(2);
        primary = Render.main(W, H);
        RayTracer.settings.setCastRayType(CastRayType.ADAPTIVE);
        adaptive = Render.main(W, H);
        // With 2x2 rays one more row is compared, and fewer than 159 * 118 / 100 = 187 pixels,
        // about 1%, may differ.
        int differ = Render.diff(primary.getSubimage(0, 0, W - 1, 118), adaptive.getSubimage(0, 0, W - 1, 118));
        assertTrue(differ < (W - 1) * 118 / 100, "supersampled pixels that differ: " + differ);
    }

    /**
     * SAMPLE leaves a border about three pixels wide uncast; inside it the adaptive rays, tested
     * only against what the pivots hit, give PRIMARY's picture but for a few pixels.
     */
    @Test
    void sampleMatchesPrimaryInside() {
        primary(1);
        BufferedImage primary = Render.main(W, H);
        RayTracer.settings.setCastRayType(CastRayType.SAMPLE);
        BufferedImage sample = Render.main(W, H);

        int inside = 150 * 111;
        // The inner 150x111 region starts 3 pixels in, and fewer than 16650 / 100 = 166 of its
        // pixels may differ.
        int differ = Render.diff(primary.getSubimage(3, 3, 150, 111), sample.getSubimage(3, 3, 150, 111));
        assertTrue(differ < inside / 100, "pixels that differ: " + differ);
        // The cylinder pixel must match exactly.
        assertEquals(primary.getRGB(80, 70), sample.getRGB(80, 70));
    }

    @Test
    void accelerationGivesTheSamePictureAsNone() {
        BufferedImage none = Render.main(W, H);
        // Each type must reproduce the unaccelerated picture pixel for pixel.
        for (BVHType type : List.of(BVHType.GRID, BVHType.REGULAR, BVHType.LIMIT)) {
            RayTracer.settings.setBvhType(type);
            assertEquals(0, Render.diff(none, Render.main(W, H)), type.toString());
        }
        // bvhType is still LIMIT from the loop, so these checks combine it with cleanPrimitives
        // and then with a limit of 2.
        RayTracer.settings.setCleanPrimitives(true);
        assertEquals(0, Render.diff(none, Render.main(W, H)), "LIMIT, clean");
        RayTracer.settings.setBvhLimit(2);
        assertEquals(0, Render.diff(none, Render.main(W, H)), "LIMIT 2, more walls than that in a box");
    }

    /** This grid's top face lies on a cell boundary, so rays enter it one index past the grid. */
    @Test
    void gridWalkStartsInTheEntryCell() {
        Render.scene(new Triangle(new Vector3D(-30, -4, 30), new Vector3D(30, -4, 30), new Vector3D(0, -4, -40), Render.material(Color.WHITE.getRGB(), 1)),
                new Sphere(new Vector3D(-5, 0, 5), 2, Render.material(Color.RED.getRGB(), 1)));
        primary(1);
        // The unaccelerated picture at 320x240 is the reference for the grid.
        BufferedImage none = Render.main(320, 240);
        RayTracer.settings.setBvhType(BVHType.GRID);

        assertEquals(0, Render.diff(none, Render.main(320, 240)));
    }

    @Test
    void yAxisCylinderRendersAsTheTwoPointOne() {
        primary(1);
        for (BVHType type : List.of(BVHType.NONE, BVHType.GRID)) {
            RayTracer.settings.setBvhType(type);
            Render.scene(new Cylinder(new Vector3D(4, -3, 0), new Vector3D(4, 3, 0), 1, Render.material(Color.RED.getRGB(), 1)));
            BufferedImage twoPoint = Render.main(W, H);
            // The centre form with radius 1 and height 6 must render the same as the endpoints (4,
            // -3, 0) and (4, 3, 0).
            Render.scene(new Cylinder(new Vector3D(4, 0, 0), 1, 6, Render.material(Color.RED.getRGB(), 1)));
            BufferedImage yAxis = Render.main(W, H);

            assertEquals(0, Render.diff(twoPoint, yAxis), type.toString());
            // A non-white pixel at (95, 62) shows that the cylinder is drawn, so a match between
            // two empty pictures cannot pass.
            assertNotEquals(Color.WHITE.getRGB(), yAxis.getRGB(95, 62), type.toString());
        }
    }

    /**
     * A sphere on the tree's first split plane sits in both children; with cleanPrimitives on, a
     * ray through both tests it once.
     */
    @Test
    void cleanPrimitivesTestsEachCandidateOnce() {
        int[] tests = {0};
        // Counts the findIntersection calls on the centre sphere.
        Sphere counted = new Sphere(new Vector3D(0, 0, 0), 1, Render.material(Color.RED.getRGB(), 0)) {
            @Override
            public Intersection findIntersection(Ray ray) {
                tests[0]++;
                return super.findIntersection(ray);
            }
        };
        Render.scene(counted, new Sphere(new Vector3D(-10, 0, 0), 1, null), new Sphere(new Vector3D(10, 0, 0), 1, null));
        RayTracer.settings.setBvhType(BVHType.REGULAR);
        // The camera sits on the +z axis looking at the origin, so the cast ray from (0, 0, 10)
        // with direction (0.01, 0, -1) runs close to x = 0, where the centre sphere is shared by
        // both children.
        RayTracer.scene.setCamera(new CameraRT(new Vector3D(0, 0, 10), new Vector3D(0, 0, 0), new Vector3D(0, 1, 0), new Vector3D(1, 0, 0), 60, 60, 1));
        RayCaster caster = new RayCaster();

        caster.castRay(new Vector3D(0, 0, 10), new Vector3D(0.01, 0, -1), 1);
        // Without cleaning, the shared candidate is tested more than once.
        assertTrue(tests[0] > 1, "tested " + tests[0] + " times");
        RayTracer.settings.setCleanPrimitives(true);
        tests[0] = 0;
        assertEquals(counted, caster.castRay(new Vector3D(0, 0, 10), new Vector3D(0.01, 0, -1), 1).getIntersection().getPrimitive());
        // With cleanPrimitives on, the same ray tests it exactly once and still hits it.
        assertEquals(1, tests[0]);
    }

    /**
     * The centre column's rays lie in the plane x = 0, the voxel grid's max x face; the grid is
     * drawn as a grey cross on white.
     */
    @Test
    void voxelDrawsTheDensityCross() {
        RayTracer.settings.setCastRayType(CastRayType.VOXEL);
        BufferedImage picture = Render.main(W, H);

        assertEquals(Color.WHITE.getRGB(), picture.getRGB(80, 5), "above the grid");
        assertEquals(Color.WHITE.getRGB(), picture.getRGB(150, 110), "beside the grid");
        Color cross = new Color(picture.getRGB(31, 81));
        Color cell = new Color(picture.getRGB(70, 62));
        // The cross must be more than 20 darker in red than a cell pixel, which is itself below
        // white; equal red and blue show the cell is grey.
        assertTrue(cross.getRed() < cell.getRed() - 20 && cell.getRed() < 255, cross + " " + cell);
        assertEquals(cell.getRed(), cell.getBlue());
    }

    /** (25,40) lies on the left wall in the green sphere's shadow. */
    @Test
    void shadowsDarkenOnlyWhenOn() {
        primary(1);
        BufferedImage shadowed = Render.main(W, H);
        RayTracer.settings.setShadowON(false);
        BufferedImage lit = Render.main(W, H);

        // With shadows off, the shaded wall pixel is plain white.
        assertEquals(Color.WHITE.getRGB(), lit.getRGB(25, 40));
        assertTrue(new Color(shadowed.getRGB(25, 40)).getRed() < 160);
        // The cylinder pixel is not in shadow, so switching shadows changes nothing there.
        assertEquals(lit.getRGB(80, 70), shadowed.getRGB(80, 70));
    }

    /**
     * A floor of specular x 0.5 under a red sphere of specular 0, under a cyan background: with a
     * second bounce some floor pixels turn reddish.
     */
    @Test
    void reflectionShowsWhatIsAboveTheFloor() {
        Render.scene(new Triangle(new Vector3D(-30, -4, 30), new Vector3D(30, -4, 30), new Vector3D(0, -4, -40), Render.material(Color.WHITE.getRGB(), 0.5)),
                new Sphere(new Vector3D(0, 0, 0), 2, Render.material(Color.RED.getRGB(), 0)));
        primary(1);
        RayTracer.settings.setBackground(Color.CYAN.getRGB());
        BufferedImage once = Render.main(W, H);
        assertEquals(Color.CYAN.getRGB(), once.getRGB(80, 5), "background above the floor");
        RayTracer.settings.setReflectionDepth(2);
        BufferedImage twice = Render.main(W, H);

        // A pixel counts when it was grey in the first picture and its red now leads green by more
        // than 20, the sign of the red sphere seen in the floor.
        int reddish = 0;
        for (int x = 0; x < W - 1; x++) {
            for (int y = 0; y < H - 1; y++) {
                Color before = new Color(once.getRGB(x, y));
                Color after = new Color(twice.getRGB(x, y));
                if (before.getRed() == before.getGreen() && after.getRed() > after.getGreen() + 20) {
                    reddish++;
                }
            }
        }
        assertTrue(reddish > 50, "floor pixels showing the sphere: " + reddish);
    }

    @Test
    void runCastsAdaptiveRaysWithoutAWindow() {
        // run takes no arguments, so the size and camera are set on the static settings and scene
        // first.
        RayTracer.settings.setWidth(W);
        RayTracer.settings.setHeight(H);
        RayTracer.scene.setCamera(new CameraRT(new Vector3D(0, 5, 25), new Vector3D(0, 0, 0), new Vector3D(0, 1, 0), new Vector3D(1, 0, 0), 60, 60, 4.0 / 3));
        String printed = Render.printed(RayTracer::run);

        assertTrue(printed.contains("new version of adaptive rays casted"), printed);
        assertTrue(printed.contains("Image 159x119 created"));
        // No frame is visible afterwards, so run does not show the picture.
        assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(Frame::isVisible));
    }
}
