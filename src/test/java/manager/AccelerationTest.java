/*
 * Compares each acceleration structure with a brute-force search over the scene's primitives. The
 * BVH tree must return the same nearest hit, and the array tree and uniform grid must narrow the
 * candidates to the right primitives. The voxel grid must sum densities along a ray. nearest and
 * cameraRay build the reference answer and the rays, and the tests that call Render.scene or
 * change RayTracer's static state depend on restore running after each one.
 */
package manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import primitive.AaBox;
import primitive.Primitive;
import primitive.Sphere;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.RayTracer;
import raytracer.Render;

import utils.Vector3D;

/**
 * BVH trees, the array tree, the uniform grid and the voxel grid, each against testing every
 * primitive.
 */
class AccelerationTest {

    /**
     * Runs after every test, because tests here replace the static scene that RayTracer and the
     * managers read.
     */
    @AfterEach
    void restore() {
        Render.restore();
    }

    /** Nearest hit over all primitives. */
    private static Intersection nearest(Ray ray, List<Primitive> primitives) {
        // Starts at null so the first hit wins, since closerIntersection(null) returns the hit
        // itself; on equal distances the caller is kept, so a later primitive wins a tie.
        Intersection nearest = null;
        for (Primitive p : primitives) {
            Intersection i = p.findIntersection(ray);
            if (i != null) {
                nearest = i.closerIntersection(nearest);
            }
        }
        return nearest;
    }

    /** Ray from the camera position through (x, y, 0). */
    private static Ray cameraRay(double x, double y) {
        // Origin plus direction is (x, y, 0), so the ray leaves (0, 5, 25) and passes through that
        // point of the z = 0 plane.
        return new Ray(new Vector3D(0, 5, 25), new Vector3D(x, y - 5, -25));
    }

    @Test
    void bvhTreeFindsTheSameNearestHitAsEveryPrimitive() {
        BVHManager bvh = new BVHManager();
        bvh.createRoot();
        bvh.buildTreeRegular(bvh.getRoot(), 6);
        ArrayList<Primitive> all = RayTracer.scene.getPrimitives();

        // x takes 21 values and y takes 16, so 336 rays are checked.
        for (int x = -20; x <= 20; x += 2) {
            for (int y = -15; y <= 15; y += 2) {
                Intersection expected = nearest(cameraRay(x, y), all);
                Intersection found = bvh.traverseTree(bvh.getRoot(), cameraRay(x, y));
                // A ray that hits nothing in the brute-force search must also get null from the
                // tree; found is not read in that case.
                if (expected == null) {
                    assertNull(found, x + "," + y);
                    continue;
                }
                // Distances are compared within 1e-9, and the primitive must be the very same one,
                // not just one at the same distance.
                assertEquals(expected.getDistance(), found.getDistance(), 1e-9, x + "," + y);
                assertEquals(expected.getPrimitive(), found.getPrimitive());
                // traverseTreeOld gives a collection of candidates instead of a hit; the reference
                // primitive has to be among them.
                assertTrue(bvh.traverseTreeOld(bvh.getRoot(), cameraRay(x, y)).contains(expected.getPrimitive()));
            }
        }
        // Every primitive has to appear in the printed leaf boxes, where each is indented by five
        // spaces.
        String leaves = Render.printed(() -> bvh.returnBoxes(bvh.getRoot()));
        for (Primitive p : all) {
            assertTrue(leaves.contains("     " + p), p.toString());
        }
    }

    /**
     * Two spheres above the origin: the root box holds their undersides, and the tree's boxes
     * left without a right child are still printed.
     */
    @Test
    void treeHoldsPrimitivesAboveTheOrigin() {
        // Both spheres span y from 9 to 11, so the whole scene lies above y = 0.
        Sphere a = new Sphere(new Vector3D(0, 10, 0), 1, null);
        Sphere b = new Sphere(new Vector3D(10, 10, 0), 1, null);
        Render.scene(a, b);
        BVHManager bvh = new BVHManager();
        bvh.createRoot();
        bvh.buildTreeRegular(bvh.getRoot(), 2);

        // At y = 9.05 the ray passes 0.95 below sphere a's centre and meets it near z = 0.31,
        // about 9.69 along.
        assertEquals(a, bvh.traverseTree(bvh.getRoot(), new Ray(new Vector3D(0, 9.05, 10), new Vector3D(0, 0, -1))).getPrimitive());
        String leaves = Render.printed(() -> bvh.returnBoxes(bvh.getRoot()));
        assertTrue(leaves.contains("     " + a) && leaves.contains("     " + b), leaves);
    }

    @Test
    void cleanPrimitivesDropsRepeatsInOrder() {
        Sphere a = new Sphere(new Vector3D(0, 0, 0), 1, null);
        Sphere b = new Sphere(new Vector3D(5, 0, 0), 1, null);

        // Five entries with repeats shrink to the two spheres, in the order they first appear.
        assertEquals(List.of(a, b), new BVHManager().cleanPrimitives(new ArrayList<>(List.of(a, b, a, b, a))));
    }

