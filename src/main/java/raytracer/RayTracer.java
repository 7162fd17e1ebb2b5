/*
 * Sets up the camera and one white light from the shared settings, casts rays in the configured
 * mode, then turns the caster's pixels into an image that is shown and saved. The static managers
 * are program-wide state; Ray's constructor reads settings for its background color, so settings
 * must be ready before any ray is built. Each measureTime label marks the end of a stage.
 */
package raytracer;

import java.awt.Color;

import manager.BVHManager;
import manager.GridManager;
import manager.ImageManager;
import manager.Performance;
import manager.SceneManager;
import manager.SettingManager;
import manager.VoxelManager;

import primitive.CameraRT;
import primitive.Light;

import utils.Vector3D;

public class RayTracer {

    public static final SettingManager settings = new SettingManager();
    public static final SceneManager scene = new SceneManager();
    public static final Performance performance = new Performance();
    public static final BVHManager bvhManager = new BVHManager();
    public static final VoxelManager voxelManager = new VoxelManager();
    public static final GridManager gridManager = new GridManager();

    public static void main(String[] args) {

        performance.measureTime("Start");

        Vector3D position = settings.getCameraPosition();
        Vector3D lookAt = new Vector3D(0, 0, 0);
        Vector3D up = new Vector3D(0, 1, 0);
        Vector3D right = new Vector3D(1, 0, 0);
        // Width and height are doubles so the aspect ratio is a floating division: 800 by 600
        // gives about 1.333, where int division would give 1.
        double width = settings.getWidth();
        double height = settings.getHeight();
        // The camera aims at the origin with y up and x right, and the same fov value fills both
        // angle arguments.
        scene.setCamera(new CameraRT(position, lookAt, up, right, settings.getFov(), settings.getFov(), width / height));
        scene.getLights().add(new Light(new Vector3D(30, 10, 50), Color.WHITE.getRGB()));

        ImageManager iManager = new ImageManager();
        RayCaster rayCaster = new RayCaster();
        performance.measureTime("Creating managers");

        // An unmatched mode casts no rays, yet the image steps below still run on the caster's
        // pixels.
        switch (settings.getCastRayType()){
            case PRIMARY:
                System.out.println(rayCaster.castPrimaryRays());
                break;
            case ADAPTIVE:
                System.out.println(rayCaster.castAdaptiveAARays());
                break;
            case SAMPLE:
                System.out.println(rayCaster.castSampleRays());
                break;
            case VOXEL:
                System.out.println(rayCaster.CastVoxelRays());
                break;
            default:
                break;
        }
        performance.measureTime("Cast rays");
        System.out.println(iManager.createImage(rayCaster.getPixels()));
        performance.measureTime("Draw pixels");
        System.out.println();
        System.out.println(iManager.showImage());
        // Naming the file by current milliseconds gives runs at different instants separate files.
        System.out.println(iManager.saveImage(System.currentTimeMillis() + ".png"));
        performance.measureTime("Final time");

    }

    /**
     * Adds no camera or light, so it relies on scene state set elsewhere. It times stages with its
     * own local Performance, calls castAdaptiveRays rather than the castAdaptiveAARays used by
     * main, and only builds the image without showing or saving it.
     */
    public static void run(){
        Performance performance = new Performance();
        performance.measureTime("Start");

        ImageManager iManager = new ImageManager();
        RayCaster rayCaster = new RayCaster();
        performance.measureTime("Creating managers");

        System.out.println(rayCaster.castAdaptiveRays());
        performance.measureTime("Cast rays");

        System.out.println(iManager.createImage(rayCaster.getPixels()));
        performance.measureTime("Draw pixels");
    }
}
