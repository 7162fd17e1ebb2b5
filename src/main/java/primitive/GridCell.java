package primitive;

import java.util.ArrayList;

/**
 * Auxiliary class to represent the spatially limited area into which the acceleration structure is divided. This structure will be used in performing comparison tests with rays.
 *
 */
public class GridCell {

    /**
     * List of existing primitives in a given space.
     */
    private ArrayList<Primitive> primitives;

    /**
     * A new cell starts empty. Primitives are appended without any duplicate check.
     */
    public GridCell() {
        primitives = new ArrayList<>();
    }

    /**
     * @return the primitives
     */
    public ArrayList<Primitive> getPrimitives() {
        // Returns the live list, so a caller's changes alter the cell.
        return primitives;
    }

    /**
     * Adds a primitive to the cell.
     * @param primitive the primitive to add
     */
    public void addPrimitive(Primitive primitive) {
        primitives.add(primitive);
    }
}
