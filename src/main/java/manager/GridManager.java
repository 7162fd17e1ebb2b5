package manager;

import java.util.ArrayList;

import primitive.AaBox;
import primitive.GridCell;
import primitive.Primitive;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.RayTracer;

import utils.Vector3D;

public class GridManager {

  private AaBox gridBoundingBox;
  private Vector3D gridSize;
  private Vector3D minCorner;
  private Vector3D maxCorner;
  private Vector3D cellSize;

  private GridCell[][][] cells;

  public GridManager() {

  }

  /**
   * Sizes a uniform grid from primitive density: cell edge s is the cube root of box volume per
   * primitive, and each axis gets floor(size * 10 / s) + 1 cells. Example: a 10x10x10 box with
   * 1000 primitives gives s = 1, res = 100 per axis, so 101 cells each way. With no primitives n
   * is zero, s becomes infinite and every axis gets one cell.
   */
  public void CreateGrid(AaBox bb) {
    this.gridBoundingBox = bb;
    this.minCorner = bb.getMinCorner();
    this.maxCorner = bb.getMaxCorner();

    double n = RayTracer.scene.getPrimitives().size();
    Vector3D bbSize = bb.getMaxCorner().minusVector(bb.getMinCorner());
    double s = Math.pow(
        (bbSize.getX() * bbSize.getY() * bbSize.getZ()) / (n),
        1.0f / 3.0f
    );

    // Multiplier on the density-based resolution; raising it grows cell count with the cube of the
    // factor.
    double m = 10.0;

    Vector3D res = bbSize.multiplyBy(m).divideBy(s);

    this.gridSize = new Vector3D();
    // The +1 keeps at least one cell per axis even when the box is flat along that axis.
    this.gridSize.setX(Math.floor(res.getX()) + 1);
    this.gridSize.setY(Math.floor(res.getY()) + 1);
    this.gridSize.setZ(Math.floor(res.getZ()) + 1);


    this.cellSize = bbSize.divideBy(this.gridSize);

    System.out.println();
    System.out.println("CREATING ADAPTIVE GRID...");
    System.out.println("primitives: " + n);
    System.out.println("bb size: " + bbSize);
    System.out.println("s: " + s);
    System.out.println("resolution: " + res);
    System.out.println("Grid size: " + this.gridSize);
    System.out.println("Cell size: " + this.cellSize);

    this.initGrid();
    this.fillGrid();
  }

  /**
   * Builds a grid with a caller-chosen cell count per axis; resolution components are truncated to
   * int, so they must be at least 1.
   */
  public void CreateGrid(AaBox boundingBox, Vector3D resolution) {
    this.gridBoundingBox = boundingBox;
    this.minCorner = boundingBox.getMinCorner();
    this.maxCorner = boundingBox.getMaxCorner();
    this.gridSize = resolution;
    this.cellSize = boundingBox.getMaxCorner()
            .minusVector(boundingBox.getMinCorner()).divideBy(resolution);
    // This allocation is replaced by initGrid below, which also fills every slot.
    this.cells = new GridCell[(int) this.gridSize.getX()][(int) this.gridSize.getY()][(int) this.gridSize.getZ()];

    System.out.println();
    System.out.println("Grid Creation..");
    System.out.println("Bounding Box: " + this.gridBoundingBox);
    System.out.println("MinCorner: " + this.minCorner);
    System.out.println("MaxCorner: " + this.maxCorner);
    System.out.println("Grid Size: " + this.gridSize);
    System.out.println("Cell Size: " + this.cellSize);

    this.initGrid();
    this.fillGrid();
  }

  /**
   * Every slot gets an empty cell so fillGrid and traversal can index without null checks.
   */
  private void initGrid() {
    this.cells = new GridCell[(int) this.gridSize.getX()][(int) this.gridSize.getY()][(int) this.gridSize.getZ()];

    for (int x = 0; x < (int) this.gridSize.getX(); x++) {
      for (int y = 0; y < (int) this.gridSize.getY(); y++) {
        for (int z = 0; z < (int) this.gridSize.getZ(); z++) {
          cells[x][y][z] = new GridCell();
        }
      }
    }
  }

