/*
 * Turns the scene camera into one ray per pixel, finds the nearest primitive each ray hits, shades
 * it, and stores the packed RGB value in a shared pixels array that getPixels hands out. The
 * constructor must run first. It builds the acceleration structure chosen in the settings and
 * derives the view-plane size and per-pixel steps that every direction calculation reads. Several
 * casting strategies feed the same pixels array through castRay: a full pass, two adaptive passes,
 * a pivot-and-sample pass, supersampled anti-aliasing and a voxel pass. Some of these copy a
 * colour from equal neighbours instead of casting. castRay and calculateReflection both read and
 * reassign the shared primitives field, so any strategy that narrows that list has to put the full
 * scene list back afterwards.
 */
package raytracer;

import java.awt.Color;
import java.util.ArrayList;

import manager.BVHManager;
import manager.GridManager;
import manager.LightManager;
import manager.SceneManager;
import manager.SettingManager;

import primitive.CameraRT;
import primitive.Primitive;

import utils.Vector3D;

public class RayCaster {
    /**
     * These initialisers read RayTracer.scene and RayTracer.settings while the object is being
     * built, so both must be set before a RayCaster is created.
     */
    private SceneManager scene = RayTracer.scene;
    /**
     * Static, so every RayCaster shares the same light set for shadow and Phong calculations.
     */
    public static final LightManager lights = new LightManager();
    private int width = RayTracer.settings.getWidth();
    private int height = RayTracer.settings.getHeight();
    /**
     * Indexed as [x][y] with room for width-1 by height-1 entries, so the full passes loop x below
     * width-1 and y below height-1.
     */
    private int[][] pixels = new int[width - 1][height - 1];
    /**
     * Caches the Ray cast for a pixel during the sample pass; null means that pixel has not been
     * cast as a pivot yet.
     */
    private Ray[][] rayArray = new Ray[width - 1][height - 1];
    private CameraRT camera = RayTracer.scene.getCamera();
    private Vector3D origin = camera.getPosition();
    /**
     * Width over height, e.g. 800x600 gives 1.333.
     */
    private double aspectRatio = (double) width / height;
    private double distance;
    private double fovInRad = camera.getFovInRad();
    private ArrayList<Primitive> primitives = scene.getPrimitives();
    /**
     * Distinct primitives hit by the pivot rays of the current sample block; castSampleRays clears
     * it for each block.
     */
    private ArrayList<Primitive> selectedPimitives = new ArrayList<>();
    private int adaptiveRayCounter = 0;
    private int pivotRayCounter = 0;
    private BVHManager bvhManager;
    private GridManager gridManager;
    private boolean sampleray = true;
    /**
     * The view plane's width and height in world units, and the world distance between
     * neighbouring pixel centres.
     */
    private double sizeX, sizeY, xStep, yStep;
    /**
     * Points from the camera position to its look-at point and is not normalised, so its length is
     * the distance to the view plane.
     */
    private Vector3D camDir;

