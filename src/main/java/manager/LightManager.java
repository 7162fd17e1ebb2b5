/*
 * Works out the colour and the shadow factor at the point where a ray hit something.
 * calculateShadow sends a ray from the hit point towards each light, either through the grid walk
 * or by testing every primitive. It returns the settings' shadow value as soon as any light is
 * blocked, and 1 otherwise. calculatePhong adds up an ambient, diffuse and specular term for each
 * light and scales the diffuse and specular parts by that factor. Both methods need a ray or
 * intersection whose hit is already set, and both read the light list taken from the scene when
 * the manager is built.
 */
package manager;

import java.awt.Color;
import java.util.ArrayList;

import primitive.Light;
import primitive.Primitive;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.RayTracer;

import utils.Vector3D;

public class LightManager {
    /**
     * This is the same list object the scene held at construction, so addLight and deleteLight
     * also change the scene's lights; if the scene later swaps in a new list, this field keeps the
     * old one.
     */
    private ArrayList<Light> lights;
    private Primitive lastShadowPrimitive = null;

    public LightManager() {
        lights = RayTracer.scene.getLights();
    }

    public Color calculatePhong(Ray ray, double shadow) {
        Vector3D materialAmbient = ray.getIntersection().getPrimitive().getMaterial().getDiffuse();
        Vector3D materialDiffuse = ray.getIntersection().getPrimitive().getMaterial().getDiffuse();
        Vector3D materialSpecular = ray.getIntersection().getPrimitive().getMaterial().getSpecular();

        // Every light is treated as white, and the ambient level is a fixed 0.1 per channel
        // whatever lights exist.
        Vector3D lightColor = new Vector3D(1,1,1);
        Vector3D ambientLightColor = new Vector3D(0.1, 0.1, 0.1);
        // finalColor gathers light from every light source; each light's terms are added onto the
        // channels so far.
        Color finalColor = new Color(0);

        //For each light source
        for (Light light : this.lights) {
            Vector3D vectorToLight = light.getPosition().minusVector(ray.getIntersection().getPoint());
            vectorToLight.normalize();
            Vector3D reflectLightVector = vectorToLight.reflectVector(ray.getIntersection().getNormal());
            reflectLightVector.normalize();

            Vector3D ambient = new Vector3D(0,0,0);
            ambient.setX(materialAmbient.getX()*ambientLightColor.getX());
            ambient.setY(materialAmbient.getY()*ambientLightColor.getY());
            ambient.setZ(materialAmbient.getZ()*ambientLightColor.getZ());

            Vector3D diffuse = new Vector3D(0,0,0);
            // The cosine between the surface normal and the direction to the light, floored at 0,
            // so a light behind the surface adds no diffuse term.
            double diffCoef = vectorToLight.dot(ray.getIntersection().getNormal());
            if (diffCoef < 0) {
                diffCoef = 0;
            }
            diffuse.setX(materialDiffuse.getX() * lightColor.getX() * diffCoef);
            diffuse.setY(materialDiffuse.getY() * lightColor.getY() * diffCoef);
            diffuse.setZ(materialDiffuse.getZ() * lightColor.getZ() * diffCoef);

            Vector3D specular = new Vector3D(0,0,0);
            double specDot = reflectLightVector.dot(ray.getDirection());
            if (specDot < 0) {
                specDot = 0;
            }
            // Raising to the power 50 keeps the highlight tight: a dot of 0.9 gives about 0.005,
            // so only near-perfect alignment adds visible specular.
            double specCoef = Math.pow(specDot, 50);
            specular.setX(materialSpecular.getX() * lightColor.getX() * specCoef);
            specular.setY(materialSpecular.getY() * lightColor.getY() * specCoef);
            specular.setZ(materialSpecular.getZ() * lightColor.getZ() * specCoef);
            // Only diffuse and specular are scaled by the shadow factor, so a shadowed point still
            // keeps its ambient term.
            Vector3D color = ambient.plusVector(diffuse.plusVector(specular).multiplyBy(shadow));
            // The int cast drops fractions from each light's share and the min caps the sum at
            // 255; a specular material of 255 at full alignment alone fills the channel.
            int r = Math.min(255, (int)(finalColor.getRed() + color.getX()));
            int g = Math.min(255, (int)(finalColor.getGreen() + color.getY()));
            int b = Math.min(255, (int)(finalColor.getBlue() + color.getZ()));

            finalColor = new Color(r, g, b);
        }

        return finalColor;
    }

    /**
     * The result is either 1 or the configured shadow value, so two blocked lights darken the
     * point no more than one.
     */
    public double calculateShadow(Intersection intersection) {
        double shadow = 1;

        //for each light source
        for (Light light : this.lights) {
            Vector3D vectorToLight = light.getPosition().minusVector(intersection.getPoint());
            double lightDistance = vectorToLight.magnitude();
            vectorToLight.normalize();
            // The origin is pushed 0.00002 along the light direction so the shadow ray does not
            // hit the surface it starts on.
            Ray shadowRay = new Ray(intersection.getPoint().plusVector(vectorToLight.multiplyBy(0.00002)), vectorToLight);
            Intersection shadowIntersection = null;

            if (RayTracer.settings.getBvhType() == SettingManager.BVHType.GRID) {
                // Only a hit before the light counts as a shadow.
                RayTracer.gridManager.traverseGrid(shadowRay);
                // traverseGrid leaves the nearest hit it found on shadowRay, which is why the
                // ray's own intersection is read here rather than the return value.
                if (shadowRay.getIntersection() != null && shadowRay.getIntersection().getDistance() < lightDistance) {
                    return RayTracer.settings.getShadow();
                }
            } else {
                ArrayList<Primitive> primitives = RayTracer.scene.getPrimitives();
                // Without the grid every primitive is tested in turn, skipping the one that was
                // hit. The first occluder nearer than the light ends the search, even if it is not
                // the closest one.
                for (Primitive sp : primitives) {
                    if (!sp.equals(intersection.getPrimitive())) {
                        shadowIntersection = sp.findIntersection(shadowRay);
                    }

                    if (shadowIntersection != null && shadowIntersection.getDistance() < lightDistance) {
                        // The blocking primitive is kept in a field, so it stays available after
                        // the method returns.
                        lastShadowPrimitive = sp;
                        return RayTracer.settings.getShadow();
                    }
                }
            }
        }
        return shadow;
    }

    public void addLight(Light light) {
        lights.add(light);
    }

    public void deleteLight(Light light) {
        lights.remove(light);
    }

    public ArrayList<Light> getLights() {
        return lights;
    }

    public void setLights(ArrayList<Light> lights) {
        this.lights = lights;
    }
}
