package utils;

import java.util.Objects;

/**
 * Vector in three dimensions. Every operation returns a new vector and leaves this one unchanged,
 * except the setters and normalize, which change this vector in place.
 */
public class Vector3D {

    private double x;
    private double y;
    private double z;

    /**
     * The zero vector.
     */
    public Vector3D() {
        this(0, 0, 0);
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D plusVector(Vector3D v) {
        return new Vector3D(x + v.x, y + v.y, z + v.z);
    }

    public Vector3D minusVector(Vector3D v) {
        return new Vector3D(x - v.x, y - v.y, z - v.z);
    }

    public Vector3D multiplyBy(double k) {
        return new Vector3D(x * k, y * k, z * k);
    }

    /**
     * A k of zero gives infinite or NaN components rather than an exception.
     */
    public Vector3D divideBy(double k) {
        return new Vector3D(x / k, y / k, z / k);
    }

    /**
     * Divides component by component, e.g. a box size by a cell size.
     */
    public Vector3D divideBy(Vector3D v) {
        // E.g. (10, 10, 20) divided by (5, 5, 10) is (2, 2, 2). A zero component of v gives an
        // infinite or NaN result.
        return new Vector3D(x / v.x, y / v.y, z / v.z);
    }

    public Vector3D negative() {
        return new Vector3D(-x, -y, -z);
    }

    public Vector3D cross(Vector3D v) {
        // Right-handed: (1,0,0) cross (0,1,0) is (0,0,1). Swapping the operands negates the
        // result.
        return new Vector3D(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public double dot(Vector3D v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public double magnitude() {
        return Math.sqrt(dot(this));
    }

    /**
     * Scales this vector in place to unit length; a zero vector becomes NaN.
     */
    public void normalize() {
        double m = magnitude();
        x = x / m;
        y = y / m;
        z = z / m;
    }

    /**
     * This vector mirrored about a surface with normal n: v - 2(v·n)n.
     */
    public Vector3D reflectVector(Vector3D n) {
        // n must be unit length for a true mirror. E.g. (1,-1,0) about (0,1,0): the dot is -1, so
        // the result is (1,-1,0) + (0,2,0) = (1,1,0).
        return minusVector(n.multiplyBy(2 * dot(n)));
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector3D)) {
            return false;
        }
        final Vector3D other = (Vector3D) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // boxed values that hashCode hashes.
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0 && Double.compare(z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Vector3D{" + "x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
