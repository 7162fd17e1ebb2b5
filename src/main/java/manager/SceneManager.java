/*
 * Holds the primitives, lights and camera the renderer draws. The constructor fills the lists with
 * a fixed demo scene of spheres, a cylinder, loose triangles and triangle walls. Other managers
 * reach the live lists through the getters, so changes made through add and delete are seen by
 * them directly. ResetScene swaps in new empty lists, so anyone still holding the old lists keeps
 * the old contents.
 */
package manager;

import java.awt.Color;
import java.util.ArrayList;

import primitive.CameraRT;
import primitive.Cylinder;
import primitive.Light;
import primitive.Material;
import primitive.Primitive;
import primitive.Sphere;
import primitive.Triangle;

import utils.Vector3D;

public class SceneManager {
  private ArrayList<Primitive> primitives;
  private ArrayList<Light> lights;
  private CameraRT camera;

  /**
   * The lists must exist before createScene adds to them; the camera stays null until setCamera is
   * called.
   */
  public SceneManager() {
    primitives = new ArrayList<>();
    lights = new ArrayList<>();
    createScene();
  }

  public void ResetScene() {
    this.primitives = new ArrayList<>();
    this.lights = new ArrayList<>();
  }

  public void addPrimitive(Primitive primitive) {
    primitives.add(primitive);
  }

  public void deletePrimitive(Primitive primitive) {
    primitives.remove(primitive);
  }

  /**
   * The grid copies primitives into its cells when it is built, so primitives added or removed
   * later show up in the grid only after it is created again.
   */
  public ArrayList<Primitive> getPrimitives() {
    return primitives;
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

  public CameraRT getCamera() {
    return this.camera;
  }

  public void setCamera(CameraRT camera) {
    this.camera = camera;
  }

  private void createScene() {
    Vector3D ambient = new Vector3D(1.0, 1.0, 1.0);
    Vector3D diffuse = new Vector3D(1.0, 1.0, 1.0);
    // Specular is on the 0–255 channel scale while ambient and diffuse are 1.0, so in the Phong
    // sum a full highlight reaches 255 but diffuse adds at most 1 per channel.
    Vector3D specular = new Vector3D(255.0, 255.0, 255.0);
    addPrimitive(new Sphere(new Vector3D(0.0, -3.0, 10.0), 1.0, new Material(Color.YELLOW.getRGB(), ambient, diffuse, specular)));

    // The cylinder runs from (0,-3,10) to (0,3,10) with radius 1, the same centres and radius as
    // the two yellow spheres, so each sphere sits on one of its ends.
    addPrimitive(new Cylinder(new Vector3D(0.0, -3.0, 10.0), new Vector3D(0.0, 3.0, 10.0), 1.0,new Material(Color.RED.getRGB(), ambient, diffuse, specular)));

    addPrimitive(new Sphere(new Vector3D(0.0, 3.0,10.0), 1.0, new Material(Color.YELLOW.getRGB(), ambient, diffuse, specular)));

    addPrimitive(new Sphere(new Vector3D(-9.0,9.0, 0.0), 1.0, new Material(Color.RED.getRGB(), ambient, diffuse, specular)));

    addPrimitive(new Sphere(new Vector3D(-9.0,5.0, 0.0), 2.0, new Material(Color.GREEN.getRGB(), ambient, diffuse, specular)));

    addPrimitive(new Sphere(new Vector3D(-9.0,0.0, 0.0), 3.0, new Material(Color.BLUE.getRGB(), ambient, diffuse, specular)));

    addPrimitive(new Sphere(new Vector3D(-9.0,-5.0, 0.0), 4.0, new Material(Color.WHITE.getRGB(), ambient, diffuse, specular)));

    // triangle1 is built here but added only after the walls, which makes it the last primitive in
    // the list.
    Triangle triangle1 = new Triangle(new Vector3D(0.0, 0.0, 0.0),
        new Vector3D(7.0, 0.0, 0.0),
        new Vector3D(5.0, 10.0,-2.0), new Material(Color.BLUE.getRGB(), ambient, diffuse, specular));

    Triangle triangle2 = new Triangle(new Vector3D(2.0, -6.0, 6.0),
        new Vector3D(6.0, -6.0,8.0),
        new Vector3D(6.0,5.0, 3.0), new Material(Color.YELLOW.getRGB(), ambient, diffuse, specular));

    addPrimitive(triangle2);

    Triangle triangle3 = new Triangle(new Vector3D(6.0, -6.0, 8.0),
        new Vector3D(10.0, -6.0,4.0),
        new Vector3D(6.0,5.0, 3.0), new Material(Color.GREEN.getRGB(), ambient, diffuse, specular));
    addPrimitive(triangle3);

    // Corner points of the enclosing walls: A and B lie on the floor plane y=-15 at z=20, C and D
    // lie at x=0, z=-40, and E and F are the top corners at y=30.
    Vector3D A = new Vector3D(-40.0, -15.0, 20.0);
    Vector3D B = new Vector3D(40.0, -15.0, 20.0);
    Vector3D C = new Vector3D(0.0, -15.0, -40.0);
    Vector3D D = new Vector3D(0.0, 30.0, -40.0);

    Vector3D E = new Vector3D(-40.0, 30.0, 20.0);
    Vector3D F = new Vector3D(40.0, 30.0, 20.0);

    // Unit offsets that shift a wall's corners by one unit along an axis.
    Vector3D cx = new Vector3D(1.0, 0.0, 0.0);
    Vector3D cy = new Vector3D(0.0, 1.0, 0.0);
    Vector3D cz = new Vector3D(0.0, 0.0, 1.0);

    // The floor triangle is lifted one unit, to y=-14.
    Triangle firstCell = new Triangle(A.plusVector(cy), B.plusVector(cy), C.plusVector(cy), new Material(Color.WHITE.getRGB(), ambient, diffuse, specular));
    addPrimitive(firstCell);

    Triangle secondCell = new Triangle(A, C.plusVector(cx), D.plusVector(cx), new Material(Color.WHITE.getRGB(), ambient, diffuse, specular));
    addPrimitive(secondCell);

    Triangle thirdCell = new Triangle(C, B, D, new Material(Color.WHITE.getRGB(), ambient, diffuse, specular));
    addPrimitive(thirdCell);


    Triangle fourthCell = new Triangle(D.plusVector(cx), E, A, new Material(Color.WHITE.getRGB(), ambient, diffuse, specular));
    addPrimitive(fourthCell);

    Triangle fifthCell = new Triangle(D, B, F, new Material(Color.WHITE.getRGB(), ambient, diffuse, specular));
    addPrimitive(fifthCell);

    addPrimitive(triangle1);

    // With this demo scene the count printed is 15: seven spheres and cylinder, two loose
    // triangles, five walls and triangle1.
    System.out.println("The number of primitives: " + primitives.size());
  }
}
