package primitive;

import java.util.Objects;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * Implementation of a sphere.
 */
public class Sphere implements Primitive {

    /**
     * The location defined by a x, y, z.
     */
    private Vector3D location;

    /**
     * The sphere radius.
     */
    private double radius;

    /**
     * The positive squared radius.
     */
    private double squareRadius;

    /**
     * The material of the sphere.
     */
    private Material material;

    /**
     * The vector that represents the distance from the origin of ray
     * and the center of the sphere.
     */
    private Vector3D originToCenter;

    /**
     * The squared modulus of the originToCenter vector.
     */
    private double squareOtC;

    /**
     * Epsilon value.
     */
    private double epsilon = 3e-16;

    /**
     * Aresta mínima.
     */
    private Vector3D minVector;

    /**
     * Aresta máxima.
     */
    private Vector3D maxVector;

    /**
     * Contém uma instância de ray.
     */
    private Ray ray;

    /**
     * Class constructor.
     *
     * @param location the sphere location
     * @param radius the sphere radius
     * @param material material
     */
    public Sphere(final Vector3D location, final double radius, final Material material) {

        // setRadius later updates squareRadius and the bounding box as this does.
        this.location = location;
        this.material = material;
        this.radius = radius;
        this.squareRadius = radius * radius;

        // Arestas do bounding box.
        this.minVector = location.minusVector(new Vector3D(radius, radius, radius));
        this.maxVector = location.plusVector(new Vector3D(radius, radius, radius));

        // With a negative radius, min exceeds max on every axis. The corners are printed and the
        // box is kept.
        if (this.minVector.getX() > maxVector.getX() || this.minVector.getY() > maxVector.getY() || this.minVector.getZ() > maxVector.getZ()) {
            System.out.println("Min vector: " + this.minVector + ". Max vector: " + maxVector);
        }
    }

    /**
     * Find intersection.
     *
     * @param ray the ray that intersect the sphere
     * @return the intersection
     */
    @Override
    public Intersection findIntersection(final Ray ray) {

        // Distância entre a origem do raio e o centro da esfera.
        this.originToCenter = this.location.minusVector(ray.getOrigin());

        // Módulo ao quadrado da distância da origem ao centro.
        this.squareOtC = this.originToCenter.dot(this.originToCenter);

        // se estiver "dentro" da esfera também não devem ser criados novos rastros
        if (this.squareOtC <= this.squareRadius) {
            return null;
        }

        // Projeção do vector da origem do raio ao centro da esfera sobre a direção do raio.
        double tOM = this.originToCenter.dot(ray.getDirection());

        // Se o raio apontar para longe da esfera, não há interseção.
        if (tOM < 0.0f) {
            return null;
        }

        // Teorema de Pitágoras.
        double tPM = this.squareRadius - this.squareOtC + tOM * tOM;

        // Sem solução real, não há interseção.
        if (tPM < 0) {
            return null;
        }

        double t = tOM - Math.sqrt(tPM);

        if (t <= 0) {
            return null;
        }

        Intersection intersection = new Intersection(t, this);

        return intersection;
    }

    /**
     * Calcula a normal num determinado ponto.
     *
     * @param point the point where the ray intersects the sphere
     * @return the normal to a point on the sphere
     */
    @Override
    public Vector3D calculateNormal(final Vector3D point) {

        // Dividing by radius and then normalizing gives a unit normal. A negative radius would
        // flip it inward before normalizing removes the scale.
        double a = (point.getX() - this.location.getX()) / this.radius;
        double b = (point.getY() - this.location.getY()) / this.radius;
        double c = (point.getZ() - this.location.getZ()) / this.radius;

        Vector3D normal = new Vector3D(a, b, c);

        normal.normalize();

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
     * @return the ray
     */
    @Override
    public Ray getRay() {
        return ray;
    }

    /**
     * @param aRay the ray to set
     */
    @Override
    public void setRay(Ray aRay) {
        ray = aRay;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.location);
        hash = 43 * hash + (int) (Double.doubleToLongBits(this.radius) ^ (Double.doubleToLongBits(this.radius) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sphere other = (Sphere) obj;
        if (!Objects.equals(this.location, other.location)) {
            return false;
        }
        if (Double.doubleToLongBits(this.radius) != Double.doubleToLongBits(other.radius)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Sphere{" + "location=" + location + ", radius=" + radius + '}';
    }

    /**
     * @return the radius
     */
    public double getRadius() {
        return radius;
    }

    /**
     * @param radius the radius to set
     */
    public void setRadius(double radius) {
        this.radius = radius;
        this.squareRadius = radius * radius;
        this.minVector = location.minusVector(new Vector3D(radius, radius, radius));
        this.maxVector = location.plusVector(new Vector3D(radius, radius, radius));
    }

    /**
     * @return the minVector
     */
    @Override
    public Vector3D getMinVector() {
        return minVector;
    }

    /**
     * @param minVector the minVector to set
     */
    public void setMinVector(Vector3D minVector) {
        this.minVector = minVector;
    }

    /**
     * @return the maxVector
     */
    @Override
    public Vector3D getMaxVector() {
        return maxVector;
    }

    /**
     * @param maxVector the maxVector to set
     */
    public void setMaxVector(Vector3D maxVector) {
        this.maxVector = maxVector;
    }
}
