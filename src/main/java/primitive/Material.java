package primitive;

import java.awt.Color;

import utils.Vector3D;

/**
 * Class that models the material of a given object in terms of color.
 *
 */
public class Material {

    private int color;
    private Vector3D ambient;
    private Vector3D diffuse;
    private Vector3D specular;

    /**
     * The diffuse argument is ignored. Diffuse is always built from the colour's red, green and
     * blue components, each in 0 to 255.
     */
    public Material(int color, Vector3D ambient, Vector3D diffuse, Vector3D specular) {
        
        // Color = number that identifies the color.
        this.color = color;

        // Ambient = [r, g, b]
        this.ambient = ambient;

        // Diffuse = [r, g, b]
        this.diffuse = new Vector3D(new Color(color).getRed(), new Color(color).getGreen(), new Color(color).getBlue());

        // Specular = [r, g, b]
        this.specular = specular;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * @return the ambient
     */
    public Vector3D getAmbient() {
        return ambient;
    }

    /**
     * @param ambient the ambient to set
     */
    public void setAmbient(Vector3D ambient) {
        this.ambient = ambient;
    }

    /**
     * @return the diffuse
     */
    public Vector3D getDiffuse() {
        return diffuse;
    }

    /**
     * @param diffuse the diffuse to set
     */
    public void setDiffuse(Vector3D diffuse) {
        this.diffuse = diffuse;
    }

    /**
     * @return the specular
     */
    public Vector3D getSpecular() {
        return specular;
    }

    /**
     * @param specular the specular to set
     */
    public void setSpecular(Vector3D specular) {
        this.specular = specular;
    }
    
}
