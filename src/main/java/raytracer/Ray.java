package raytracer;

import utils.Vector3D;

/**
 * Ray with a normalized direction and values precomputed once so intersection tests avoid repeated
 * division and sign checks.
 */
public class Ray {

    private Vector3D origin; //ray starting point
    private Vector3D direction; //ray direction
    private Vector3D invDirection; //precompute 1 over direction of ray

    private int color;

    private Intersection intersection;

    /**
     * Slopes and prec values of the ray's lines projected on the axis planes, computed once in the
     * constructor for AaBox's slope tests: slopeXY is the change of y per unit of x and precXY the
     * line's y at x = 0, and likewise for the other pairs.
     */
    private double slopeYX, slopeXY, slopeZY, slopeYZ, slopeXZ, slopeZX;
    private double precYX, precXY, precZY, precYZ, precXZ, precZX;

    private RayClass rayClass;

    /**
     * One flag per axis, 1 for a negative inverse direction, 0 otherwise. The getter returns the
     * array itself, not a copy.
     */
    private int[] signs;

    /**
     * Enum letters follow the axis order x, y, z. OOO is absent because a zero direction has no
     * class.
     */
    public static enum RayClass {
        MMM,MMP,MMO,
        MPM, MPP, MPO,
        MOM, MOP, MOO,
        PMM, PMP, PMO,
        PPM, PPP, PPO,
        POM, POP, POO,
        OMM, OMP, OMO,
        OPM, OPP, OPO,
        OOM, OOP
    }

    public Ray(Vector3D origin, Vector3D direction) {
        this.origin = origin;
        this.direction = direction;
        // Normalizes the passed vector itself, so the caller's direction object is changed too. It
        // must run before precomputeValues, or the inverse would be taken from the unnormalized
        // length.
        this.direction.normalize();
        this.precomputeValues();
        // Every ray starts with the background color, so a ray that hits nothing still carries a
        // usable color.
        this.color = RayTracer.settings.getBackground();
    }

    /**
     * Derives the inverse direction, per-axis sign flags, slopes and ray class from the normalized
     * direction.
     */
    private void precomputeValues() {
        // A zero component gives an infinite inverse, not an exception, because this is double
        // division. For example direction (0, 0.6, 0.8) gives (Infinity, 1.667, 1.25).
        invDirection = new Vector3D(1 / direction.getX(), 1 / direction.getY(), 1 / direction.getZ());
        signs = new int[3];
        // Tests the inverse, not the direction, so a negative zero component gives negative
        // infinity and is flagged 1. A positive zero gives 0.
        if(invDirection.getX() < 0){ //direction vector has neg. dir in x asis
            signs[0] = 1; //we can check if 1 or 0 and not both whenever asked in function
        }else{
            signs[0] = 0;
        }
        if(invDirection.getY() < 0){ //direction vector has neg. dir in y asis
            signs[1] = 1; //we can check if 1 or 0 and not both whenever asked in function
        }else{
            signs[1] = 0;
        }
        if(invDirection.getZ() < 0){ //direction vector has neg. dir in z asis
            signs[2] = 1; //we can check if 1 or 0 and not both whenever asked in function
        }else{
            signs[2] = 0;
        }
        // A zero component gives infinite or NaN slopes only in the pairs that the ray's class
        // does not read.
        slopeXY = direction.getY() / direction.getX();
        slopeYX = direction.getX() / direction.getY();
        slopeZY = direction.getY() / direction.getZ();
        slopeYZ = direction.getZ() / direction.getY();
        slopeXZ = direction.getZ() / direction.getX();
        slopeZX = direction.getX() / direction.getZ();
        precXY = origin.getY() - slopeXY * origin.getX();
        precYX = origin.getX() - slopeYX * origin.getY();
        precZY = origin.getY() - slopeZY * origin.getZ();
        precYZ = origin.getZ() - slopeYZ * origin.getY();
        precXZ = origin.getZ() - slopeXZ * origin.getX();
        precZX = origin.getX() - slopeZX * origin.getZ();
        calculateRayClass();
    }

