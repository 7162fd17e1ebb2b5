package primitive;

import java.util.Objects;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * Cylinder.
 */
public class Cylinder implements Primitive {

    /**
     * The location defined by a x, y, z.
     */
    private Vector3D position;

    /**
     * The cylinder radius.
     */
    private double radius;

    /**
     * The cylinder length.
     */
    private double length;

    /**
     * The material of the cylinder.
     */
    private Material material;

    /**
     * The squared radius.
     */
    private double squareRadius;

    /**
     * The maximum y value.
     */
    private double yMax;

    /**
     * The minimum y value.
     */
    private double yMin;

    /**
     * Aresta mínima.
     */
    private Vector3D minVector;

    /**
     * Aresta máxima.
     */
    private Vector3D maxVector;

    /**
     * @return the ray
     */
    @Override
    public Ray getRay() {
        // Getters and setters hold a ray on the object; findIntersection uses its parameter
        // instead.
        return ray;
    }

    /**
     * @param aRay the ray to set
     */
    @Override
    public void setRay(Ray aRay) {
        ray = aRay;
    }

    /**
     * Ponto com coordenadas x, y e z.
     */
    private Vector3D pointA;

    /**
     * Ponto com coordenadas x, y e z.
     */
    private Vector3D pointB;

    /**
     * Cor de A.
     */
    private int colorA;

    /**
     * Cor de B.
     */
    private int colorB;

    /**
     * Vector que une os pontos A e B - C = BA.
     */
    private Vector3D c;

    /**
     * Quadrado do comprimento de C (C·C).
     */
    private double c2;

    /**
     * Contém uma instância de ray.
     */
    private Ray ray;

    /**
     * Cylinder constructor (y axis).
     *
     * @param aPosition the cylinder location
     * @param aRadius the cylinder radius
     * @param aLength the length
     * @param mat material
     */
    public Cylinder(final Vector3D aPosition, final double aRadius, final double aLength, final Material mat) {
        // The axis runs along y from yMin to yMax through position; the two-point constructor sets
        // pointA, pointB, c and the bounding box from its ends.
        this(aPosition.minusVector(new Vector3D(0, aLength / 2, 0)), aPosition.plusVector(new Vector3D(0, aLength / 2, 0)), aRadius, mat);
        position = aPosition;
        radius = aRadius;
        length = aLength;
        material = mat;
        squareRadius = radius * radius;
        // yMin and yMax centre the length on position along y, e.g. y=2 and length 4 give the
        // range 0 to 4.
        yMax = position.getY() + (length / 2);
        yMin = position.getY() - (length / 2);
    }

    /**
     * Cylinder constructor (free axis).
     *
     * @param aPointA the first point
     * @param aPointB the second point
     * @param aRadius the cylinder radius
     * @param aMaterial the cylinder material
     */
    public Cylinder(final Vector3D aPointA, final Vector3D aPointB, final double aRadius, final Material aMaterial) {
        pointA = aPointA;
        pointB = aPointB;
        radius = aRadius;
        squareRadius = radius * radius;
        material = aMaterial;

        // c is the axis from A to B, and c2 is its squared length. Both are reused by every
        // intersection and normal query.
        c = pointB.minusVector(pointA);
        c2 = c.dot(c);

        // Arestas do bounding box.
        minVector = new Vector3D();
        // The box is the axis segment's box grown by the radius on every side, which always
        // encloses the round side.
        minVector.setX(Math.min(aPointA.getX(), aPointB.getX()) - aRadius);
        minVector.setY(Math.min(aPointA.getY(), aPointB.getY()) - aRadius);
        minVector.setZ(Math.min(aPointA.getZ(), aPointB.getZ()) - aRadius);
        maxVector = new Vector3D();
        maxVector.setX(Math.max(aPointA.getX(), aPointB.getX()) + aRadius);
        maxVector.setY(Math.max(aPointA.getY(), aPointB.getY()) + aRadius);
        maxVector.setZ(Math.max(aPointA.getZ(), aPointB.getZ()) + aRadius);

    }

