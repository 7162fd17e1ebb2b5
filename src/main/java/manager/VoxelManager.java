/*
 * Builds a fixed grid of integer cell values once at construction, then sums those values along
 * rays. traverseGrid finds where a ray enters the grid's box and walks cell to cell with a 3D
 * stepping scheme, adding up the cells it passes. It also keeps the largest sum so far in
 * maxVoxelValue. The maxVoxelValue(int[][]) method then turns a 2D array of sums into grayscale
 * RGB pixels scaled by that largest sum. For the scale to cover a whole image, every ray of the
 * image must be traced before that method is called. Progress and values are printed to standard
 * output.
 */
package manager;

import java.awt.Color;

import primitive.AaBox;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.RayTracer;

import utils.Vector3D;

public class VoxelManager {

    /**
     * World-space box from minCorner to maxCorner, used to find the point where a ray enters the
     * grid.
     */
    AaBox gridBoundingBox;
    /**
     * Number of cells per axis, stored as doubles and truncated to int for array sizes and bounds
     * tests.
     */
    Vector3D gridSize;
    Vector3D minCorner;
    Vector3D maxCorner;
    double cellSize;
    /**
     * Lowest and highest cell values, both starting at 0; initGrid fills them and they are only
     * printed.
     */
    double minValue = 0.0;
    double maxValue = 0.0;
    /**
     * Cell values indexed as [x][y][z].
     */
    int[][][] cells;
    /**
     * Starts at 1, so before any ray is traced the scale 255.0/maxVoxelValue is 255 rather than a
     * division by zero.
     */
    int maxVoxelValue = 1;

    public VoxelManager(){
        // Grid of 20 cells per axis, each cell 1 unit wide, starting at (-20,-20,-20).
        CreateGrid(new Vector3D(-20,-20,-20),new Vector3D(20,20,20),1);
    }

    private void CreateGrid(Vector3D minCorner, Vector3D gridSize, double cellSize){
        this.minCorner =minCorner;
        this.gridSize = gridSize;
        this.cellSize = cellSize;
        // Each axis: -20 + 20*1 = 0, so with the constructor values the box spans (-20,-20,-20) to
        // (0,0,0).
        maxCorner = this.minCorner.plusVector(gridSize.multiplyBy(cellSize));
        gridBoundingBox = new AaBox(minCorner,maxCorner);
        cells = new int[(int) gridSize.getX()][(int) gridSize.getY()][(int) gridSize.getZ()];
        System.out.println();
        System.out.println("Voxel Creation..");
        System.out.println("Bounding Box: "+gridBoundingBox);
        System.out.println("MinCorner: "+this.minCorner);
        System.out.println("MaxCorner: "+this.maxCorner);
        System.out.println("Grid Size: "+this.gridSize);
        System.out.println("Cell Size: "+this.cellSize);
        initGrid();
    }


    /**
     * Gives every cell the value 10, and 100 to the cells on three axis-parallel lines through the
     * middle index. With 20 cells per axis the middle index is (int)(20/2.0) = 10, so, for
     * example, every [10][10][z] becomes 100.
     */
    private void initGrid(){

        for(int x = 0;x<(int)gridSize.getX();x++){
            for(int y = 0; y<(int)gridSize.getY(); y++){
                for(int z =0; z<(int)gridSize.getZ();z++){
                    cells[x][y][z] = 10;
                    if((x == (int)(gridSize.getX()/2.0)) && (y == (int)(gridSize.getY()/2.0))){
                        cells[x][y][z] = 100;
                    }
                    if((x == (int)(gridSize.getX()/2.0)) && (z == (int)(gridSize.getY()/2.0))){
                        cells[x][y][z] = 100;
                    }
                    if((z == (int)(gridSize.getX()/2.0)) && (y == (int)(gridSize.getY()/2.0))){
                        cells[x][y][z] = 100;
                    }
                    minValue = Math.min(minValue,cells[x][y][z]);
                    maxValue = Math.max(maxValue,cells[x][y][z]);
                }
            }
        }
        System.out.println("MIN value: "+minValue);
        System.out.println("MAX value: "+maxValue);
    }