    public RayCaster() {
        bvhManager = RayTracer.bvhManager;
        gridManager = RayTracer.gridManager;
        RayTracer.performance.measureTime("Starting building BVH tree");
        // LIMIT and REGULAR build a tree under a fresh root, and GRID builds only the root and
        // then a grid from it. Any other type leaves the structure unbuilt, and castRay would then
        // find no root when BVH is on.
        switch (RayTracer.settings.getBvhType()) {
            case LIMIT:
                bvhManager.createRoot();
                System.out.println("Root of the BVH Tree: " + bvhManager.buildTreeLimit(bvhManager.getRoot(), RayTracer.settings.getBvhLimit()));
                break;
            case REGULAR:
                bvhManager.createRoot();
                System.out.println("Root of the BVH Tree: " + bvhManager.buildTreeRegular(bvhManager.getRoot(), RayTracer.settings.getBvhDepth()));
                break;
            case GRID:
                System.out.println(bvhManager.createRoot());
                gridManager.CreateGrid(bvhManager.getRoot());
                break;
        }
        RayTracer.performance.measureTime("BVH tree builded");
        // Marks every pixel as -1 (not yet computed) and empties the ray cache.
        // castAdaptiveRaysOld tests for -1, and the sample pass tests for null, to skip pixels
        // that are already done.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                pixels[x][y] = -1;
                rayArray[x][y] = null;
            }
        }
        // Equals lookAt minus position, the vector from the eye towards the target.
        camDir = camera.getPosition().minusVector(camera.getLookAt()).negative();
        double d = camDir.magnitude();
        // The view plane is scaled to the look-at distance d. For example, d = 1 and a 90 degree
        // field of view give tan(45°) = 1, so sizeY = 2; with aspect 1.333, sizeX = 2.667.
        sizeY = 2*d * Math.tan(fovInRad/2);
        sizeX = sizeY * camera.getAspect();
        // Continuing the example with an 800x600 image: xStep = 2.667/800 ≈ 0.00333 and yStep =
        // 2/600 ≈ 0.00333, so pixels are square.
        xStep = sizeX/width;
        yStep = sizeY/height;
        System.out.println("Aspect: "+camera.getAspect()+"d: "+d+", size x,y"+sizeX + ", "+sizeY+" x,yStep: "+xStep+", "+yStep);
    }

    /**
     * Offsets camDir along the camera's right and up axes. x = 0 lands at -sizeX/2 (the left
     * edge), x = width/2 at the centre, and y = 0 at +sizeY/2 (the top edge), so y grows
     * downwards. The arguments are doubles so anti-aliasing can pass sub-pixel positions.
     */
    private Vector3D calculateDirection(double x, double y) { //calculate direction of the ray
        Vector3D direction = camDir.plusVector(camera.getRight().multiplyBy(-sizeX/2+x*xStep).plusVector(camera.getUp().multiplyBy(sizeY/2-y*yStep)));
        direction.normalize();
        return direction;
    }
    /**
     * Gives the ray start for the orthographic mode: pixels are spread on the camera's right/up
     * plane about the camera position, 0.05 world units a pixel at any image size.
     */
    private Vector3D calculateOrigin(int x, int y) {
        double xamnt, yamnt;
        // These use integer division. With width 800, x = 0 gives -400, which at 0.05 units per
        // pixel is 20 units left of the camera.
        xamnt = -width/2+x;
        yamnt = height/2-y;
        double step = 0.05;
        Vector3D position = camera.getPosition().plusVector(camera.getRight().multiplyBy(xamnt * step)
                .plusVector(camera.getUp().multiplyBy(yamnt * step)));
        return position;
    }
    private Vector3D calculateDirection2(int x, int y) {
        double tanOfFov = camera.getFovInRad();
        Vector3D direction = camera.getDirection().plusVector(camera.getRight().multiplyBy(tanOfFov * aspectRatio * x));
        direction.plusVector(camera.getUp().multiplyBy(tanOfFov * y));
        direction.normalize();
        return direction;
    }

    /**
     * Perspective mode casts from the camera position through each pixel, using castAARay when the
     * AA factor exceeds 1. Orthographic mode starts each ray at its own pixel origin. The returned
     * text reports (width-1)x(height-1) rays.
     */
    public String castPrimaryRays() {
        int i = width - 1, j = height - 1;
        double scale = 2;
        Vector3D direction;
        System.out.println("************Camera direction: "+camera.getDirection().toString());
        if (RayTracer.settings.isCameraPerspective()) {
            for (int y = 0; y < height - 1; y++) {
                for (int x = 0; x < width - 1; x++) {
                    // This is computed in the AA branch as well, but castAARay builds its own
                    // sub-pixel directions and does not use it.
                    direction = calculateDirection(x, y);
                    if (RayTracer.settings.getAa() > 1) {
                        pixels[x][y] = castAARay(x, y, RayTracer.settings.getReflectionDepth());
                    } else  {
                        pixels[x][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    }

                }
            }
        } else {
            for (int y = 0; y < height - 1; y++) {
                for (int x = 0; x < width - 1; x++) {
                    Vector3D orthoOrigin = calculateOrigin(x, y);
                    // The orthographic direction is the fixed world axis (0,0,-1) and does not
                    // follow the camera's orientation.
                    direction = new Vector3D(0,0,-1);
                    pixels[x][y] = castRay(orthoOrigin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                }
            }
        }
        return "Bylo vystreleno " + i + "x" +j +  " paprsku";
    }

    /**
     * Tiles the image into 3x3 blocks centred at x, y = 1, 4, 7, and so on. The first pass casts
     * each centre and its four corners. The second pass fills each edge midpoint by copying the
     * centre when it equals both corners on that side, or by casting otherwise. With width 800,
     * the last centre is x = 796, so column 798 is not written and keeps its earlier value.
     */
    public String castAdaptiveRays() {
        Vector3D direction;
        for (int y = 1; y < height - 2; y += 3) {
            for (int x = 1; x < width - 2; x += 3) {
                direction = calculateDirection(x, y);
                pixels[x][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                direction = calculateDirection(x - 1, y - 1);
                pixels[x - 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                direction = calculateDirection(x + 1, y - 1);
                pixels[x + 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                direction = calculateDirection(x - 1, y + 1);
                pixels[x - 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                direction = calculateDirection(x + 1, y + 1);
                pixels[x + 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
            }
        }
        // This must run after the whole first pass, because each midpoint test reads corner
        // colours that the first pass wrote. Equality is an exact match of packed RGB values.
        for (int y = 1; y < height - 2; y += 3) {
            for (int x = 1; x < width - 2; x += 3) {
                if (pixels[x][y] == pixels[x - 1][y - 1] && pixels[x][y] == pixels[x + 1][y - 1]) {
                    pixels[x][y - 1] = pixels[x][y];
                } else {
                    direction = calculateDirection(x, y - 1);
                    pixels[x][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                }
                if (pixels[x][y] == pixels[x - 1][y + 1] && pixels[x][y] == pixels[x + 1][y + 1]) {
                    pixels[x][y + 1] = pixels[x][y];
                } else {
                    direction = calculateDirection(x, y + 1);
                    pixels[x][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                }
                if (pixels[x][y] == pixels[x - 1][y - 1] && pixels[x][y] == pixels[x - 1][y + 1]) {
                    pixels[x - 1][y] = pixels[x][y];
                } else {
                    direction = calculateDirection(x - 1, y);
                    pixels[x - 1][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                }
                if (pixels[x][y] == pixels[x + 1][y - 1] && pixels[x][y] == pixels[x + 1][y + 1]) {
                    pixels[x + 1][y] = pixels[x][y];
                } else {
                    direction = calculateDirection(x + 1, y);
                    pixels[x + 1][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                }
            }
        }
        return "new version of adaptive rays casted";
    }

    /**
     * Pixels with the same colour as all four neighbours keep their single-ray value; only pixels
     * on colour edges pay for AA*AA rays.
     */
    public String castAdaptiveAARays() {
        int colorDiff = 5;
        castAdaptiveRays();


        if (RayTracer.settings.getAa() > 1) {
            //applying AA to pixels that differ from their neighbours
            for (int y = 1; y < height - 2; y++) {
                for (int x = 1; x < width - 2; x++) {
                    // The scan rewrites pixels in place, so the left and upper neighbours being
                    // compared may already hold supersampled colours.
                    if (pixels[x][y] != pixels[x - 1][y] || pixels[x][y] != pixels[x + 1][y] || pixels[x][y] != pixels[x][y - 1] || pixels[x][y] != pixels[x][y + 1]) {
                        pixels[x][y] = castAARay(x, y, RayTracer.settings.getReflectionDepth());
                    }
                }
            }
        }
        return "Adaptive AA Rays Casted";
    }

    /**
     * Walks 2-pixel steps with centres at odd x and y. The -1 markers from the constructor ensure
     * that a corner shared by neighbouring blocks is cast once, and i counts every ray actually
     * cast. This relies on the constructor's markers, so a second call reuses the colours from the
     * first.
     */
    public String castAdaptiveRaysOld() {
        int i = 0;
        Vector3D direction;
        for (int x = 1; x < width - 1; x += 2) {
            for (int y = 1; y < height - 1; y += 2) {
                if (pixels[x - 1][y - 1] == -1) {
                    direction = calculateDirection(x - 1, y - 1);
                    pixels[x - 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
                if (pixels[x + 1][y - 1] == -1) {
                    direction = calculateDirection(x + 1, y - 1);

                    pixels[x + 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
                direction = calculateDirection(x, y);
                pixels[x][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                if (pixels[x - 1][y + 1] == -1) {
                    direction = calculateDirection(x - 1, y + 1);
                    pixels[x - 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
                if (pixels[x + 1][y + 1] == -1) {
                    direction = calculateDirection(x + 1, y + 1);
                    pixels[x + 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
                // Each block fills only its lower and right midpoints. Its upper and left
                // midpoints belong to the blocks above and to the left; on the image border, the
                // loops after this one fill them.
                if (pixels[x][y + 1] == -1) {
                    // A ray is needed here only when the centre differs from one of the two lower
                    // corners.
                    if (pixels[x][y] == pixels[x + 1][y + 1] && pixels[x][y] == pixels[x - 1][y + 1]) {
                        pixels[x][y + 1] = pixels[x][y];
                    } else {
                        direction = calculateDirection(x, y + 1);
                        pixels[x][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                        i++;
                    }
                }
                if (pixels[x + 1][y] == -1) {
                    if (pixels[x][y] == pixels[x + 1][y + 1] && pixels[x][y] == pixels[x + 1][y - 1]) {
                        pixels[x + 1][y] = pixels[x][y];
                    } else {
                        direction = calculateDirection(x + 1, y);
                        pixels[x + 1][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                        i++;
                    }
                }
            }
        }
        // Fills row 0 at odd x, which no block fills because blocks start at y = 1. A pixel is
        // copied from below when it matches both horizontal neighbours in that row.
        for (int x = 1; x < width - 1; x += 2) {
            if (pixels[x][0] == -1) {
                if (pixels[x][1] == pixels[x - 1][0] && pixels[x][1] == pixels[x + 1][0]) {
                    pixels[x][0] = pixels[x][1];
                } else {
                    direction = calculateDirection(x, 0);
                    pixels[x][0] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
            }
        }
        // Fills column 0 at odd y in the same way, comparing against the pixels above and below in
        // that column.
        for (int y = 1; y < height - 1; y += 2) {
            if (pixels[0][y] == -1) {
                if (pixels[1][y] == pixels[0][y - 1] && pixels[1][y] == pixels[0][y + 1]) {
                    pixels[0][y] = pixels[1][y];
                } else {
                    direction = calculateDirection(0, y);
                    pixels[0][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                    i++;
                }
            }
        }
        return "Bylo vystreleno " + i + " paprsku z celkovoho poctu " + width * height + " pixelu";
    }

    /**
     * Works on the 3x3 block around (x, y). Corners are cast only where rayArray has no pivot ray,
     * so corners already cast as pivots keep the pivot colour. Colours cast here go to pixels
     * only, never to rayArray, and each ray cast here adds one to adaptiveRayCounter.
     */
    public void castAdaptiveSampleRays(int x, int y) {
        Vector3D direction;
        if (rayArray[x - 1][y - 1] == null) {
            direction = calculateDirection(x - 1, y - 1);
            pixels[x - 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
            adaptiveRayCounter++;
        }
        if (rayArray[x + 1][y - 1] == null) {
            direction = calculateDirection(x + 1, y - 1);
            pixels[x + 1][y - 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
            adaptiveRayCounter++;
        }
        direction = calculateDirection(x, y);
        pixels[x][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
        if (rayArray[x - 1][y + 1] == null) {
            direction = calculateDirection(x - 1, y + 1);
            pixels[x - 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
            adaptiveRayCounter++;
        }
        if (rayArray[x + 1][y + 1] == null) {
            direction = calculateDirection(x + 1, y + 1);
            pixels[x + 1][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
            adaptiveRayCounter++;
        }
        if (pixels[x][y + 1] == -1) {
            // The lower midpoint is copied only when the centre and both lower corners all agree;
            // otherwise it is cast.
            if (pixels[x][y] == pixels[x + 1][y + 1] && pixels[x][y] == pixels[x - 1][y + 1] && pixels[x + 1][y + 1] == pixels[x - 1][y + 1]) {
                pixels[x][y + 1] = pixels[x + 1][y + 1];
            } else {
                direction = calculateDirection(x, y + 1);
                pixels[x][y + 1] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                adaptiveRayCounter++;
            }
        }
        if (pixels[x + 1][y] == -1) {
            if (pixels[x][y] == pixels[x + 1][y + 1] && pixels[x][y] == pixels[x + 1][y - 1] && pixels[x + 1][y - 1] == pixels[x - 1][y + 1]) {
                pixels[x + 1][y] = pixels[x + 1][y + 1];
            } else {
                direction = calculateDirection(x + 1, y);
                pixels[x + 1][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth()).getColor();
                adaptiveRayCounter++;
            }
        }
    }

    /**
     * Casts the four diagonal corners at distance pulSkok and the centre, and stores each Ray so
     * later calls can reuse it. Each hit primitive is added to selectedPimitives once; contains
     * scans the list, so the cost grows with the number of primitives collected.
     */
    public void castPivotSampleRays(int x, int y, int pulSkok) {
        Vector3D direction;
        if (rayArray[x - pulSkok][y - pulSkok] == null) {
            direction = calculateDirection(x - pulSkok, y - pulSkok);
            rayArray[x - pulSkok][y - pulSkok] = castRay(origin, direction, RayTracer.settings.getReflectionDepth());
            pixels[x - pulSkok][y - pulSkok] = rayArray[x - pulSkok][y - pulSkok].getColor();
            pivotRayCounter++;
        }
        if (rayArray[x - pulSkok][y - pulSkok].getIntersection() != null) {
            if (!selectedPimitives.contains(rayArray[x - pulSkok][y - pulSkok].getIntersection().getPrimitive())) {
                selectedPimitives.add(rayArray[x - pulSkok][y - pulSkok].getIntersection().getPrimitive());
            }
        }
        if (rayArray[x + pulSkok][y - pulSkok] == null) {
            direction = calculateDirection(x + pulSkok, y - pulSkok);
            rayArray[x + pulSkok][y - pulSkok] = castRay(origin, direction, RayTracer.settings.getReflectionDepth());
            pixels[x + pulSkok][y - pulSkok] = rayArray[x + pulSkok][y - pulSkok].getColor();
            pivotRayCounter++;
        }
        if (rayArray[x + pulSkok][y - pulSkok].getIntersection() != null) {
            if (!selectedPimitives.contains(rayArray[x + pulSkok][y - pulSkok].getIntersection().getPrimitive())) {
                selectedPimitives.add(rayArray[x + pulSkok][y - pulSkok].getIntersection().getPrimitive());
            }
        }
        // The centre is cast and counted on every call, even when rayArray already holds a ray for
        // it.
        direction = calculateDirection(x, y);
        rayArray[x][y] = castRay(origin, direction, RayTracer.settings.getReflectionDepth());
        pixels[x][y] = rayArray[x][y].getColor();

        pivotRayCounter++;
        if (rayArray[x][y].getIntersection() != null) {

            if (!selectedPimitives.contains(rayArray[x][y].getIntersection().getPrimitive())) {
                selectedPimitives.add(rayArray[x][y].getIntersection().getPrimitive());
            }
        }


        if (rayArray[x - pulSkok][y + pulSkok] == null) {
            direction = calculateDirection(x - pulSkok, y + pulSkok);
            rayArray[x - pulSkok][y + pulSkok] = castRay(origin, direction, RayTracer.settings.getReflectionDepth());
            pixels[x - pulSkok][y + pulSkok] = rayArray[x - pulSkok][y + pulSkok].getColor();
            pivotRayCounter++;
        }
        if (rayArray[x - pulSkok][y + pulSkok].getIntersection() != null) {
            if (!selectedPimitives.contains(rayArray[x - pulSkok][y + pulSkok].getIntersection().getPrimitive())) {
                selectedPimitives.add(rayArray[x - pulSkok][y + pulSkok].getIntersection().getPrimitive());
            }
        }
        if (rayArray[x + pulSkok][y + pulSkok] == null) {
            direction = calculateDirection(x + pulSkok, y + pulSkok);
            rayArray[x + pulSkok][y + pulSkok] = castRay(origin, direction, RayTracer.settings.getReflectionDepth());
            pixels[x + pulSkok][y + pulSkok] = rayArray[x + pulSkok][y + pulSkok].getColor();
            pivotRayCounter++;
        }
        if (rayArray[x + pulSkok][y + pulSkok].getIntersection() != null) {
            if (!selectedPimitives.contains(rayArray[x + pulSkok][y + pulSkok].getIntersection().getPrimitive())) {
                selectedPimitives.add(rayArray[x + pulSkok][y + pulSkok].getIntersection().getPrimitive());
            }
        }
    }

    /**
     * For each centre on a 2-pixel grid, five pivot groups (the centre and its four diagonals at
     * distance 2) collect the primitives that were hit. Four adaptive groups at diagonal distance
     * 1 are then cast against only those primitives. Starting at 4 and stopping below width-8
     * keeps the farthest access, x-4 or x+4, inside the array.
     */
    public String castSampleRays() {
        int i = 0;
        int skok = 4;
        int pulSkok = 2;
        for (int x = 4; x < width - skok - 4; x += pulSkok) {
            for (int y = 4; y < height - skok - 4; y += pulSkok) {
                selectedPimitives.clear();
                sampleray = true;
                castPivotSampleRays(x, y, pulSkok);
                castPivotSampleRays(x - pulSkok, y - pulSkok, pulSkok);
                castPivotSampleRays(x, y - pulSkok, pulSkok);
                castPivotSampleRays(x - pulSkok, y + pulSkok, pulSkok);
                castPivotSampleRays(x + pulSkok, y + pulSkok, pulSkok);

                sampleray = false;
                // adaptive rays only test the primitives hit by the pivot rays
                primitives = selectedPimitives;
                // With BVH on, castRay replaces primitives with the tree candidates, so this
                // narrowing changes only the loop used when BVH is off.
                castAdaptiveSampleRays(x - 1, y - 1);
                castAdaptiveSampleRays(x + 1, y - 1);
                castAdaptiveSampleRays(x - 1, y + 1);
                castAdaptiveSampleRays(x + 1, y + 1);
                // Restoring the full list means the next block's pivot rays, and every later pass,
                // test the whole scene again.
                primitives = scene.getPrimitives();
            }
        }
        return "Bylo vystreleno " + pivotRayCounter + " pivotu a " + adaptiveRayCounter + " vedlejsich paprsku z celkovoho poctu " + width * height + " pixelu";
    }


    /**
     * Builds an AA by AA grid of sub-pixel directions, stored row by row at index i*AA + j,
     * starting half a pixel before the pixel centre. For AA = 2, the samples sit at offsets -0.5
     * and 0 on each axis, which gives four rays.
     */
    public int castAARay(int x, int y, int reflectionDepth) {
        int AA = RayTracer.settings.getAa();
        Vector3D[] direction = new Vector3D[(AA*AA)+1];
        for (float i = 0; i < AA; i += 1) {
            for (float j = 0; j < AA; j += 1) {
                direction[(int) (i*AA + j)] = calculateDirection(((x - 0.5) + (j / AA)), ((y - 0.5) + (i / AA)));
            }
        }
        float[] array = new float[4];
        float [] colorFloat = new float[3];
        colorFloat[0] = 0;
        colorFloat[1] = 0;
        colorFloat[2] = 0;
        Color color;
        // Each component from getColorComponents is in 0..1 and is divided by AA*AA before
        // summing, so the total is the mean colour and stays within 0..1. Math.min(255, float)
        // returns a float, which selects the Color constructor that takes 0..1 components.
        for (int i = 0; i < (AA * AA); i++) {
            color = new Color(castRay(origin, direction[i], reflectionDepth).getColor());
            color.getColorComponents(array);
            for (int j = 0; j < 3; j++)
                array[j] = array[j] / (AA * AA);
            for (int k = 0; k < 3; k++)
                colorFloat[k] = colorFloat[k] + array[k];
        }
        return new Color(Math.min(255, colorFloat[0]),Math.min(255, colorFloat[1]), Math.min(255, colorFloat[2])).getRGB();
    }

    /**
     * Each pixel gets the int that voxelManager.traverseGrid returns for its ray. maxVoxelValue
     * then supplies the array that replaces the pixels field.
     */
    public String CastVoxelRays() {
        Vector3D direction;
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                direction = calculateDirection(x, y);
                Ray ray = new Ray(origin, direction);
                pixels[x][y] = RayTracer.voxelManager.traverseGrid(ray);
            }
        }
        pixels = RayTracer.voxelManager.maxVoxelValue(pixels);
        return "Voxel Rays were casted";
    }

    /**
     * Finds the nearest hit, then shades it. Without BVH, every primitive in the primitives field
     * is tested. With BVH, a ray that misses the root bounds returns at once with no intersection,
     * GRID mode leaves the hit search to the grid manager, and the other modes test only the
     * tree's candidate primitives. The caller reads the colour from the returned ray.
     */
    public Ray castRay(Vector3D origin, Vector3D direction, int recursionDepth) {
        Intersection intersection;
        Ray ray = new Ray(origin, direction);
        if (!RayTracer.settings.isBvhON()) {
            for (Primitive p : primitives) {
                if (p.getRay() == ray) break;
                intersection = p.findIntersection(ray);
                if (intersection != null) {
                    // closerIntersection compares against the current best, which is still null
                    // for the first hit, so the ray ends up holding the nearest intersection.
                    ray.setIntersection(intersection.closerIntersection(ray.getIntersection()));
                    p.setRay(ray);
                }
            }
        } else {
            if (!bvhManager.getRoot().hasIntersectionBounds(ray)) return ray;
            if (RayTracer.settings.getBvhType() == SettingManager.BVHType.GRID) {
                RayTracer.gridManager.traverseGrid(ray);
            } else {
                // Overwrites the shared primitives field with this ray's candidates, so the field
                // keeps the last ray's list once the call returns.
                primitives = bvhManager.traverseTreeOld(bvhManager.getRoot(), ray);
                if (RayTracer.settings.isCleanPrimitives()) {
                    primitives = bvhManager.cleanPrimitives(primitives);
                }
                for (Primitive p : primitives) {
                    intersection = p.findIntersection(ray);
                    if (intersection != null) {
                        ray.setIntersection(intersection.closerIntersection(ray.getIntersection()));
                    }
                }
            }
        }
        double shadow;
        if (ray.getIntersection() != null) {
            intersection = ray.getIntersection();
            // The hit point is origin + direction * distance. Every caller here passes a
            // unit-length direction, so the distance is measured in world units along the ray.
            intersection.setPoint(ray.getOrigin().plusVector(ray.getDirection().multiplyBy(intersection.getDistance())));
            Primitive p = intersection.getPrimitive();
            Vector3D normal = p.calculateNormal(intersection.getPoint());
            intersection.setNormal(normal);
            // Shadowing gives a factor that feeds only the Phong branch; with shadows off, the
            // factor is 1 (fully lit).
            if (RayTracer.settings.isShadowON()) {
                shadow = lights.calculateShadow(intersection);
            }
            else shadow = 1;
            if (RayTracer.settings.isLightning()) {
                ray.setColor(lights.calculatePhong(ray, shadow).getRGB());
            }
            else {
                // With lighting off, the surface shows its flat material colour and ignores
                // shadows.
                ray.setColor(p.getMaterial().getColor());
            }
            // The depth is decremented before the test, so a reflection depth of 1 gives no bounce
            // and a depth of 3 gives two bounces.
            if (--recursionDepth > 0) {
                ray.setColor(calculateReflection(ray, recursionDepth).getRGB());
            }
        }
        return ray;
    }

    /**
     * Reflects the ray direction about the surface normal, casts the reflected ray with the
     * remaining depth, and blends the two colours by the specular X value. For example, surface
     * red 200, reflected red 100 and index 0.25 give 200*0.75 + 100*0.25 = 175. The clamp keeps
     * channels within 0..255 even when the index lies outside 0..1.
     */
    public Color calculateReflection(Ray ray, int recursionDepth) {
        Vector3D reflectVector = ray.getDirection().reflectVector(ray.getIntersection().getNormal());
        reflectVector.normalize();
        // The reflected origin is pushed 0.1 along the reflection so the new ray does not hit the
        // same surface again at distance zero. The reflected ray is tested against the whole
        // scene, also while sample rays narrow primitives to what the pivots hit.
        ArrayList<Primitive> tested = primitives;
        primitives = scene.getPrimitives();
        Color newColor = new Color(castRay(ray.getIntersection().getPoint().plusVector(reflectVector.multiplyBy(0.1)), reflectVector, recursionDepth).getColor());
        // Restoring the saved list means a caller that narrowed primitives, such as
        // castAdaptiveSampleRays, keeps testing its own list after the bounce.
        primitives = tested;
        Color oldColor = new Color(ray.getColor());
        double index = ray.getIntersection().getPrimitive().getMaterial().getSpecular().getX();
        int r = Math.max(0,Math.min(255,(int)(oldColor.getRed()*(1-index)+newColor.getRed()*index)));
        int g = Math.max(0,Math.min(255,(int)(oldColor.getGreen()*(1-index)+newColor.getGreen()*index)));
        int b = Math.max(0,Math.min(255,(int)(oldColor.getBlue()*(1-index)+newColor.getBlue()*index)));
        return new Color(r,g,b);
    }

    /**
     * Fills the pixel grid with opaque blue.
     */
    private void clearPixels() {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                pixels[i][j] = Color.BLUE.getRGB();
            }
        }
    }

    /**
     * Paints quadrants split at width/2 and height/2. Small j is the top of the image, so blue is
     * top-left, red bottom-left, green top-right and yellow bottom-right.
     */
    private void setSquares() {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (i < width / 2) {
                    if (j < height / 2) {
                        pixels[i][j] = Color.BLUE.getRGB();
                    } else {
                        pixels[i][j] = Color.RED.getRGB();
                    }
                } else {
                    if (j < height / 2) {
                        pixels[i][j] = Color.GREEN.getRGB();
                    } else {
                        pixels[i][j] = Color.YELLOW.getRGB();
                    }
                }
            }
        }
    }

    /**
     * Returns the live array, not a copy. CastVoxelRays replaces the field, so a reference taken
     * before that call keeps the old array.
     */
    public int[][] getPixels() {
        return pixels;
    }

}
