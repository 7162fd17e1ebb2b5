package primitive;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * Plane class.
 */
public class Plane implements Primitive {

    /**
     * Material.
     */
    private Material material;

    /**
     * Point ({@code Vector3D}) that belongs to the plane.
     */
    private Vector3D point;

    /**
     * Normal vector ({@code Vector3D}) to the plane.
     */
    private Vector3D normal;

    /**
     * Ray which intersects the plane.
     */
    private Ray ray;

    /**
     * Constructor.
     * @param c a point in the plane
     * @param n the normal to the plane (normalized here)
     * @param material the plane material
     */
    public Plane(final Vector3D c, final Vector3D n, final Material material) {
        // Normalizing changes the caller's vector n in place, since it is not copied first.
        this.point = c;
        this.normal = n;
        this.normal.normalize();
        this.material = material;
    }

    /**
     * Find intersection.
     * @param ray the ray that intersect the plane
     * @return the intersection
     */
    @Override
    public Intersection findIntersection(final Ray ray) {
        // A ray parallel to the plane has no intersection; only hits in front of the origin count.

        double d;
        double t;

        // A zero dot product means the direction lies in the plane. Only an exact zero is
        // rejected, so near-parallel rays give very large t.
        if ((d = ray.getDirection().dot(this.normal)) != 0) {

            Vector3D rayFromPlane = this.point.minusVector(ray.getOrigin());

            // t = ((point - origin)·n) / (direction·n), so origin + t*direction lies on the plane.
            t = rayFromPlane.dot(this.normal) / d;

            // Hits at or behind the origin return null.
            if (t > 0) {
                Intersection intersection = new Intersection(t, this);
                return intersection;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Calculate the normal in a point.
     * @param point the point where the ray intersects the plane
     * @return the normal to the plane
     */
    @Override
    public Vector3D calculateNormal(final Vector3D point) {
        // Returns the same stored vector for every point, so a caller that modifies it changes the
        // plane.
        return normal;
    }

    @Override
    public Vector3D getLocation() {
        return point;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public Ray getRay() {
        return ray;
    }

    @Override
    public void setRay(Ray aRay) {
        ray = aRay;
    }

    /**
     * There is no bounding box, since a plane is unbounded. Code that builds a grid from min and
     * max vectors must handle planes apart.
     */
    @Override
    public Vector3D getMinVector() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Vector3D getMaxVector() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
