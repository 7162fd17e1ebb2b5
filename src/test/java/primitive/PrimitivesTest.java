/*
 * Checks each primitive's findIntersection and calculateNormal against hand-worked rays, plus the
 * bounding corners each one reports. Ray directions are given unnormalised, and the expected
 * distances such as sqrt 2 and sqrt 3 show that hits are measured in world units along the ray.
 * The box tests compare the slab, face-plane and slope code paths with one another and with a
 * plain slab test written here, over every direction class.
 */
package primitive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.Render;

import utils.Vector3D;

/**
 * Intersection distances and normals of each primitive, hits and the ways a ray misses.
 */
class PrimitivesTest {

    private static final Material M = Render.material(Color.RED.getRGB(), 1);

    private static Ray ray(double ox, double oy, double oz, double dx, double dy, double dz) {
        return new Ray(new Vector3D(ox, oy, oz), new Vector3D(dx, dy, dz));
    }

    private static void assertVector(double x, double y, double z, Vector3D v) {
        assertEquals(x, v.getX(), 1e-9, v.toString());
        assertEquals(y, v.getY(), 1e-9, v.toString());
        assertEquals(z, v.getZ(), 1e-9, v.toString());
    }

    @Test
    void sphereHitNormalAndMisses() {
        Sphere sphere = new Sphere(new Vector3D(0, 0, 0), 2, M);

        // With radius 2 at the origin, the ray from z = 5 meets the sphere at z = 2, which is 3
        // along.
        assertEquals(3, sphere.findIntersection(ray(0, 0, 5, 0, 0, -1)).getDistance(), 1e-9);
        // (0, 1.2, 1.6) lies on the sphere, and dividing it by the radius 2 gives the normal.
        assertVector(0, 0.6, 0.8, sphere.calculateNormal(new Vector3D(0, 1.2, 1.6)));
        assertNull(sphere.findIntersection(ray(0, 3, 5, 0, 0, -1)), "passes above");
        assertNull(sphere.findIntersection(ray(0, 0, 5, 0, 0, 1)), "points away");
        // A ray that starts inside the sphere gets no hit, not the exit point.
        assertNull(sphere.findIntersection(ray(0, 0, 0.5, 0, 0, -1)), "starts inside");

        sphere.setRadius(3);
        assertEquals(2, sphere.findIntersection(ray(0, 0, 5, 0, 0, -1)).getDistance(), 1e-9);
        // setRadius also moves the bounding corners, so min becomes the centre minus 3 on each
        // axis.
        assertVector(-3, -3, -3, sphere.getMinVector());
    }

    /** A negative radius puts the min corner above the max corner: a warning, and the sphere is kept. */
    @Test
    void negativeRadiusSphereIsBuiltWithAWarning() {
        Sphere[] sphere = new Sphere[1];
        String printed = Render.printed(() -> sphere[0] = new Sphere(new Vector3D(0, 0, 0), -1, M));

        assertTrue(printed.startsWith("Min vector: "), printed);
        // The centre (0, 0, 0) minus radius -1 gives the min corner (1, 1, 1).
        assertVector(1, 1, 1, sphere[0].getMinVector());
    }

    @Test
    void triangleHitNormalAndMisses() {
        Triangle triangle = new Triangle(new Vector3D(0, 0, 0), new Vector3D(4, 0, 0), new Vector3D(0, 4, 0), M);

        // (1, 1) lies inside, as 1 + 1 is under the leg length 4; the plane z = 0 is 5 along.
        Intersection hit = triangle.findIntersection(ray(1, 1, 5, 0, 0, -1));
        assertEquals(5, hit.getDistance(), 1e-9);
        // (B - A) x (C - A) = (4,0,0) x (0,4,0) = (0,0,16), which normalises to +z.
        assertVector(0, 0, 1, triangle.calculateNormal(new Vector3D(1, 1, 0)));
        assertNull(triangle.findIntersection(ray(3, 3, 5, 0, 0, -1)), "beyond edge BC");
        assertNull(triangle.findIntersection(ray(-1, 1, 5, 0, 0, -1)), "beside edge AC");
        assertNull(triangle.findIntersection(ray(1, 1, 5, 0, 0, 1)), "behind the origin");
        assertVector(0, 0, 0, triangle.getMinVector());
        assertVector(4, 4, 0, triangle.getMaxVector());
    }

