package primitive;

import utils.Vector3D;

/**
 * Implementation of a raytracer camera.
 */
public class CameraRT {

    /**
     * The camera position.
     */
    private Vector3D position;

    /**
     * Where the camera is pointing.
     */
    private Vector3D lookAt;

    /**
     * The vector representing the direction the camera is looking at.
     */
    private Vector3D direction;

    /**
     * Right vector.
     */
    private Vector3D right;

    /**
     * Up vector.
     */
    private Vector3D up;

    /**
     * The camera angle in degrees.
     */
    private double fov;

    /**
     * The camera angle in radians.
     */
    private double fovInRad;

    /**
     * The camera aspect.
     */
    private double aspect;

    /**
     * Constructor. The up and right vectors are derived from the viewing direction.
     * @param position the camera position
     * @param lookAt the point the camera looks at
     * @param up up vector
     * @param right right vector
     * @param fovInDeg the camera angle in degrees
     * @param fovInRad the camera angle in radians
     * @param aspect the camera aspect
     */
    public CameraRT(Vector3D position, Vector3D lookAt, Vector3D up, Vector3D right, double fovInDeg, double fovInRad, double aspect) {
        // Position and lookAt are stored as given; direction, right and up are derived from them
        // only here, so later setters on either point leave the basis unchanged.
        this.position = position;
        this.lookAt = lookAt;
        // Negating position minus lookAt gives lookAt minus position, a vector from the camera
        // towards the target, e.g. position (0,0,5) and lookAt (0,0,0) give (0,0,-5), then
        // (0,0,-1) after normalizing.
        direction = this.position.minusVector(lookAt).negative();
        direction.normalize();

        System.out.println("Camera direction vector: " + direction.toString());

        // Right comes from crossing with world up (0,1,0), so the up argument is never used. A
        // direction parallel to the y axis makes this cross product zero; a copy of the right
        // argument is taken then.
        this.right = direction.cross(new Vector3D(0.0, 1.0, 0.0));
        if (this.right.magnitude() == 0) {
            this.right = right.multiplyBy(1);
        }
        this.right.normalize();

        System.out.println("Camera right vector: " + this.right.toString());

        // Up is rebuilt from right and direction, so the three vectors are mutually perpendicular.
        this.up = this.right.cross(direction);
        this.up.normalize();

        System.out.println("Camera up vector: " + this.up.toString());

        this.fov = fovInDeg;
        // The fovInRad argument is never used; the radian value is always recomputed from
        // fovInDeg, so the two fields agree only until one setter is called alone.
        this.fovInRad = Math.toRadians(fovInDeg);
        this.aspect = aspect;
    }

    /**
     * @return the fov
     */
    public double getFov() {
        return fov;
    }

    /**
     * @param fov the fov to set
     */
    public void setFov(double fov) {
        this.fov = fov;
    }

    /**
     * @return the fovInRad
     */
    public double getFovInRad() {
        return fovInRad;
    }

    /**
     * @param fovInRad the fovInRad to set
     */
    public void setFovInRad(double fovInRad) {
        this.fovInRad = fovInRad;
    }

    /**
     * @return the aspect
     */
    public double getAspect() {
        return aspect;
    }

    /**
     * @param aspect the aspect to set
     */
    public void setAspect(double aspect) {
        this.aspect = aspect;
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
     * @return the lookAt
     */
    public Vector3D getLookAt() {
        return lookAt;
    }

    /**
     * @param lookAt the lookAt to set
     */
    public void setLookAt(Vector3D lookAt) {
        this.lookAt = lookAt;
    }

    /**
     * @return the direction
     */
    public Vector3D getDirection() {
        return direction;
    }

    /**
     * @param direction the direction to set
     */
    public void setDirection(Vector3D direction) {
        this.direction = direction;
    }

    /**
     * @return the right
     */
    public Vector3D getRight() {
        return right;
    }

    /**
     * @param right the right to set
     */
    public void setRight(Vector3D right) {
        this.right = right;
    }

    /**
     * @return the up
     */
    public Vector3D getUp() {
        return up;
    }

    /**
     * @param up the up to set
     */
    public void setUp(Vector3D up) {
        this.up = up;
    }
}
