/*
 * Represents an axis-aligned box that a ray can hit, with two separate ways to intersect a ray: a
 * slab test built on the ray's inverse direction and sign array, and a per-class test that
 * switches on the ray's classification and compares the box corners against the ray's slope and
 * prec values. Each way has a boolean form and a form that returns an Intersection holding the
 * entry parameter and this box. The corners are mirrored in the bounds array and drive the centre
 * in location, and the corner setters keep all three in step. findIntersection writes the shared
 * normal field that calculateNormal later returns, so a normal read belongs to whichever
 * findIntersection call or setNormal ran last. Parent, child and primitive-list fields let a box
 * act as a node of a box hierarchy, though no method here walks them.
 */
package primitive;

import java.awt.Color;
import java.util.ArrayList;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * The intersection methods test only the box's own surface; the primitive list and child links
 * take no part in them, so a hit on this box says nothing about what it contains.
 */
public class AaBox implements Primitive {

    /**
     * Lower corner. Both kinds of test rely on each of its components being no larger than the
     * matching component of maxCorner; no constructor or setter checks this.
     */
    private Vector3D minCorner;

    /**
     * Upper corner, read directly by the per-class slope tests and through bounds[1] by the slab
     * tests.
     */
    private Vector3D maxCorner;

    /**
     * Two-entry view of the corners, index 0 the min and index 1 the max, so the slab tests can
     * pick the near or far plane of an axis by using a ray sign as the index. It has to hold the
     * same corners as minCorner and maxCorner, or the slab and slope tests would answer for
     * different boxes; the constructors fill it and setMinCorner and setMaxCorner rewrite it.
     */
    private Vector3D[] bounds ;

    /**
     * Returned as-is by getMaterial; no intersection method reads it.
     */
    private Material material;

    /**
     * Centre of the box, recomputed from both corners whenever one of them is set by a constructor
     * or a corner setter.
     */
    private Vector3D location;

    /**
     * Outward normal of the face the last ray entered through, as written by findIntersection;
     * setNormal also writes it, and calculateNormal and getNormal read it. The two-corner
     * constructor leaves it null and the three-argument one starts it at (0,0,1). It is
     * package-private, so other classes in this package can change it directly as well.
     */
    Vector3D normal;

    /**
     * Ray kept by setRay and getRay; the intersection methods take their ray as an argument and
     * never read or write this field.
     */
    private Ray ray;

    /**
     * Link to the enclosing box; only its getter and setter touch it.
     */
    private AaBox parent;
    
    /**
     * Child boxes of a hierarchy node, null in a new box until setLeftChild or setRightChild
     * assigns them.
     */
    private AaBox leftChild;
    
    private AaBox rightChild;
    
    /**
     * Primitives grouped under this box as a hierarchy node; both constructors start it empty.
     */
    private ArrayList<Primitive> primitives;

    /**
     * Constructor for an AABB with a white default material and an empty primitive list
     *
     * @param minCorner Minimum Corner of AABB
     * @param maxCorner Maximum Corner of AABB
     */
    public AaBox(Vector3D minCorner, Vector3D maxCorner) {

        // The corners are stored as the references passed in, and bounds below holds the same two
        // objects.
        this.minCorner = minCorner;
        this.maxCorner = maxCorner;
        // bounds has to be filled before any slab test runs, because both slab methods index it
        // with the ray's signs.
        bounds = new Vector3D[2];
        bounds[0]= minCorner;
        bounds[1]= maxCorner;
        primitives = new ArrayList<>();
        // Default material: the packed RGB value of Color.WHITE with three unit vectors as
        // Material's remaining arguments.
        material = new Material(Color.WHITE.getRGB(), new Vector3D(1,1,1), new Vector3D(1,1,1), new Vector3D(1,1,1));
        // Midpoint of the corners: min (0,0,0) and max (2,4,6) give a location of (1,2,3).
        location = (this.minCorner.plusVector(this.maxCorner)).multiplyBy(0.5);
        leftChild = null;
        rightChild = null;

    }

