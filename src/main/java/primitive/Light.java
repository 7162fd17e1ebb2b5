package primitive;

import utils.Vector3D;

/**
 * Point light at a position, with its colour as a packed RGB int.
 */
public class Light {

    /**
     * getPosition returns this same object, so changing it moves the light.
     */
    private Vector3D position;

    private int color;

    public Light(Vector3D position, int color) {
        this.position = position;
        this.color = color;
    }

    public Vector3D getPosition() {
        return position;
    }
}
