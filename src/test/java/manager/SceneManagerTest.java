/*
 * Checks SceneManager's list handling and LightManager's Phong colour and shadow factor on small
 * scenes placed in RayTracer's static state, which restore puts back after each test.
 */
package manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import primitive.AaBox;
import primitive.Light;
import primitive.Primitive;
import primitive.Sphere;

import raytracer.Ray;
import raytracer.RayTracer;
import raytracer.Render;

import utils.Vector3D;

class SceneManagerTest {

    @AfterEach
    void restore() {
        Render.restore();
    }

    @Test
    void addDeleteAndReset() {
        // One-element array, so the lambda can hand out the SceneManager it builds while its
        // printed output is captured.
        SceneManager[] built = new SceneManager[1];
        assertTrue(Render.printed(() -> built[0] = new SceneManager()).contains("The number of primitives: 15"));
        SceneManager scene = built[0];
        ArrayList<Primitive> builtIn = scene.getPrimitives();
        assertEquals(15, builtIn.size());

        scene.addPrimitive(new Sphere(new Vector3D(1, 2, 3), 1, null));
        scene.deletePrimitive(new Sphere(new Vector3D(-9, 9, 0), 1, null));
        // The count is still 15 after one add and one delete, and builtIn sees the added sphere,
        // so getPrimitives gives the live list; the deleted sphere is matched by equal value, not
        // by identity.
        assertEquals(15, builtIn.size());
        assertTrue(builtIn.contains(new Sphere(new Vector3D(1, 2, 3), 1, null)));
        Light light = new Light(new Vector3D(0, 0, 0), 0);
        scene.addLight(light);
        assertEquals(1, scene.getLights().size());
        scene.deleteLight(light);
        assertEquals(0, scene.getLights().size());

        scene.addLight(light);
        scene.ResetScene();
        assertTrue(scene.getPrimitives().isEmpty());
        assertTrue(scene.getLights().isEmpty());
        // ResetScene puts new empty lists in place instead of clearing the old ones.
        assertEquals(15, builtIn.size(), "the old list is left as it was");
    }

    /**
     * A ray along -z hits a sphere at (0,0,1) with the light straight above: full diffuse and
     * specular, ambient is a tenth of the colour; a blocker between halves diffuse and specular,
     * one beyond the light does not, also when the shadow ray walks the grid.
     */
    @Test
    void phongColourAndShadowFactor() {
        Sphere sphere = new Sphere(new Vector3D(0, 0, 0), 1, Render.material(new Color(100, 50, 0).getRGB(), 100));
        Sphere blocker = new Sphere(new Vector3D(0, 0, 5), 1, Render.material(0, 0));
        RayTracer.scene.addLight(new Light(new Vector3D(0, 0, 10), Color.WHITE.getRGB()));
        LightManager lights = new LightManager();
        Ray ray = new Ray(new Vector3D(0, 0, 5.5), new Vector3D(0, 0, -1));
        ray.setIntersection(sphere.findIntersection(ray));
        // Point and normal are set by hand to (0, 0, 1), so the colours do not depend on the
        // computed hit.
        ray.getIntersection().setPoint(new Vector3D(0, 0, 1));
        ray.getIntersection().setNormal(sphere.calculateNormal(new Vector3D(0, 0, 1)));

        // Ambient (10, 5, 0) is not scaled, while diffuse and specular add (200, 150, 100) times
        // the second argument: 1 gives (210, 155, 100) and 0.5 gives (110, 80, 50).
        assertEquals(new Color(210, 155, 100), lights.calculatePhong(ray, 1));
        assertEquals(new Color(110, 80, 50), lights.calculatePhong(ray, 0.5));

        Render.scene(sphere);
        assertEquals(1, lights.calculateShadow(ray.getIntersection()), "only the shaded sphere itself");
        Render.scene(sphere, blocker);
        // The blocker at z = 5 lies between the hit at z = 1 and the light at z = 10.
        assertEquals(0.5, lights.calculateShadow(ray.getIntersection()));
        Sphere beyond = new Sphere(new Vector3D(0, 0, 15), 1, Render.material(0, 0));
        Render.scene(sphere, beyond);
        assertEquals(1, lights.calculateShadow(ray.getIntersection()));

        RayTracer.settings.setBvhType(SettingManager.BVHType.GRID);
        // This box and cell size give two cells on each axis; the grid is built again after each
        // scene change, so it holds the current spheres.
        RayTracer.gridManager.CreateGrid(new AaBox(new Vector3D(-2, -2, -2), new Vector3D(2, 2, 20)), new Vector3D(2, 2, 11));
        assertEquals(1, lights.calculateShadow(ray.getIntersection()));
        Render.scene(sphere, blocker);
        RayTracer.gridManager.CreateGrid(new AaBox(new Vector3D(-2, -2, -2), new Vector3D(2, 2, 20)), new Vector3D(2, 2, 11));
        assertEquals(0.5, lights.calculateShadow(ray.getIntersection()));
    }
}
