package primitive;

import java.util.Objects;

import raytracer.Intersection;
import raytracer.Ray;

import utils.Vector3D;

/**
 * Class that models a triangle.
 */
public class Triangle implements Primitive {

    /**
     * Vértice A do triângulo.
     */
    private Vector3D vrcholA;

    /**
     * Vértice B do triângulo.
     */
    private Vector3D vrcholB;

    /**
     * Vértice C do triângulo.
     */
    private Vector3D vrcholC;

    /**
     * Normal A.
     */
    private Vector3D normalA;

    /**
     * Normal B.
     */
    private Vector3D normalB;

    /**
     * Normal C.
     */
    private Vector3D normalC;

    /**
     * Aresta mínima.
     */
    private Vector3D minVector;

    /**
     * Aresta máxima.
     */
    private Vector3D maxVector;

    /**
     * Contém o valor da normal.
     */
    private Vector3D normal;

    /**
     * Material.
     */
    private Material material;

    /**
     * Contém uma instância de ray.
     */
    private Ray ray;

    /**
     * Beta value.
     */
    private double beta;

    /**
     * Gama Value.
     */
    private double gama;

    //  Valores pré-calculados
    private double a, b, c, d, e, f;

    /**
     * Vertices are stored without copying. Edge terms, box and normals are computed once here, so
     * the vertex setters do not update them.
     */
    public Triangle(Vector3D vrcholA, Vector3D vrcholB, Vector3D vrcholC, Material material) {
        this.vrcholA = vrcholA;
        this.vrcholB = vrcholB;
        this.vrcholC = vrcholC;
        this.material = material;

        //  pré-cálculo das diferenças entre vértices usadas na regra de Cramer
        a = vrcholA.getX() - vrcholB.getX();

        b = vrcholA.getY() - vrcholB.getY();
        c = vrcholA.getZ() - vrcholB.getZ();
        d = vrcholA.getX() - vrcholC.getX();
        e = vrcholA.getY() - vrcholC.getY();
        f = vrcholA.getZ() - vrcholC.getZ();

        minVector = new Vector3D();
        maxVector = new Vector3D();
        // Arestas do bounding box.
        minVector.setX(Math.min(Math.min(vrcholA.getX(), vrcholB.getX()), vrcholC.getX()));
        minVector.setY(Math.min(Math.min(vrcholA.getY(), vrcholB.getY()), vrcholC.getY()));
        minVector.setZ(Math.min(Math.min(vrcholA.getZ(), vrcholB.getZ()), vrcholC.getZ()));
        maxVector.setX(Math.max(Math.max(vrcholA.getX(), vrcholB.getX()), vrcholC.getX()));
        maxVector.setY(Math.max(Math.max(vrcholA.getY(), vrcholB.getY()), vrcholC.getY()));
        maxVector.setZ(Math.max(Math.max(vrcholA.getZ(), vrcholB.getZ()), vrcholC.getZ()));

        // All three vertex normals are the same face normal, so the interpolation in
        // calculateNormal yields flat shading unless the normal setters are used.
        normalA = preCalculateNormal();
        normalB = preCalculateNormal();
        normalC = preCalculateNormal();
    }

    @Override
    public Intersection findIntersection(final Ray ray) {
        //  Interseção raio/triângulo por coordenadas baricêntricas (regra de Cramer).
        double delta_x = ray.getDirection().getX();
        double delta_y = ray.getDirection().getY();
        double delta_z = ray.getDirection().getZ();

        double j, k, l, m1, m2, m3, h1, h2, h3, M, t;

        // j, k, l are A minus the ray origin, the right-hand side of the system.
        j = vrcholA.getX() - ray.getOrigin().getX();
        k = vrcholA.getY() - ray.getOrigin().getY();
        l = vrcholA.getZ() - ray.getOrigin().getZ();

        m1 = e * delta_z - delta_y * f;
        m2 = delta_x * f - d * delta_z;
        m3 = d * delta_y - e * delta_x;

        h1 = a * k - j * b;
        h2 = j * c - a * l;
        h3 = b * l - k * c;

        // M is the system determinant. A ray parallel to the triangle gives M = 0, and the
        // divisions then produce infinity or NaN. NaN fails every comparison below and is
        // rejected by the t check.
        M = a * m1 + b * m2 + c * m3;
        // beta and gama are stored in fields on purpose. calculateNormal reads them, so it must
        // follow this primitive's own findIntersection with no other call in between.
        beta = (j * m1 + k * m2 + l * m3) / M;

        if (beta < 0) {		//  não interseciona dentro do triângulo
            return null;
        }

        gama = (delta_z * h1 + delta_y * h2 + delta_x * h3) / M;

        if (gama < 0) { 	//  não interseciona dentro do triângulo
            return null;
        }

        // The small margin above 1 keeps hits on edge BC from being lost to rounding.
        if (beta + gama > 1.00000000000001) {	//  não interseciona dentro do triângulo
            return null;
        }

        // t is the distance along the ray in units of the direction's length.
        t = -(f * h1 + e * h2 + d * h3) / M;

        if (!(t > 0)) {
            return null;
        } else {
            return new Intersection(t, this);
        }
    }