    /**
     * Sorts the direction into one of 26 classes by the sign of each component: M for negative, P
     * for positive, O for zero. The constructor runs this once, through precomputeValues.
     */
    private void calculateRayClass(){
        if(direction.getX() < 0){
            if(direction.getY() < 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.MMM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.MMP;
                }else{
                    rayClass = RayClass.MMO;
                }
            }else if(direction.getY() > 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.MPM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.MPP;
                }else{
                    rayClass = RayClass.MPO;
                }
            }else{
                if(direction.getZ() < 0){
                    rayClass = RayClass.MOM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.MOP;
                }else{
                    rayClass = RayClass.MOO;
                }
            }
        }else if(this.getDirection().getX() > 0) {
            if(direction.getY() < 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.PMM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.PMP;
                }else{
                    rayClass = RayClass.PMO;
                }
            }else if(direction.getY() > 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.PPM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.PPP;
                }else{
                    rayClass = RayClass.PPO;
                }
            }else{
                if(direction.getZ() < 0){
                    rayClass = RayClass.POM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.POP;
                }else{
                    rayClass = RayClass.POO;
                }
            }
        }else{  //dir.x == 0
            if(direction.getY() < 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.OMM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.OMP;
                }else{
                    rayClass = RayClass.OMO;
                }
            }else if(direction.getY() > 0){
                if(direction.getZ() < 0){
                    rayClass = RayClass.OPM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.OPP;
                }else{
                    rayClass = RayClass.OPO;
                }
            }else{
                // A zero vector fits no class and leaves rayClass unchanged. After normalization
                // NaN components also fail every comparison and end up here.
                if(direction.getZ() < 0){
                    rayClass = RayClass.OOM;
                }else if(direction.getZ() > 0){
                    rayClass = RayClass.OOP;
                }
            }
        }
    }

    public Vector3D getOrigin() {
        return origin;
    }

    public Vector3D getDirection() {
        return direction;
    }

    public int getColor() {
        return color;
    }

    public Intersection getIntersection() {
        return intersection;
    }

    public void setIntersection(Intersection intersection) {
        this.intersection = intersection;
    }

    public int[] getSigns() {
        return signs;
    }

    public void setSigns(int[] signs) {
        this.signs = signs;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Vector3D getInvDirection() {
        return invDirection;
    }

    public void setInvDirection(Vector3D invDirection) {
        this.invDirection = invDirection;
    }

    public double getSlopeYX() {
        return slopeYX;
    }

    public void setSlopeYX(double slopeYX) {
        this.slopeYX = slopeYX;
    }

    public double getSlopeXY() {
        return slopeXY;
    }

    public void setSlopeXY(double slopeXY) {
        this.slopeXY = slopeXY;
    }

    public double getSlopeZY() {
        return slopeZY;
    }

    public void setSlopeZY(double slopeZY) {
        this.slopeZY = slopeZY;
    }

    public double getSlopeYZ() {
        return slopeYZ;
    }

    public void setSlopeYZ(double slopeYZ) {
        this.slopeYZ = slopeYZ;
    }

    public double getSlopeXZ() {
        return slopeXZ;
    }

    public void setSlopeXZ(double slopeXZ) {
        this.slopeXZ = slopeXZ;
    }

    public double getSlopeZX() {
        return slopeZX;
    }

    public void setSlopeZX(double slopeZX) {
        this.slopeZX = slopeZX;
    }

    public double getPrecYX() {
        return precYX;
    }

    public void setPrecYX(double precYX) {
        this.precYX = precYX;
    }

    public double getPrecXY() {
        return precXY;
    }

    public void setPrecXY(double precXY) {
        this.precXY = precXY;
    }

    public double getPrecZY() {
        return precZY;
    }

    public void setPrecZY(double precZY) {
        this.precZY = precZY;
    }

    public double getPrecYZ() {
        return precYZ;
    }

    public void setPrecYZ(double precYZ) {
        this.precYZ = precYZ;
    }

    public double getPrecXZ() {
        return precXZ;
    }

    public void setPrecXZ(double precXZ) {
        this.precXZ = precXZ;
    }

    public double getPrecZX() {
        return precZX;
    }

    public void setPrecZX(double precZX) {
        this.precZX = precZX;
    }

    public RayClass getRayClass() {
        return rayClass;
    }

    public void setRayClass(RayClass rayClass) {
        this.rayClass = rayClass;
    }

    @Override
    public String toString() {
        return "Ray {" +
                "origin=" + origin.toString() +
                ", direction=" + direction.toString() +
                '}';
    }
}