    /** Eight spheres in a row along x: the array tree's candidates for a ray hold its sphere only. */
    @Test
    void arrayTreeNarrowsSpheres() {
        // Centres at x = 0, 4, ..., 28 with radius 1 leave a gap of 2 between neighbours.
        Sphere[] spheres = new Sphere[8];
        for (int i = 0; i < 8; i++) {
            spheres[i] = new Sphere(new Vector3D(i * 4, 0, 0), 1, null);
        }
        Render.scene(spheres);
        // x = 12 is the centre of spheres[3], and the ray runs along -z through it and no other
        // sphere.
        Ray ray = new Ray(new Vector3D(12, 0, 10), new Vector3D(0, 0, -1));

        BVHArrayManager regular = new BVHArrayManager();
        regular.buildTreeRegular(regular.getRoot(), 3);
        assertEquals(List.of(spheres[3]), regular.traverseTree(regular.getRoot(), ray));

        BVHArrayManager limit = new BVHArrayManager();
        limit.buildTreeLimit(limit.getRoot(), 1);
        assertEquals(List.of(spheres[3]), limit.traverseTree(limit.getRoot(), ray));

        // Overlapping spheres go to both children at every split.
        Render.scene(spheres[0], new Sphere(new Vector3D(0.5, 0, 0), 1, null), new Sphere(new Vector3D(0, 0.5, 0), 1, null));
        BVHArrayManager overlapping = new BVHArrayManager();
        overlapping.buildTreeLimit(overlapping.getRoot(), 1);
        // From (0.2, 0.2) every centre lies within radius 1 (distances 0.28, 0.36 and 0.36), so
        // all three are real candidates, and the list must hold each only once.
        assertEquals(3, overlapping.traverseTree(overlapping.getRoot(), new Ray(new Vector3D(0.2, 0.2, 10), new Vector3D(0, 0, -1))).size());
    }

    @Test
    void gridLeavesTheNearestHitOnTheRay() {
        Sphere near = new Sphere(new Vector3D(3, 3, 7), 1, null);
        Sphere far = new Sphere(new Vector3D(3, 3, 3), 1, null);
        // The far sphere is added first, so the result cannot come from list order.
        Render.scene(far, near);
        GridManager grid = new GridManager();
        // A 10-unit cube with 5-unit cells gives two cells on each axis.
        grid.CreateGrid(new AaBox(new Vector3D(0, 0, 0), new Vector3D(10, 10, 10)), new Vector3D(5, 5, 5));

        Ray ray = new Ray(new Vector3D(3, 3, 15), new Vector3D(0, 0, -1));
        grid.traverseGrid(ray);
        assertEquals(near, ray.getIntersection().getPrimitive());
        // The near sphere's front is at z = 8, which is 15 - 8 = 7 along the ray.
        assertEquals(7, ray.getIntersection().getDistance(), 1e-9);

        Ray miss = new Ray(new Vector3D(7, 7, 15), new Vector3D(0, 0, -1));
        grid.traverseGrid(miss);
        // The spheres span 2 to 4 in x and y, so the column at (7, 7) holds none and the
        // intersection stays null.
        assertNull(miss.getIntersection());

        // From inside the grid the walk ends in the cell after the near hit; the far sphere's
        // cells are not reached.
        int[] tests = {0};
        // Anonymous subclass that counts every findIntersection call in a one-element array, which
        // the override can change.
        Sphere counted = new Sphere(new Vector3D(3, 3, 3), 1, null) {
            @Override
            public Intersection findIntersection(Ray ray) {
                tests[0]++;
                return super.findIntersection(ray);
            }
        };
        Render.scene(counted, near);
        // The box is twice as deep in z, with 10-unit cells there, so there are still two cells a
        // side; the inside ray starts at z = 11, in the upper z cell.
        grid.CreateGrid(new AaBox(new Vector3D(0, 0, 0), new Vector3D(10, 10, 20)), new Vector3D(5, 5, 10));
        Ray inside = new Ray(new Vector3D(3, 3, 11), new Vector3D(0, 0, -1));
        grid.traverseGrid(inside);
        assertEquals(near, inside.getIntersection().getPrimitive());
        // No call on the counted sphere means the grid never tested it for this ray.
        assertEquals(0, tests[0]);
    }

    /**
     * Through the 20x20x20 grid of 10s along z: 200 off the centre lines, 2000 along the line of
     * 100s at x and y index 10; a miss gives the background. Sums then map to inverted grey.
     */
    @Test
    void voxelSumsDensitiesAndMapsThemToGrey() {
        VoxelManager voxels = new VoxelManager();

        assertEquals(200, voxels.traverseGrid(new Ray(new Vector3D(-12.5, -12.5, 5), new Vector3D(0, 0, -1))));
        assertEquals(2000, voxels.traverseGrid(new Ray(new Vector3D(-9.5, -9.5, 5), new Vector3D(0, 0, -1))));
        // A miss returns the background colour in place of a sum.
        assertEquals(RayTracer.settings.getBackground(), voxels.traverseGrid(new Ray(new Vector3D(5, 5, 5), new Vector3D(0, 0, -1))));

        // The expected values show 0 as white, 1000 as mid-grey 128, and 2000 and above as black.
        int[][] grey = voxels.maxVoxelValue(new int[][] {{0, 1000}, {2000, 4000}});
        assertEquals(Color.WHITE.getRGB(), grey[0][0]);
        assertEquals(new Color(128, 128, 128).getRGB(), grey[0][1]);
        assertEquals(Color.BLACK.getRGB(), grey[1][0]);
        assertEquals(Color.BLACK.getRGB(), grey[1][1]);
    }

    @Test
    void saveImageReportsAnUnwritablePath() {
        ImageManager image = new ImageManager();
        image.createImage(new int[][] {{Color.RED.getRGB()}});

        String line = image.saveImage("no-such-folder/picture.png");
        assertTrue(line.contains("could not be saved"), line);
        // saveImage creates no folder for the missing path.
        assertFalse(new java.io.File("no-such-folder").exists());
    }
}