  /**
   * Registers each primitive in every cell its padded bounding box overlaps; a primitive may
   * appear in many cells.
   */
  private void fillGrid() {
    ArrayList<Primitive> primitives = RayTracer.scene.getPrimitives();

    int count = 0;
    // Pads bounds so primitives lying exactly on a cell face also land in the neighbouring cell;
    // the x padding is ten times the others.
    Vector3D eps = new Vector3D(0.1, 0.01, 0.01);
    for (Primitive p : primitives) {
      count++;

      Vector3D minBB = p.getMinVector().minusVector(eps);
      Vector3D maxBB = p.getMaxVector().plusVector(eps);

      // Place in new coordinates
      Vector3D relativeMinBB = minBB.minusVector(this.minCorner).divideBy(cellSize);
      Vector3D relativeMaxBB = maxBB.minusVector(this.minCorner).divideBy(cellSize);

      // Round new coordinates
      int minX = (int) Math.floor(relativeMinBB.getX());
      int minY = (int) Math.floor(relativeMinBB.getY());
      int minZ = (int) Math.floor(relativeMinBB.getZ());

      int maxX = (int) Math.floor(relativeMaxBB.getX());
      int maxY = (int) Math.floor(relativeMaxBB.getY());
      int maxZ = (int) Math.floor(relativeMaxBB.getZ());

      int k = 0;
      // Loop inclusive
      for (int x = minX; x <= maxX; x++) {
        for (int y = minY; y <= maxY; y++) {
          for (int z = minZ; z <= maxZ; z++) {
            int i = x;
            int j = y;
            k = z;

            if (x >= this.gridSize.getX()) {
              i = (int) this.gridSize.getX() - 1;
            }
            if (y >= this.gridSize.getY()) {
              j = (int) this.gridSize.getY() - 1;
            }
            if (z >= this.gridSize.getZ()) {
              k = (int) this.gridSize.getZ() - 1;
            }

            if (x < 0) i = 0;
            if (y < 0) j = 0;
            if (z < 0) k = 0;

            cells[i][j][k].addPrimitive(p);


          }
        }
      }
    }
  }


