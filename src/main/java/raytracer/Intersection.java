/*
 * Represents one hit of a ray on a primitive. It records how far along the ray the hit lies and
 * which primitive was struck. The point, normal and edge flag are filled in later through setters;
 * point and normal stay null until then. closerIntersection lets callers reduce several hits to
 * the nearest one.
 */
package raytracer;

import primitive.Primitive;

import utils.Vector3D;

public class Intersection {

    private Vector3D normal;
    private double distance;
    private Primitive primitive;
    private Vector3D point;
    private boolean edge;

    public Intersection(double distance, Primitive shape) {
        this.distance = distance;
        this.primitive = shape;
        edge = false;
    }

    /**
     * Keeps the hit with the smaller distance. A null argument returns this, and a tie also keeps
     * this: distances 3.0 and 3.0 return this.
     */
    public Intersection closerIntersection(Intersection intersecB){
        if(intersecB == null){
            return this;
        }else if(this.getDistance() <= intersecB.getDistance()){
            return this;
        }
        return intersecB;
    }

    public boolean isEdge() {
        return edge;
    }

    public void setEdge(boolean edge) {
        this.edge = edge;
    }

    public double getDistance() {
        return distance;
    }

    public Vector3D getNormal() {
        return normal;
    }

    public Vector3D getPoint() {
        return point;
    }

    public void setPoint(Vector3D point) {
        this.point = point;
    }

    public Primitive getPrimitive() {
        return primitive;
    }

    public void setNormal(Vector3D normal) {
        this.normal = normal;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPrimitive(Primitive primitive) {
        this.primitive = primitive;
    }
}
