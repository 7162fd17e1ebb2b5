package primitive;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * Interface that ought to be implemented by every primitive.
 */
public interface Primitive {

    /**
     * Find intersection.
     * @param ray the ray that intersects the primitive
     * @return the intersection
     */
    public Intersection findIntersection(final Ray ray);

    /**
     * Calculate the normal in a point.
     * @param point the point where the ray intersects the primitive
     * @return the normal to a point of the primitive
     */
    public Vector3D calculateNormal(Vector3D point);

    /**
     * Location of the primitive.
     * @return location
     */
    public Vector3D getLocation();

    /**
     * Get material.
     * @return material
     */
    public Material getMaterial();

    /**
     * In order to use Set<>, equals method.
     * @param obj other object of the same type
     * @return true if it the same, false otherwise
     */
    @Override
    public boolean equals(Object obj);

    /**
     * Get Ray.
     */
    public Ray getRay();

    /**
     * Set Ray.
     * @param aRay the ray to set
     */
    public void setRay(Ray aRay);

    /**
     * Get min vector.
     */
    public Vector3D getMinVector();

    /**
     * Get max vector.
     */
    public Vector3D getMaxVector();
}