    /**
     * Find intersection with the side of the cylinder between pointA and pointB.
     * @param ray the ray that intersect
     * @return the intersection
     */
    @Override
    public Intersection findIntersection(final Ray ray) {
        // precalculation section:
        Vector3D m = ray.getOrigin().minusVector(pointA);
        double d2 = ray.getDirection().dot(ray.getDirection());
        double dc = ray.getDirection().dot(c);
        double md = m.dot(ray.getDirection());
        double mc = m.dot(c);
        double m2 = m.dot(m);
        // These are the terms of the quadratic a*s^2 + 2*b*s + cc = 0 for points at distance
        // radius from the infinite axis. The discriminant is b^2 - a*cc, with the 2s cancelled. A
        // ray parallel to the axis gives a = 0.
        double a = (c2 * d2) - (dc * dc);
        double b = (c2 * md) - (dc * mc);
        double cc = (c2 * (m2 - squareRadius)) - (mc * mc);
        double t = (b * b) - (a * cc);
        double s;

        // Negative discriminant: no real roots, no intersection.
        if (t < 0.0f) {
            return null;
        }

        // Single (double) root of the quadratic. A ray parallel to the axis gives 0 / 0 = NaN,
        // which is no hit.
        s = -b / a;
        if (t == 0) {
            if (!(s > 0)) {
                return null;
            }

            Vector3D point = ray.getOrigin().plusVector(ray.getDirection().multiplyBy(s));
            Vector3D ap = point.minusVector(pointA);
            double distance = ap.dot(c);

            // ap·c below 0 puts the hit before A, and above c2 puts it past B. Only the open side
            // between the two points counts; there are no end caps.
            if (distance < 0.0f) {
                return null;
            }

            if (distance > c2) {
                return null;
            }

            return new Intersection(s, this);
        }

        if (t > 0.0f) {
            // The nearer root is tried, or the far root when the nearer lies behind the origin,
            // as for a ray starting inside. If it lies outside the segment, the method returns
            // null even if the far root would hit.
            s = (-b - Math.sqrt(t)) / a; // nearer root
            if (s <= 0) {
                s = (-b + Math.sqrt(t)) / a; // far root
            }
            if (!(s > 0)) {
                return null;
            }
            Vector3D point = ray.getOrigin().plusVector(ray.getDirection().multiplyBy(s));
            Vector3D ap = point.minusVector(pointA);
            double distance = ap.dot(c);
            if (distance < 0.0f) {
                return null;
            }
            if (distance > c2) {
                return null;
            }
            return new Intersection(s, this);
        }

        return null;
    }

    /**
     * Calculate the normal in a point.
     * @param point the point where the ray intersects the cylinder
     * @return the normal to a point of the cylinder
     */
    @Override
    public Vector3D calculateNormal(final Vector3D point) {
        // Closest point on the axis to the given point.
        Vector3D ap = point.minusVector(pointA);
        // Divided by the axis length, ap·c is the signed distance of the point's projection along
        // the axis from A.
        double distance = ap.dot(c) / Math.sqrt(c2);
        Vector3D myAB = new Vector3D(c.getX(), c.getY(), c.getZ());
        myAB.normalize();
        Vector3D closest = pointA.plusVector(myAB.multiplyBy(distance));

        // Dividing by radius makes the normal unit length only for points exactly on the surface.
        return point.minusVector(closest).divideBy(radius);
    }

    /**
     * Recebe uma localização, retornando um valor de cor não indexado.
     *
     * @param point the location
     * @return cor da primitiva
     */
    public int calculateColor(final Vector3D point) {
        Vector3D ap = point.minusVector(pointA);
        double distance = Math.sqrt(c2 - ap.dot(c));
        // The colour is always the material colour, whatever the point.
        return material.getColor();
    }

    @Override
    public Vector3D getLocation() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    /**
     * @return the position
     */
    public Vector3D getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Vector3D position) {
        this.position = position;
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

    /**
     * @return the length
     */
    public double getLength() {
        return length;
    }

    /**
     * @param length the length to set
     */
    public void setLength(double length) {
        this.length = length;
    }

    /**
     * @return the colorA
     */
    public int getColorA() {
        return colorA;
    }

    /**
     * @param colorA the colorA to set
     */
    public void setColorA(int colorA) {
        this.colorA = colorA;
    }

    /**
     * @return the colorB
     */
    public int getColorB() {
        return colorB;
    }

    /**
     * @param colorB the colorB to set
     */
    public void setColorB(int colorB) {
        this.colorB = colorB;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + Objects.hashCode(this.position);
        hash = 17 * hash + Objects.hashCode(this.pointA);
        hash = 17 * hash + Objects.hashCode(this.pointB);
        hash = 17 * hash + (int) (Double.doubleToLongBits(this.radius) ^ (Double.doubleToLongBits(this.radius) >>> 32));
        hash = 17 * hash + (int) (Double.doubleToLongBits(this.length) ^ (Double.doubleToLongBits(this.length) >>> 32));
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
        final Cylinder other = (Cylinder) obj;
        if (!Objects.equals(this.position, other.position)) {
            return false;
        }
        if (!Objects.equals(this.pointA, other.pointA) || !Objects.equals(this.pointB, other.pointB)) {
            return false;
        }
        if (Double.doubleToLongBits(this.radius) != Double.doubleToLongBits(other.radius)) {
            return false;
        }
        if (Double.doubleToLongBits(this.length) != Double.doubleToLongBits(other.length)) {
            return false;
        }
        return true;
    }
}
