/*
 * Holds every render option as a mutable field with a default, so other code reads and changes the
 * scene setup through plain getters and setters. The constructor fills in the fields that have no
 * initializer. The only link between fields is that bvhON is recomputed from bvhType in the
 * constructor and in setBvhType. setBvhON writes the flag alone, so the order of calls decides
 * which value wins.
 */
package manager;

import java.awt.Color;

import utils.Vector3D;

public class SettingManager {

    /**
     * Output size in pixels, 1024 by 768 by default; the setters accept any int without checks.
     */
    private int width = 1024;
    private int height = 768;
    /**
     * getCameraPosition returns this same object, and Vector3D has setters, so changing the
     * returned vector changes the setting.
     */
    private Vector3D cameraPosition = new Vector3D(0,5,25);
    private double cameraDirection;
    private int fov = 60;

    private double shadow = 0.5;
    private int aa = 2;
    private int reflectionDepth;
    private int background;
    private CastRayType castRayType;
    private boolean lightning;
    private boolean shadowON;
    private boolean cameraPerspective;
    private int bvhDepth;
    private BVHType bvhType;
    private int bvhLimit;
    private int gridMaxResolution;
    /**
     * Derived from bvhType: false when the type is NONE and true otherwise, unless setBvhON later
     * overrides it.
     */
    private boolean bvhON;  //optimization
    private boolean cleanPrimitives;

    /**
     * Sets the remaining defaults. Because bvhType starts as NONE, bvhON starts false; the other
     * default is ADAPTIVE ray casting.
     */
    public SettingManager(){
        cameraDirection = 1;
        cameraPerspective = true;
        reflectionDepth = 1;
        // Stored as a packed ARGB int from Color.getRGB. VoxelManager.traverseGrid returns this
        // value when a ray misses its grid.
        background = Color.white.getRGB();
        castRayType = CastRayType.ADAPTIVE;
        lightning = true;
        shadowON = true;
        bvhDepth = 10;
        bvhType = BVHType.NONE;
        // Computed from bvhType rather than written as a literal, so the flag and the type agree
        // from the start.
        bvhON = !bvhType.equals(BVHType.NONE);
        bvhLimit = 20;
        cleanPrimitives = false;
        gridMaxResolution = 10;
    }

    public enum CastRayType{
        PRIMARY,
        ADAPTIVE,
        SAMPLE,
        VOXEL
    }

    /**
     * Any value other than NONE turns bvhON on when it is passed to setBvhType.
     */
    public enum BVHType{
        NONE,
        REGULAR,
        LIMIT,
        GRID
    }


    public int getGridMaxResolution() {
        return gridMaxResolution;
    }

    public void setGridMaxResolution(int gridMaxResolution) {
        this.gridMaxResolution = gridMaxResolution;
    }

    public boolean isCleanPrimitives() {
        return cleanPrimitives;
    }

    public void setCleanPrimitives(boolean cleanPrimitives) {
        this.cleanPrimitives = cleanPrimitives;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public boolean isBvhON() {
        return bvhON;
    }

    /**
     * Changes only the flag and leaves bvhType as it is. A later setBvhType call recomputes the
     * flag and overwrites this value.
     */
    public void setBvhON(boolean bvhON) {
        this.bvhON = bvhON;
    }

    public boolean isShadowON() {
        return shadowON;
    }

    public BVHType getBvhType() {
        return bvhType;
    }

    public void setBvhType(BVHType bvhType) {
        this.bvhType = bvhType;
        // equals is called on the new value, so passing null throws NullPointerException after
        // bvhType has already been set to null.
        this.bvhON = !this.bvhType.equals(SettingManager.BVHType.NONE);
    }

    public int getBvhLimit() {
        return bvhLimit;
    }

    public void setBvhLimit(int bvhLimit) {
        this.bvhLimit = bvhLimit;
    }

    public boolean isCameraPerspective() {
        return cameraPerspective;
    }

    public void setCameraPerspective(boolean cameraPerspective) {
        this.cameraPerspective = cameraPerspective;
    }

    public void setShadowON(boolean shadowON) {
        this.shadowON = shadowON;
    }

    public int getBvhDepth() {
        return bvhDepth;
    }

    public void setBvhDepth(int bvhDepth) {
        this.bvhDepth = bvhDepth;
    }

    public boolean isLightning() {
        return lightning;
    }

    public void setLightning(boolean lightning) {
        this.lightning = lightning;
    }

    public double getCameraDirection() {
        return cameraDirection;
    }

    public void setCameraDirection(double cameraDirection) {
        this.cameraDirection = cameraDirection;
    }

    public int getReflectionDepth() {
        return reflectionDepth;
    }

    public void setReflectionDepth(int reflectionDepth) {
        this.reflectionDepth = reflectionDepth;
    }

    public CastRayType getCastRayType() {
        return castRayType;
    }

    public void setCastRayType(CastRayType castRayType) {
        this.castRayType = castRayType;
    }

    public double getShadow() {
        return shadow;
    }

    public void setShadow(double shadow) {
        this.shadow = shadow;
    }

    public int getFov() {
        return fov;
    }

    public void setFov(int fov) {
        this.fov = fov;
    }

    public Vector3D getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(Vector3D cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public int getAa() {
        return aa;
    }

    public void setAa(int aa) {
        this.aa = aa;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