    /**
     * Returns the sum of the cell values along the ray inside the grid, or the background RGB int
     * when the ray misses the box.
     */
    public int traverseGrid(Ray ray){
        int data = 0;
        int cellsTravelled = 0;

        Intersection intersection = gridBoundingBox.findIntersection(ray);
        // we are traversing just the grid bounding box and the intersection doesn't exist
        if(intersection == null){
            return RayTracer.settings.getBackground();
        }
        // Entry point = origin + direction * hit distance. All later t values are measured from
        // this point, not from the ray origin.
        Vector3D point = ray.getOrigin().plusVector(ray.getDirection().multiplyBy(intersection.getDistance()));

        double e = 0.000000001;

        // Subtracting e moves the point slightly toward minCorner. A point on the far face then
        // gets x = 20 - e, floor 19, the last cell. A point on the near face gets -e, floor -1,
        // which is clamped to 0 below.
        double pointToMinX = point.getX() - minCorner.getX()-e;
        double pointToMinY = point.getY() - minCorner.getY()-e;
        double pointToMinZ = point.getZ() - minCorner.getZ()-e;

        Vector3D oGrid = new Vector3D(pointToMinX,pointToMinY,pointToMinZ);
        // Entry point expressed in cell units relative to minCorner.
        Vector3D oCell = new Vector3D(oGrid.getX()/cellSize,oGrid.getY()/cellSize,oGrid.getZ()/cellSize);

        Vector3D deltaT = new Vector3D();
        Vector3D tMax = new Vector3D();
        Vector3D t = new Vector3D();
        double distance = 0;
        int[] cellIndex = new int[3];


        cellIndex[0] = (int) Math.floor(oCell.getX());
        cellIndex[1] = (int) Math.floor(oCell.getY());
        cellIndex[2] = (int) Math.floor(oCell.getZ());

        // For each axis, deltaT is the ray parameter needed to cross one whole cell, and t is the
        // parameter at the first cell boundary. For example, with dir.x = 0.5, oGrid.x = 3.2 and
        // cellSize 1: deltaT = 2 and t = (4 - 3.2) / 0.5 = 1.6. With dir.x = -0.5: t = (3 - 3.2) /
        // -0.5 = 0.4. A zero component gives +Infinity for both values, so that axis is never
        // stepped.
        if(ray.getDirection().getX() < 0.0){
            deltaT.setX(-cellSize/ray.getDirection().getX());
            t.setX((Math.floor(oCell.getX())*cellSize-(oGrid.getX()))/ray.getDirection().getX());
        }
        else{
            deltaT.setX(cellSize/ray.getDirection().getX());
            t.setX(((Math.floor(oCell.getX())+1.0)*cellSize-(oGrid.getX()))/ray.getDirection().getX());
        }
        if(ray.getDirection().getY() < 0.0){
            deltaT.setY(-cellSize/ray.getDirection().getY());
            t.setY((Math.floor(oCell.getY())*cellSize-(oGrid.getY()))/ray.getDirection().getY());
        }
        else{
            deltaT.setY(cellSize/ray.getDirection().getY());
            t.setY(((Math.floor(oCell.getY())+1.0)*cellSize-(oGrid.getY()))/ray.getDirection().getY());
        }
        if(ray.getDirection().getZ() < 0.0){
            deltaT.setZ(-cellSize/ray.getDirection().getZ());
            t.setZ((Math.floor(oCell.getZ())*cellSize-(oGrid.getZ()))/ray.getDirection().getZ());
        }
        else {
            deltaT.setZ(cellSize / ray.getDirection().getZ());
            t.setZ(((Math.floor(oCell.getZ()) + 1.0) * cellSize - (oGrid.getZ())) / ray.getDirection().getZ());
        }

        // Clamps the starting indices into 0..gridSize-1. The e offset and rounding at the faces
        // can leave them one cell outside.
        if(cellIndex[0] ==-1)
            cellIndex[0] = 0;
        if(cellIndex[1]==-1)
            cellIndex[1] = 0;
        if(cellIndex[2]==-1)
            cellIndex[2] = 0;
        if(cellIndex[0] == (int)gridSize.getX())
            cellIndex[0] = (int)gridSize.getX()-1;
        if(cellIndex[1]== (int)gridSize.getY())
            cellIndex[1]=(int)gridSize.getY()-1;
        if(cellIndex[2]==(int)gridSize.getZ())
            cellIndex[2]=(int)gridSize.getZ()-1;

        //MAIN LOOP: step through the cells along the ray, summing their values until it leaves the grid
        while (true){
            cellsTravelled++;
            // The current cell is added before stepping, so the last cell reached is counted even
            // when the next step exits.
            data += cells[cellIndex[0]][cellIndex[1]][cellIndex[2]];


            if((t.getX() == t.getY()) && (t.getX()==t.getZ())){
                // Diagonal case
            }

            // Steps along the axis whose next boundary t is smallest. On ties the later axis wins,
            // so with all three equal Z is stepped. For example, t = (1.6, 0.4, 2.0) steps Y.
            if(t.getX()<t.getY()){
                if(t.getX()<t.getZ()){
                    distance = t.getX();
                    t.setX(t.getX()+deltaT.getX());
                    if(ray.getDirection().getX()<0){
                        // Stepping below index 0 or past gridSize-1 means the ray leaves the grid,
                        // which is the only way out of the loop.
                        if(cellIndex[0]!=0){
                            cellIndex[0] = cellIndex[0] -1;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        if(cellIndex[0]!=gridSize.getX()-1){
                            cellIndex[0] = cellIndex[0] +1;
                        }
                        else{
                            break;
                        }
                    }
                }else {
                    distance = t.getZ();
                    t.setZ(t.getZ()+deltaT.getZ());
                    if(ray.getDirection().getZ()<0){
                        if(cellIndex[2]!=0){
                            cellIndex[2] = cellIndex[2] -1;
                        }
                        else{
                            break;
                        }
                    }
                    else {
                        if(cellIndex[2]!=gridSize.getZ()-1){
                            cellIndex[2] = cellIndex[2]+1;
                        }
                        else{
                            break;
                        }
                    }
                }
            } else if (t.getY()<t.getZ()) {
                distance = t.getY();
                t.setY(t.getY()+deltaT.getY());
                if(ray.getDirection().getY()<0){
                    if(cellIndex[1]!=0){
                        cellIndex[1] = cellIndex[1] -1;
                    }
                    else{
                        break;
                    }
                }
                else {
                    if(cellIndex[1]!=gridSize.getY()-1){
                        cellIndex[1] = cellIndex[1]+1;
                    }
                    else{
                        break;
                    }
                }
            }
            else{
                distance = t.getZ();
                t.setZ(t.getZ()+deltaT.getZ());
                if(ray.getDirection().getZ()<0){
                    if(cellIndex[2]!=0){
                        cellIndex[2] = cellIndex[2] -1;
                    }
                    else{
                        break;
                    }
                }
                else {
                    if(cellIndex[2]!=gridSize.getZ()-1){
                        cellIndex[2] = cellIndex[2]+1;
                    }
                    else{
                        break;
                    }
                }
            }
        }

        // Never reset, so the scale used by maxVoxelValue(int[][]) covers every ray this instance
        // has traced.
        maxVoxelValue = Math.max(maxVoxelValue, data);

        return data;
    }

    /**
     * Needs a non-empty rectangular array, because row length is read from input[0]. The
     * brightness is 255 - value*255/max, clamped to 0..255, so larger sums come out darker.
     */
    public int[][] maxVoxelValue(int[][] input){
        System.out.println();
        System.out.println("input 0 "+input.length);
        System.out.println("input 00 "+input[0].length);
        int[][] output = new int[input.length][input[0].length];
        System.out.println("output 0 "+output.length);
        System.out.println("output 00 "+output[0].length);
        System.out.println("max "+maxVoxelValue);
        // For example, with a max of 2000, x = 0.1275, a sum of 1000 gives (int)127.5 = 127, and
        // the gray level is 128.
        double x =(255.0/maxVoxelValue);
        for(int i = 0; i<input.length;i++){
            for(int j=0; j< input[0].length; j++){
                // Negative inputs, such as a white background stored as getRGB -1, give at least
                // 255 and therefore white.
                int color = Math.min(255, Math.max((255-(int)(input[i][j] * x)), 0));
                // Builds an opaque gray with the same level on all three channels, packed as an
                // ARGB int.
                output[i][j] = new Color(color,color,color).getRGB();
            }
        }
        return output;
    }
}