    /**
     * Constructor for parameterized AABB
     *
     * @param minCorner Minimum Corner of AABB
     * @param maxCorner Maximum Corner of AABB
     */
    public AaBox(Vector3D minCorner, Vector3D maxCorner, Material material) {

        this.minCorner = minCorner;
        this.maxCorner = maxCorner;
        // This constructor starts normal at (0,0,1), while the two-corner one leaves it null, so
        // calling calculateNormal before any findIntersection returns (0,0,1) here and null there.
        normal = new Vector3D(0,0,1);
        location = (this.minCorner.plusVector(this.maxCorner)).multiplyBy(0.5);
        leftChild = null;
        rightChild = null;
        // The material is stored as given; no default is built here, so a null argument stays null
        // in getMaterial.
        this.material = material;
        bounds = new Vector3D[2];
        bounds[0]= this.minCorner;
        bounds[1]= this.maxCorner;
        primitives = new ArrayList<>();

    }


    /**
     * Boolean slab test: for each axis it computes the parameters at which the ray crosses the
     * near and far planes and reports a hit when the three parameter intervals overlap. Touching
     * intervals still count, since each rejection uses a strict comparison. No parameter is
     * compared with zero, so the answer covers the whole line through the origin, and a box lying
     * entirely behind the origin also gives true. Each of the ray's sign entries is used as an
     * index into bounds and must be 0 or 1.
     */
    public boolean hasIntersectionBounds(Ray ray) {
        // Multiplying by the inverse direction instead of dividing by the direction lets a zero
        // component give an infinite parameter, so a ray parallel to a slab is accepted or
        // rejected by the sign of that infinity rather than by a division error. A ray lying in a
        // face plane gives 0 * Infinity = NaN for that face: NaN rejects nothing and is replaced
        // when the interval is narrowed, so that slab does not limit the ray.
        double tMin = (bounds[ray.getSigns()[0]].getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
        // The far x plane comes from the opposite bound. Worked case: origin (0,0,0), inverse
        // direction (1,1,1), signs all 0 and a box from (1,1,1) to (2,2,2) give tMin = 1 and tMax
        // = 2, and the y pair below gives the same interval.
        double tMax = (bounds[1 - ray.getSigns()[0]].getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
        double tymin = (bounds[ray.getSigns()[1]].getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
        double tymax = (bounds[1 - ray.getSigns()[1]].getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();

        // Two intervals are disjoint when one starts after the other ends. With the same ray but a
        // box whose y range is [3,4], tymin = 3 exceeds tMax = 2 and the test returns false.
        if ((tMin > tymax) || (tymin > tMax))
            return false;
        // The overlap of two slabs starts at the later entry; this narrowed tMin is what the z
        // test is compared against.
        if (tymin > tMin || Double.isNaN(tMin))
            tMin = tymin;
        // ...and ends at the earlier exit, giving the tMax the z entry must not exceed.
        if (tymax < tMax || Double.isNaN(tMax))
            tMax = tymax;

        // The z pair comes last and is not folded into tMin and tMax, since only the yes or no
        // answer is needed.
        double tzmin = (bounds[ray.getSigns()[2]].getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
        double tzmax = (bounds[1 - ray.getSigns()[2]].getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();

        // In the worked case tzmin = 1 and tzmax = 2 overlap [1,2], so the method returns true.
        if ((tMin > tzmax) || (tzmin > tMax))
            return false;

        return true;
    }

    /**
     * Same slab test as hasIntersectionBounds, but returns an Intersection at the entry parameter
     * tMin, or null on a miss. As a side effect it sets the normal field to the outward normal of
     * the face through which the ray enters, the face of the slab that gives tMin.
     */
    @Override
    public Intersection findIntersection(Ray ray) {
        // The x pair is computed as in hasIntersectionBounds; the two methods differ in tracking
        // which slab supplies the entry parameter and in what they return.
        double tMin = (bounds[ray.getSigns()[0]].getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
        double tMax = (bounds[1 - ray.getSigns()[0]].getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
        double tymin = (bounds[ray.getSigns()[1]].getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
        double tymax = (bounds[1 - ray.getSigns()[1]].getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();

        // A miss at this point returns before normal is written, so normal keeps its earlier
        // value.
        if ((tMin > tymax) || (tymin > tMax))
            return null;
        // Entering through an x face: sign 1 moves towards -x and enters through the max face,
        // whose outward normal is +x; sign 0 enters through the min face, normal -x.
        normal = new Vector3D(2 * ray.getSigns()[0] - 1, 0, 0);
        // When the y entry is later, the ray is not inside the box until it crosses the y plane,
        // so that face gives both the new entry parameter and the normal; sign 1 on y gives
        // (0,1,0).
        if (tymin > tMin || Double.isNaN(tMin)){
            tMin = tymin;
            normal = new Vector3D(0, 2 * ray.getSigns()[1] - 1, 0);
        }

        // The y slab ends earlier, so the interval now ends at the y exit; the exit does not
        // decide the face that is hit.
        if (tymax < tMax || Double.isNaN(tMax)){
            tMax = tymax;
        }

        // The z pair is tested against the interval already narrowed by x and y.
        double tzmin = (bounds[ray.getSigns()[2]].getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
        double tzmax = (bounds[1 - ray.getSigns()[2]].getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();

        // Returning null here leaves normal as the x or y step set it, so a miss can still change
        // what calculateNormal returns.
        if ((tMin > tzmax) || (tzmin > tMax))
            return null;

        // A later z entry moves the entry face again. Origin (0,0,0), signs 0 and a box from
        // (1,1,1) to (2,2,2): with inverse direction (1,1,0.5) the z entry is 0.5, below tMin = 1,
        // so the normal stays (-1,0,0) from the x step; with (1,1,2) the z entry is 2, not beyond
        // tMax = 2, so it is a hit with tMin = 2 and normal (0,0,-1).
        if (tzmin > tMin || Double.isNaN(tMin)) {
            tMin = tzmin;
            normal = new Vector3D(0, 0, 2 * ray.getSigns()[2] - 1);
        }

        // The entry parameter is not clamped: origin (1.5,1.5,1.5) with inverse direction (1,1,1)
        // inside the box from (1,1,1) to (2,2,2) gives -0.5, with normal (-1,0,0).
        return new Intersection(tMin, this);
    }

    /**
     * Boolean test that computes no parameter: it switches on the ray's classification, one case
     * for each of 26 classes, and runs two stages. First it rejects a ray whose origin lies
     * outside the box on a side the class rules out. Then it evaluates terms of the form slope *
     * face - corner + prec, which compare the line given by one slope and prec pair at one face of
     * the box with a corner coordinate on the other axis, and rejects on the sign the class
     * demands. All comparisons are strict, so an origin on a face or a term of exactly zero still
     * counts as a hit.
     */
    public boolean hasIntersectionSlopes(Ray ray) {
        // flag starts true and is only ever cleared, so a classification matched by no case counts
        // as a hit here, while findIntersectionSlopes returns null for it.
        boolean flag = true;
        switch (ray.getRayClass()) {
            // Classes with M or P on all three axes use six terms, one per ordered pair of axes,
            // split over two else-if groups so the second group runs only if the first passes. In
            // a term for the pair A then B, the face on A is the min face when A is M and the max
            // face when A is P; the corner on B is the max corner with rejection above zero when B
            // is M, and the min corner with rejection below zero when B is P.
            case MMM:
                // Origin stage: an M axis rejects an origin below the min corner and a P axis one
                // above the max corner. No other bound applies to those axes, so an origin beyond
                // the max corner on an M axis passes this stage and is left to the slope terms.
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0) || ((ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0)) {
                    // Worked term for a box from (1,1,1) to (2,2,2): slopeXY 1 with precXY 0.5
                    // gives 1 * 1 - 2 + 0.5 = -0.5 and passes; precXY 1.5 gives 0.5, which is
                    // above zero, so the ray is rejected.
                    flag = false;
                } else if (((ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0) || (ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || ((ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    // This group covers the YZ, XZ and ZX pairs, so the two groups between them
                    // test each of the six ordered pairs once.
                    flag = false;
                }
                break;
            // Flipping z to P changes only the terms that involve z: ZY and ZX move to the max z
            // face, YZ and XZ take the min z corner and reject below zero, and XY and YX are the
            // same as in MMM.
            case MMP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0) || ((ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0) || ((ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    flag = false;
                }
                break;
            // The same mirroring on y: XY and ZY take the min y corner and reject below zero, YX
            // and YZ use the max y face, and XZ and ZX match MMM.
            case MPM:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0) || ((ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0) || ((ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0) || ((ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    flag = false;
                }
                break;
            // Both y and z are mirrored, so only the terms between x and the other axes keep an
            // M-side part.
            case MPP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0) || ((ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0) || ((ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    flag = false;
                }
                break;
            // Mirroring on x: XY and XZ use the max x face, while YX and ZX take the min x corner
            // and reject below zero.
            case PMM:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0) || ((ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0) || ((ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0) || ((ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;
                }
                break;
            case PMP:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0) || ((ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0) || ((ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;
                }
                break;
            // PPM keeps only z on the M side, so YZ and XZ still reject above zero against the max
            // z corner.
            case PPM:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0) || ((ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0)) {
                    flag = false;
                } else if ((ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0 || ((ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0) || ((ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;
                }
                break;
            // PPP is the full mirror of MMM. Worked terms for a box from (1,1,1) to (2,2,2):
            // slopeXY 2 with precXY 0 gives 2 * 2 - 1 = 3 and passes, and slopeYX 0.5 with precYX
            // 0 gives 0.5 * 2 - 1 = 0, which is not below zero and so also passes.
            case PPP:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0) || ((ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0)) {
                    flag = false;
                } else if (((ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0) || ((ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;
                }
                break;
            // With O on one axis, that axis appears only in the origin stage, and there it needs
            // both bounds: the origin has to lie within the box's slab on it. The two slope terms
            // are the pair between the other two axes, here ZY and YZ, following the same face and
            // corner rule as above.
            case OMM:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;

                } else if (((ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) || ((ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0)) {
                    flag = false;
                }
                break;
            // OMP: the z terms switch to the max z face in ZY and the min z corner with a
            // below-zero rejection in YZ.
            case OMP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;

                } else if (((ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) || ((ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0)) {
                    flag = false;
                }
                break;
            case OPM:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;

                } else if (((ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) || ((ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0)) {
                    flag = false;
                }
                break;
            // OPP mirrors both y and z, so both terms reject below zero against min corners.
            case OPP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;

                } else if (((ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) || ((ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0)) {
                    flag = false;
                }
                break;

            // y is the O axis here, so the origin's y is bounded on both sides and the XZ and ZX
            // terms decide the rest.
            case MOM:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0) || ((ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    flag = false;

                }
                break;
            case MOP:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)) {
                    flag = false;

                }
                break;
            case POM:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0) || ((ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;

                }
                break;
            // POP: both remaining axes are P, so both terms use max faces and min corners and
            // reject below zero.
            case POP:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                } else if (((ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0) || ((ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)) {
                    flag = false;

                }
                break;
            // With z as the O axis, the origin's z has to lie within the slab and the XY and YX
            // terms decide the rest.
            case MMO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0)) {
                    flag = false;
                }
                break;
            case MPO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() > maxCorner.getY()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0)) {
                    flag = false;
                }
                break;
            // PMO mirrors x only, so YX rejects below zero against the min x corner.
            case PMO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0) || ((ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0)) {
                    flag = false;
                }
                break;
            case PPO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY()) {
                    flag = false;
                } else if (((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0) || ((ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0)) {
                    flag = false;
                }
                break;


            // Two O axes leave no slope terms: the origin must lie within the slabs of both O axes
            // and is checked on one side of the remaining axis. MOO accepts origin (5,1.5,1.5)
            // against a box from (1,1,1) to (2,2,2), because only an origin x below 1 would
            // reject.
            case MOO:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY()
                        || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                }
                break;
            case POO:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY()
                        || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                }
                break;
            case OMO:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX()
                        || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                }
                break;
            case OPO:
                if (ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX()
                        || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ()) {
                    flag = false;
                }
                break;
            // OOM and OOP check only the z side beyond the x and y slab bounds.
            case OOM:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX()
                        || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY()) {
                    flag = false;
                }
                break;
            case OOP:
                if (ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX()
                        || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY()) {
                    flag = false;
                }
                break;
        }


        // true means no stage rejected the ray; for a distance to the box, findIntersectionSlopes
        // runs the same stages and also computes the entry parameter.
        return flag;
    }

    /**
     * Runs the same per-class rejection stages as hasIntersectionSlopes and, for a ray that
     * passes, computes the entry parameter from the near planes only. For each M or P axis it
     * takes the parameter at the plane the class enters through, the max corner for M and the min
     * corner for P, and returns the largest, since the ray is inside the box only after crossing
     * every entry plane. It does not set normal, so calculateNormal afterwards still returns
     * whatever an earlier findIntersection or setNormal left.
     */
    public Intersection findIntersectionSlopes(Ray ray) {

        // Every case returns from inside its own branch, so no case falls through into the next.
        switch (ray.getRayClass()) {
            case MMM :
                if ((ray.getOrigin().getX() < minCorner.getX()) || (ray.getOrigin().getY() < minCorner.getY()) || (ray.getOrigin().getZ() < minCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0 || (ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0 || (ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t;
                    // MMM enters through the max plane on every axis; t starts at the x value and
                    // is raised by any later y or z entry.
                    double txMin = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    // t is not clamped to zero: an origin inside the box gives the largest of
                    // entry values that all lie behind it, a negative number.
                    Intersection intersection = new Intersection(t, this);
                    return intersection;

                }
            // MMP differs from MMM in its z origin check, its z-related terms and its z entry
            // plane, which becomes the min corner.
            case MMP :
                if ((ray.getOrigin().getX() < minCorner.getX()) || (ray.getOrigin().getY() < minCorner.getY()) || (ray.getOrigin().getZ() > maxCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0 || (ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0 || (ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t;
                    double txMin = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // MPM takes its y entry from the min corner and its x and z entries from the max
            // corner.
            case MPM :
                if ((ray.getOrigin().getX() < minCorner.getX()) || (ray.getOrigin().getY() > maxCorner.getY()) || (ray.getOrigin().getZ() < minCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0 || (ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0 || (ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t;
                    double txMin = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // MPP enters through the max x plane and the min y and z planes.
            case MPP :
                if ((ray.getOrigin().getX() < minCorner.getX()) || (ray.getOrigin().getY() > maxCorner.getY()) || (ray.getOrigin().getZ() > maxCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0 || (ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0 || (ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t;
                    double txMin = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // The P on x moves the x entry to the min plane; y and z are chosen as in MMM.
            case PMM :
                if ((ray.getOrigin().getX() > maxCorner.getX()) || (ray.getOrigin().getY() < minCorner.getY()) || (ray.getOrigin().getZ() < minCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0 || (ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0 || (ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t;
                    double txMin = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // PMP enters through the min x and z planes and the max y plane.
            case PMP :
                if ((ray.getOrigin().getX() > maxCorner.getX()) || (ray.getOrigin().getY() < minCorner.getY()) || (ray.getOrigin().getZ() > maxCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0 || (ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0 || (ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t;
                    double txMin = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // PPM enters through the min x and y planes and the max z plane.
            case PPM :
                if ((ray.getOrigin().getX() > maxCorner.getX()) || (ray.getOrigin().getY() > maxCorner.getY()) || (ray.getOrigin().getZ() < minCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0 || (ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0 || (ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t;
                    double txMin = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case PPP :
                if ((ray.getOrigin().getX() > maxCorner.getX()) || (ray.getOrigin().getY() > maxCorner.getY()) || (ray.getOrigin().getZ() > maxCorner.getZ()))
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0 || (ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0) {
                    return null;
                }
                else if ((ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0 || (ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t;
                    // Worked PPP case: origin (0,0.5,0.5), inverse direction (1,1,1) and a box
                    // from (1,1,1) to (2,2,2) give x, y and z entries of 1, 0.5 and 0.5, so t = 1;
                    // the x plane is crossed last, at the point (1,1.5,1.5) on the min x face.
                    double txMin = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    t = txMin;
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }

            // With O on x the x inverse component is never read; t comes from the y and z entry
            // planes only, the max corner for M and the min corner for P.
            case OMM:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ())
                    return null;
                else if ((ray.getSlopeZY() * minCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0 || (ray.getSlopeYZ() * minCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0)
                    return null;
                else {
                    double t = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // OMP enters through the max y plane and the min z plane.
            case OMP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else if ((ray.getSlopeZY() * maxCorner.getZ() - maxCorner.getY() + ray.getPrecZY()) > 0 || (ray.getSlopeYZ() * minCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0)
                    return null;
                else {
                    double t = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // OPM enters through the min y plane and the max z plane.
            case OPM:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ())
                    return null;
                else if ((ray.getSlopeZY() * minCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0 || (ray.getSlopeYZ() * maxCorner.getY() - maxCorner.getZ() + ray.getPrecYZ()) > 0)
                    return null;
                else {
                    double t = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case OPP:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else if ((ray.getSlopeZY() * maxCorner.getZ() - minCorner.getY() + ray.getPrecZY()) < 0 || (ray.getSlopeYZ() * maxCorner.getY() - minCorner.getZ() + ray.getPrecYZ()) < 0)
                    return null;
                else {
                    double t = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }


            // With y as the O axis, t comes from the x and z entry planes and the y inverse
            // component is never read.
            case MOM:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ())
                    return null;
                else if ((ray.getSlopeXZ() * minCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // MOP enters through the max x plane and the min z plane.
            case MOP:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else if ((ray.getSlopeXZ() * minCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - maxCorner.getX() + ray.getPrecZX()) > 0)
                    return null;
                else {
                    double t = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // POM enters through the min x plane and the max z plane.
            case POM:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ())
                    return null;
                else if ((ray.getSlopeXZ() * maxCorner.getX() - maxCorner.getZ() + ray.getPrecXZ()) > 0 || (ray.getSlopeZX() * minCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tzMin = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case POP:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else if ((ray.getSlopeXZ() * maxCorner.getX() - minCorner.getZ() + ray.getPrecXZ()) < 0 || (ray.getSlopeZX() * maxCorner.getZ() - minCorner.getX() + ray.getPrecZX()) < 0)
                    return null;
                else {
                    double t = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tzMin = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    if(tzMin > t)
                        t = tzMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // With zero z, only x and y contribute to t.
            case MMO:
                // The z bounds on the origin come first: with zero z the ray can only meet the box
                // inside its z slab.
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY())
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0)
                    return null;
                else {
                    double t = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // MPO enters through the max x plane and the min y plane.
            case MPO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() > maxCorner.getY())
                    return null;
                else if ((ray.getSlopeXY() * minCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - maxCorner.getX() + ray.getPrecYX()) > 0)
                    return null;
                else {
                    double t = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // PMO enters through the min x plane and the max y plane.
            case PMO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY())
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - maxCorner.getY() + ray.getPrecXY()) > 0 || (ray.getSlopeYX() * minCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0)
                    return null;
                else {
                    double t = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tyMin = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case PPO:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() > maxCorner.getY())
                    return null;
                else if ((ray.getSlopeXY() * maxCorner.getX() - minCorner.getY() + ray.getPrecXY()) < 0 || (ray.getSlopeYX() * maxCorner.getY() - minCorner.getX() + ray.getPrecYX()) < 0)
                    return null;
                else {
                    double t = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    double tyMin = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    if(tyMin > t)
                        t = tyMin;

                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }

            // With two O axes the only entry plane lies on the remaining axis, so t is a single
            // product. MOO with origin (5,1.5,1.5), an inverse x component of -0.5 and a box from
            // (1,1,1) to (2,2,2) gives (2 - 5) * -0.5 = 1.5.
            case MOO:
                if (ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else {
                    double t = (maxCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // POO enters at the min x plane; with origin (0,1.5,1.5) and inverse x 1 the same box
            // gives t = 1.
            case POO:
                if (ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else {
                    double t = (minCorner.getX() - ray.getOrigin().getX()) * ray.getInvDirection().getX();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // OMO and OPO enter through the max and min y planes.
            case OMO:
                if (ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else {
                    double t = (maxCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case OPO:
                if (ray.getOrigin().getY() > maxCorner.getY() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getZ() > maxCorner.getZ())
                    return null;
                else {
                    double t = (minCorner.getY() - ray.getOrigin().getY()) * ray.getInvDirection().getY();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // OOM and OOP enter through the max and min z planes.
            case OOM:
                if (ray.getOrigin().getZ() < minCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY())
                    return null;
                else {
                    double t = (maxCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            case OOP:
                if (ray.getOrigin().getZ() > maxCorner.getZ() || ray.getOrigin().getX() < minCorner.getX() || ray.getOrigin().getX() > maxCorner.getX() || ray.getOrigin().getY() < minCorner.getY() || ray.getOrigin().getY() > maxCorner.getY())
                    return null;
                else {
                    double t = (minCorner.getZ() - ray.getOrigin().getZ()) * ray.getInvDirection().getZ();
                    Intersection intersection = new Intersection(t, this);
                    return intersection;
                }
            // Any other classification is reported as a miss.
            default:
                return null;
        }
    }

    /**
     * No method here assigns this field, so it stays null until setRay runs.
     */
    @Override
    public Ray getRay() {
        return ray;
    }


    @Override
    public void setRay(Ray ray) {
        this.ray = ray;
    }

    /**
     * The point argument is ignored: the result is whatever normal holds, so it belongs to a given
     * hit only when no other findIntersection call on this box or setNormal has run since that hit
     * was found.
     */
    @Override
    public Vector3D calculateNormal(Vector3D point) {
        return normal;
    }

    @Override
    public Vector3D getLocation() {
        return location;
    }


    @Override
    public Material getMaterial() {
        return material;
    }

    /**
     * Changes only what getMaterial returns; intersection results and normal are unaffected.
     */
    public void setMaterial(Material material) {
        this.material = material;
    }

    public Vector3D getMinCorner() {
        return minCorner;
    }

    /**
     * Replaces the corner for the slab and slope tests alike and recomputes the location.
     */
    public void setMinCorner(Vector3D minCorner) {
        // The field is assigned before location is recomputed, because the midpoint reads
        // this.minCorner, not the parameter.
        this.minCorner = minCorner;
        bounds[0] = minCorner;
        location = (this.minCorner.plusVector(this.maxCorner)).multiplyBy(0.5);
    }

    public Vector3D getMaxCorner() {
        return maxCorner;
    }

    /**
     * As with setMinCorner, bounds and location follow the new max corner.
     */
    public void setMaxCorner(Vector3D maxCorner) {
        this.maxCorner = maxCorner;
        bounds[1] = maxCorner;
        // Runs after the field assignment, as in setMinCorner, because the midpoint reads
        // this.maxCorner.
        location = (this.minCorner.plusVector(this.maxCorner)).multiplyBy(0.5);
    }

    public Vector3D getNormal() {
        return normal;
    }

    /**
     * A value set here lasts only until the next findIntersection call that gets past its first
     * rejection, which overwrites it.
     */
    public void setNormal(Vector3D normal) {
        this.normal = normal;
    }

    public AaBox getParent() {
        return parent;
    }

    /**
     * Only this box's link changes; the parent's child fields are left as they were.
     */
    public void setParent(AaBox parent) {
        this.parent = parent;
    }

    public AaBox getLeftChild() {
        return leftChild;
    }

    /**
     * The child's parent link is not set here, so setParent has to be called on the child
     * separately to keep both directions in step.
     */
    public void setLeftChild(AaBox leftChild) {
        this.leftChild = leftChild;
    }

    public AaBox getRightChild() {
        return rightChild;
    }

    public void setRightChild(AaBox rightChild) {
        this.rightChild = rightChild;
    }

    /**
     * Returns the live list, so primitives added through it are part of this box and are counted
     * by toString.
     */
    public ArrayList<Primitive> getPrimitives() {
        return primitives;
    }

    /**
     * Replaces the list reference; with a null list toString throws, since it calls size on it.
     */
    public void setPrimitives(ArrayList<Primitive> primitives) {
        this.primitives = primitives;
    }

    /**
     * Reports the corners and only the number of primitives, not the primitives themselves.
     */
    @Override
    public String toString() {
        return "AaBox{" +
                "minCorner=" + minCorner +
                ", maxCorner=" + maxCorner +
                "primitives=" + primitives.size() +
                '}';
    }

    @Override
    public Vector3D getMinVector() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Vector3D getMaxVector() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