  /**
   * Walks cells along the ray in order of crossing distance, testing each cell's primitives; the
   * nearest hit is left on the ray. The return value is always 0.
   */
  public int traverseGrid(Ray ray) {
    int data = 0;
    int cellsTravelled = 0;

    Intersection intersection = this.gridBoundingBox.findIntersection(ray);

    if (intersection == null) {
      // Clearing the intersection marks a miss for callers that read it from the ray.
      ray.setIntersection(null);
      return 0;
    } else {
      // Cleared so findIntersection starts with no previous closest hit.
      ray.setIntersection(null);

      Vector3D pMin = ray.getOrigin().minusVector(this.minCorner);
      Vector3D maxP = this.maxCorner.minusVector(ray.getOrigin());

      // point to start from: the origin if it lies inside the box, otherwise the entry point
      Vector3D point;
      if (pMin.getX() >= 0 && maxP.getX() >= 0 &&
          pMin.getY() >= 0 && maxP.getY() >= 0 &&
          pMin.getZ() >= 0 && maxP.getZ() >= 0) {
        point = ray.getOrigin();
      } else {
        // Entry point on the box surface; the walk distances below are measured from here, so
        // intersection.getDistance() is added back when comparing hits.
        point = ray.getOrigin().plusVector(ray.getDirection().multiplyBy(intersection.getDistance()));
      }

      // find first cell grid coordinate

      // Transfer to local grid coordinate (move the space to the corner)
      Vector3D oGrid = point.minusVector(this.minCorner);

      // Transfer to local cell coordinates
      Vector3D oCell = oGrid.divideBy(this.cellSize);


      Vector3D deltaT = new Vector3D(); // vector of change in t for moving between cells along a ray.
      Vector3D t = new Vector3D(); // vector of value of t when the ray crosses next grid boundary.
      double distance = 0;
      int[] cellIndex = new int[3]; // index of the cell where a ray originates

      cellIndex[0] = (int) Math.floor(oCell.getX());
      cellIndex[1] = (int) Math.floor(oCell.getY());
      cellIndex[2] = (int) Math.floor(oCell.getZ());


      // Floating error, or an entry face lying on a cell boundary, can put the start index one
      // cell outside; these clamps pull it back in before the boundary distances are taken from it.
      if (cellIndex[0] == -1) cellIndex[0] = 0;
      if (cellIndex[1] == -1) cellIndex[1] = 0;
      if (cellIndex[2] == -1) cellIndex[2] = 0;
      // falls into an outer grid boundary
      if (cellIndex[0] == (int) this.gridSize.getX()) cellIndex[0] = (int) this.gridSize.getX() - 1;
      if (cellIndex[1] == (int) this.gridSize.getY()) cellIndex[1] = (int) this.gridSize.getY() - 1;
      if (cellIndex[2] == (int) this.gridSize.getZ()) cellIndex[2] = (int) this.gridSize.getZ() - 1;

      // find the intersecting t values for a ray
      if (ray.getDirection().getX() < 0) {
        deltaT.setX(-this.cellSize.getX() / ray.getDirection().getX());
        t.setX((cellIndex[0] * this.cellSize.getX() - oGrid.getX()) / ray.getDirection().getX());
      } else {
        deltaT.setX(this.cellSize.getX() / ray.getDirection().getX());
        t.setX(((cellIndex[0] + 1) * this.cellSize.getX() - oGrid.getX()) / ray.getDirection().getX());
      }

      if (ray.getDirection().getY() < 0) {
        deltaT.setY(-this.cellSize.getY() / ray.getDirection().getY());
        t.setY((cellIndex[1] * this.cellSize.getY() - oGrid.getY()) / ray.getDirection().getY());
      } else {
        deltaT.setY(this.cellSize.getY() / ray.getDirection().getY());
        t.setY(((cellIndex[1] + 1) * this.cellSize.getY() - oGrid.getY()) / ray.getDirection().getY());
      }

      if (ray.getDirection().getZ() < 0) {
        deltaT.setZ(-this.cellSize.getZ() / ray.getDirection().getZ());
        t.setZ((cellIndex[2] * this.cellSize.getZ() - oGrid.getZ()) / ray.getDirection().getZ());
      } else {
        deltaT.setZ(this.cellSize.getZ() / ray.getDirection().getZ());
        t.setZ(((cellIndex[2] + 1) * this.cellSize.getZ() - oGrid.getZ()) / ray.getDirection().getZ());
      }

      Intersection i = null;

      // Walking through the grid
      while (true) {
        cellsTravelled++;

        i = this.findIntersection(ray, cells[cellIndex[0]][cellIndex[1]][cellIndex[2]].getPrimitives());

        // Step across whichever face is nearest; ties between x and y go to y or z.
        if (t.getX() < t.getY()) {
          if (t.getX() < t.getZ()) {
            // X plane
            distance = t.getX();
            t.setX(t.getX() + deltaT.getX());

            if (ray.getDirection().getX() < 0) {
              if (cellIndex[0] != 0) cellIndex[0] = cellIndex[0] - 1; // go left
              else
                return 0; // we are outside of the grid
            } else {
              if (cellIndex[0] != this.gridSize.getX() - 1) cellIndex[0] = cellIndex[0] + 1; // go right
              else
                return 0; // we are outside of the grid
            }

          } else {
            // Z plane
            distance = t.getZ();
            t.setZ(t.getZ() + deltaT.getZ());

            if (ray.getDirection().getZ() < 0) {
              if (cellIndex[2] != 0) cellIndex[2] = cellIndex[2] - 1; // go left
              else
                return 0; // we are outside of the grid
            } else {
              if (cellIndex[2] != this.gridSize.getZ() - 1) cellIndex[2] = cellIndex[2] + 1; // go right
              else
                return 0; // we are outside of the grid
            }
          }
        } else {
          if (t.getY() < t.getZ()) {
            // Y plane
            distance = t.getY();
            t.setY(t.getY() + deltaT.getY());

            if (ray.getDirection().getY() < 0) {
              if (cellIndex[1] != 0) cellIndex[1] = cellIndex[1] - 1; // go left
              else
                return 0; // we are outside of the grid
            } else {
              if (cellIndex[1] != this.gridSize.getY() - 1) cellIndex[1] = cellIndex[1] + 1; // go right
              else
                return 0; // we are outside of the grid
            }

          } else {
            // Z plane
            distance = t.getZ();
            t.setZ(t.getZ() + deltaT.getZ());

            if (ray.getDirection().getZ() < 0) {
              if (cellIndex[2] != 0) cellIndex[2] = cellIndex[2] - 1; // go left
              else
                return 0; // we are outside of the grid
            } else {
              if (cellIndex[2] != this.gridSize.getZ() - 1) cellIndex[2] = cellIndex[2] + 1; // go right
              else
                return 0; // we are outside of the grid
            }
          }
        }

        // A hit found in the previous cell counts only if it lies before that cell's far face; a
        // primitive spanning cells may report a hit further along, which must wait for the later
        // cell to confirm. From an origin inside the box the box distance is not positive and the
        // walk distances are already from the origin, so nothing is added.
        if (i != null && i.getDistance() < distance + Math.max(0, intersection.getDistance())) {
          return 0;
        }
      }
    }
  }

  /**
   * Folds every primitive hit in this cell into the closest one stored on the ray, so hits from
   * earlier cells are kept when nothing nearer is found.
   */
  private Intersection findIntersection(Ray ray, ArrayList<Primitive> primitives) {

    for (Primitive p : primitives) {
      Intersection intersection = p.findIntersection(ray);
      if (intersection != null) {
        ray.setIntersection(intersection.closerIntersection(ray.getIntersection()));
      }
    }
    return ray.getIntersection();
  }
}