    @Test
    void cylinderSideHitNormalAndEnds() {
        Cylinder cylinder = new Cylinder(new Vector3D(0, -3, 0), new Vector3D(0, 3, 0), 1, M);

        // The axis runs along y from -3 to 3 with radius 1: at y = 1 the side is met at z = 1,
        // which is 4 along.
        assertEquals(4, cylinder.findIntersection(ray(0, 1, 5, 0, 0, -1)).getDistance(), 1e-9);
        // The normal points from the axis to the point with the part along the axis dropped, so
        // (0,1,1) gives +z and (1,-2,0) gives +x.
        assertVector(0, 0, 1, cylinder.calculateNormal(new Vector3D(0, 1, 1)));
        assertVector(1, 0, 0, cylinder.calculateNormal(new Vector3D(1, -2, 0)));
        assertNull(cylinder.findIntersection(ray(0, 4, 5, 0, 0, -1)), "past pointB, no cap");
        assertNull(cylinder.findIntersection(ray(2, 0, 5, 0, 0, -1)), "beside the side");
        // The radius is added on every axis, the axis direction too, so y runs from -3 - 1 = -4 to
        // 4.
        assertVector(-1, -4, -1, cylinder.getMinVector());
        assertVector(1, 4, 1, cylinder.getMaxVector());
    }

    @Test
    void planeHitParallelAndBehind() {
        // The hit at (1, -1, 0), sqrt 2 along the diagonal, puts the plane at y = -1 through the
        // first point; the normal (0, 1, 0) is the second vector at unit length.
        Plane plane = new Plane(new Vector3D(0, -1, 0), new Vector3D(0, 3, 0), M);

        assertEquals(Math.sqrt(2), plane.findIntersection(ray(0, 0, 0, 1, -1, 0)).getDistance(), 1e-9);
        assertVector(0, 1, 0, plane.calculateNormal(new Vector3D(5, -1, 5)));
        assertNull(plane.findIntersection(ray(0, 0, 0, 1, 0, 0)), "parallel");
        // Moving up from y = 0 leads away from the plane at y = -1.
        assertNull(plane.findIntersection(ray(0, 0, 0, 0, 1, 0)), "behind the origin");
    }

    @Test
    void closerIntersectionKeepsTheNearerAndThisOnTies() {
        Intersection near = new Intersection(1, null);
        Intersection far = new Intersection(2, null);

        assertSame(near, near.closerIntersection(far));
        assertSame(near, far.closerIntersection(near));
        // Against null, the caller comes back.
        assertSame(far, far.closerIntersection(null));
        assertSame(far, far.closerIntersection(new Intersection(2, null)));
    }

    /**
     * Slab tests on box (0,0,0)-(2,2,2): a hit reports its entry distance; a box wholly behind the
     * ray still overlaps in hasIntersectionBounds, as its comment says.
     */
    @Test
    void boxSlabTests() {
        AaBox box = new AaBox(new Vector3D(0, 0, 0), new Vector3D(2, 2, 2));

        assertTrue(box.hasIntersectionBounds(ray(-1, -1, -1, 1, 1, 1)));
        // The diagonal ray enters at the corner (0, 0, 0), which is sqrt 3 from (-1, -1, -1).
        assertEquals(Math.sqrt(3), box.findIntersection(ray(-1, -1, -1, 1, 1, 1)).getDistance(), 1e-9);
        assertEquals(2, box.findIntersection(ray(1, 1, 4, 0, 0, -1)).getDistance(), 1e-9);
        assertFalse(box.hasIntersectionBounds(ray(-1, 3, 1, 1, 0, 0)));
        assertNull(box.findIntersection(ray(-1, 3, 1, 1, 0, 0)));
        // With direction (1, 4, 0) from (-1, -1), x is inside for t in [1, 3] but y only for t in
        // [0.25, 0.75], so the slabs never overlap.
        assertNull(box.findIntersection(ray(-1, -1, 1, 1, 4, 0)), "passes the corner");
    }