    private Vector3D preCalculateNormal() {
        // The winding A→B→C decides the normal's side by the right-hand rule. Collinear vertices
        // give a zero cross product.
        Vector3D norm = vrcholB.minusVector(vrcholA).cross(vrcholC.minusVector(vrcholA));
        norm.normalize();
        return norm;
    }

    @Override
    public Vector3D calculateNormal(final Vector3D point) {
        // Interpolação das normais dos vértices com as coordenadas baricêntricas da última interseção.
        normal = normalA.multiplyBy(1 - beta - gama).plusVector(normalB.multiplyBy(beta)).plusVector(normalC.multiplyBy(gama));
        return normal;
    }

    @Override
    public Ray getRay() {
        return ray;
    }

    @Override
    public void setRay(Ray aRay) {
        ray = aRay;
    }

    @Override
    public Vector3D getLocation() {
        // The location is the centroid, e.g. vertices at x=0, 3 and 6 give x=3.
        return new Vector3D((vrcholA.getX() + vrcholB.getX() + vrcholC.getX()) / 3.0,
                (vrcholA.getY() + vrcholB.getY() + vrcholC.getY()) / 3.0,
                (vrcholA.getZ() + vrcholB.getZ() + vrcholC.getZ()) / 3.0);
    }

    /**
     * @return the vrcholA
     */
    public Vector3D getVrcholA() {
        return vrcholA;
    }

    /**
     * @param vrcholA the vrcholA to set
     */
    public void setVrcholA(Vector3D vrcholA) {
        this.vrcholA = vrcholA;
    }

    /**
     * @return the vrcholB
     */
    public Vector3D getVrcholB() {
        return vrcholB;
    }

    /**
     * @param vrcholB the vrcholB to set
     */
    public void setVrcholB(Vector3D vrcholB) {
        this.vrcholB = vrcholB;
    }

    /**
     * @return the vrcholC
     */
    public Vector3D getVrcholC() {
        return vrcholC;
    }

    /**
     * @param vrcholC the vrcholC to set
     */
    public void setVrcholC(Vector3D vrcholC) {
        this.vrcholC = vrcholC;
    }

    /**
     * @return the minVector
     */
    @Override
    public Vector3D getMinVector() {
        return minVector;
    }

    /**
     * @param minVector the minVector to set
     */
    public void setMinVector(Vector3D minVector) {
        this.minVector = minVector;
    }

    /**
     * @return the maxVector
     */
    @Override
    public Vector3D getMaxVector() {
        return maxVector;
    }

    /**
     * @param maxVector the maxVector to set
     */
    public void setMaxVector(Vector3D maxVector) {
        this.maxVector = maxVector;
    }

    /**
     * @return the normalA
     */
    public Vector3D getNormalA() {
        return normalA;
    }

    /**
     * @param normalA the normalA to set
     */
    public void setNormalA(Vector3D normalA) {
        this.normalA = normalA;
    }

    /**
     * @return the normalB
     */
    public Vector3D getNormalB() {
        return normalB;
    }

    /**
     * @param normalB the normalB to set
     */
    public void setNormalB(Vector3D normalB) {
        this.normalB = normalB;
    }

    /**
     * @return the normalC
     */
    public Vector3D getNormalC() {
        return normalC;
    }

    /**
     * @param normalC the normalC to set
     */
    public void setNormalC(Vector3D normalC) {
        this.normalC = normalC;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    /**
     * @return the normal
     */
    public Vector3D getNormal() {
        return normal;
    }

    /**
     * @param normal the normal to set
     */
    public void setNormal(Vector3D normal) {
        this.normal = normal;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.vrcholA);
        hash = 53 * hash + Objects.hashCode(this.vrcholB);
        hash = 53 * hash + Objects.hashCode(this.vrcholC);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Triangle other = (Triangle) obj;
        if (!Objects.equals(this.vrcholA, other.vrcholA)) {
            return false;
        }
        if (!Objects.equals(this.vrcholB, other.vrcholB)) {
            return false;
        }
        if (!Objects.equals(this.vrcholC, other.vrcholC)) {
            return false;
        }
        return true;
    }
}