    /** Rays lying in a face plane, parallel to it: that slab does not limit them. */
    @Test
    void boxFacePlaneRays() {
        AaBox grid = new AaBox(new Vector3D(-20, -20, -20), new Vector3D(0, 0, 0));

        // The ray starts at y = 5, above the box's max y of 0, and keeps rising, so it never
        // reaches the box.
        assertNull(grid.findIntersection(ray(0, 5, 25, 0, 0.32, -0.947)), "passes above");
        assertFalse(grid.hasIntersectionBounds(ray(0, 5, 25, 0, 0.32, -0.947)));
        // x = 0 is the box's max x face and the ray keeps x = 0; it enters the z = 0 face 25
        // along.
        assertEquals(25, grid.findIntersection(ray(0, -5, 25, 0, 0, -1)).getDistance(), 1e-9);
        assertTrue(grid.hasIntersectionBounds(ray(0, -5, 25, 0, 0, -1)));
        assertEquals(25, grid.findIntersection(ray(0, 0, 25, 0, 0, -1)).getDistance(), 1e-9, "along an edge");
        AaBox room = new AaBox(new Vector3D(0, -15, -40), new Vector3D(40, 30, 20));
        // In the face plane x = 0, going from z = 25 to the top z = 20 takes a third of a
        // direction of length 17, so the distance is 17/3; y is then 5 - 8/3, which is inside the
        // box.
        double distance = room.findIntersection(ray(0, 5, 25, 0, -8, -15)).getDistance();
        assertEquals(5 / 15.0 * Math.sqrt(8 * 8 + 15 * 15), distance, 1e-9);
    }

    /** A box drawn as a primitive is shaded with the outward normal of the face the ray enters. */
    @Test
    void boxNormalIsTheEntryFaceNormal() {
        AaBox box = new AaBox(new Vector3D(0, 0, 0), new Vector3D(2, 2, 2), M);
        // Each row holds the origin, the direction and then the expected normal.
        double[][] rays = {
            {1, 5, 1, 0, -1, 0, 0, 1, 0}, {1, -5, 1, 0, 1, 0, 0, -1, 0},
            {-5, 1, 1, 1, 0, 0, -1, 0, 0}, {5, 1, 1, -1, 0, 0, 1, 0, 0},
            {1, 1, 5, 0, 0, -1, 0, 0, 1}, {1, 1, -5, 0, 0, 1, 0, 0, -1},
            {1.5, 5, 0.5, 0, -1, 0, 0, 1, 0}, {-3, 4, 1, 1, -1, 0, -1, 0, 0}};
        for (double[] r : rays) {
            box.findIntersection(ray(r[0], r[1], r[2], r[3], r[4], r[5]));
            // calculateNormal is given null, so the face comes from the findIntersection call just
            // before it, and the two calls must stay in this order.
            assertVector(r[6], r[7], r[8], box.calculateNormal(null));
        }
    }

    /** Plain slab test: the ray meets the box ahead of its origin or starts inside it. */
    private static boolean slab(double[] min, double[] max, double[] o, double[] d) {
        double near = Double.NEGATIVE_INFINITY;
        double far = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            // A zero component limits the ray only when its origin lies outside that slab.
            if (d[a] == 0) {
                if (o[a] < min[a] || o[a] > max[a]) {
                    return false;
                }
                continue;
            }
            double t1 = (min[a] - o[a]) / d[a];
            double t2 = (max[a] - o[a]) / d[a];
            // near is the latest entry and far is the earliest exit over all axes.
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        // far >= 0 also accepts an origin inside the box, where near is negative.
        return near <= far && far >= 0;
    }

    /** Rays of all 26 direction classes from origins around, beside and inside a box. */
    @Test
    void boxSlopeTestsAgreeWithSlabs() {
        double[] min = {-1, -1, -1};
        double[] max = {1, 2, 3};
        AaBox box = new AaBox(new Vector3D(min[0], min[1], min[2]), new Vector3D(max[0], max[1], max[2]));
        // Five values per component give 124 non-zero directions, covering each of the 26 sign
        // classes; with 27 origins that makes 3348 rays.
        double[] components = {-1, -0.37, 0, 0.61, 1};
        // 0.1 is inside the box on every axis, -3.3 is below it and 4.7 is above it.
        double[] places = {-3.3, 0.1, 4.7};
        int hits = 0;
        for (double dx : components) {
            for (double dy : components) {
                for (double dz : components) {
                    for (double ox : places) {
                        for (double oy : places) {
                            for (double oz : places) {
                                if (dx == 0 && dy == 0 && dz == 0) {
                                    continue;
                                }
                                Ray ray = ray(ox, oy, oz, dx, dy, dz);
                                boolean expected = slab(min, max, new double[] {ox, oy, oz}, new double[] {dx, dy, dz});
                                String name = ray.getRayClass() + " " + ray;
                                assertEquals(expected, box.hasIntersectionSlopes(ray), name);
                                assertEquals(expected, box.findIntersectionSlopes(ray) != null, name);
                                hits += expected ? 1 : 0;
                            }
                        }
                    }
                }
            }
        }
        // More than 200 hits shows the loop does not pass just by everything missing.
        assertTrue(hits > 200, "hits " + hits);
    }
}
