package manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import primitive.AaBox;
import primitive.Primitive;
import primitive.Sphere;

import raytracer.Ray;
import raytracer.RayTracer;

import utils.Vector3D;

/**
 * Builds a bounding box tree over the scene's primitives; the root is also stored in slot 0 of a
 * 64-entry array, and every primitive is cast to Sphere, so any other primitive type throws
 * ClassCastException.
 */
public class BVHArrayManager {
	private AaBox root;
	private AaBox[] structure;

	
	public BVHArrayManager(){
		structure = new AaBox[64];
		System.out.println(createRoot());
	}

	/**
	 * Starting from +infinity/-infinity, so the first sphere sets the corners; with no primitives
	 * the root keeps the inverted infinite corners.
	 */
	private String createRoot(){
		Vector3D minCorner = new Vector3D(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY);
		Vector3D maxCorner = new Vector3D(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
		// Loops through the primitives and finds the minimum and maximum values to create a box around all objects 
		for(Primitive p : RayTracer.scene.getPrimitives()){
			Vector3D position = p.getLocation();
			Sphere sphere = (Sphere)p;
			minCorner.setX(Math.min(minCorner.getX(),position.getX()-sphere.getRadius()));
			minCorner.setY(Math.min(minCorner.getY(),position.getY()-sphere.getRadius()));
			minCorner.setZ(Math.min(minCorner.getZ(),position.getZ()-sphere.getRadius()));
			maxCorner.setX(Math.max(maxCorner.getX(),position.getX()+sphere.getRadius()));
			maxCorner.setY(Math.max(maxCorner.getY(),position.getY()+sphere.getRadius()));
			maxCorner.setZ(Math.max(maxCorner.getZ(),position.getZ()+sphere.getRadius()));
		}

		// Creates a boundingbox as root to start of the creation of tree structure 
		root = new AaBox(minCorner,maxCorner);
		root.setPrimitives(RayTracer.scene.getPrimitives());
		
		structure[0] = root;
		return "Root: "+ root.toString() + " was created.";
	}
	
	/**
	 * A box with only one child counts as a leaf, so that child is never searched; results are
	 * merged through a set so a sphere stored in both children is returned once.
	 */
	public ArrayList<Primitive> traverseTree(AaBox aaBox, Ray ray){
		// Since primitives can be found in multiple boxes we define a set of primitives which doesn't contain duplicates
		Set<Primitive> output = new HashSet<>();
		
		// baseCase of no children, therefore the primitives of this box are returned
		if(aaBox.getLeftChild()==null){
			return aaBox.getPrimitives();
		}
		else if(aaBox.getRightChild()==null){
			return aaBox.getPrimitives();
		}
		// If a child node intersects with ray we continue checking that child
		else{
			if(aaBox.getLeftChild().hasIntersectionBounds(ray)){
				output.addAll(traverseTree(aaBox.getLeftChild(),ray));
			}
			if(aaBox.getRightChild().hasIntersectionBounds(ray)){
				output.addAll(traverseTree(aaBox.getRightChild(),ray));
			}
		}
		return new ArrayList<>(output);
	}
	
	public String buildTreeRegular(AaBox aaBox, int depth){
		// Only the axis chosen by findLeftChild gets a value; the others stay NaN, and
		// splitPrimitives reads that to pick the axis.
		Vector3D splitPlane = new Vector3D(Double.NaN, Double.NaN, Double.NaN);
		
		// When the depth is still larger than 0 we create two child nodes.
		if(depth>0){
			AaBox leftChild = findLeftChild(aaBox.getMinCorner(),aaBox.getMaxCorner(),splitPlane);
			// Mirrors the left child's max corner through the parent, giving the other half.
			// Example: parent 0..10 on x, left max x=5, so right min x = 10-5+0 = 5.
			AaBox rightChild = new AaBox(aaBox.getMaxCorner().minusVector(leftChild.getMaxCorner()).plusVector(aaBox.getMinCorner()),aaBox.getMaxCorner());
			leftChild.setParent(aaBox);
			rightChild.setParent(aaBox);
			// Must run after setParent, because splitPrimitives reads the primitives from
			// leftChild's parent.
			splitPrimitives(leftChild, rightChild, splitPlane);
			aaBox.setLeftChild(leftChild);
			aaBox.setRightChild(rightChild);
			buildTreeRegular(leftChild, depth-1);
			buildTreeRegular(rightChild, depth-1);		
		}	
		
		return "";
	}
	
	/**
	 * Splits unconditionally on entry, then recurses while a child holds more than limit
	 * primitives and fewer than its parent; spheres straddling the plane go to both children, so
	 * a cluster of overlapping spheres stops the splitting above the limit.
	 */
	public String buildTreeLimit(AaBox aaBox, int limit){
		Vector3D splitPlane = new Vector3D(Double.NaN, Double.NaN, Double.NaN);
		
		AaBox leftChild = findLeftChild(aaBox.getMinCorner(),aaBox.getMaxCorner(),splitPlane);
		AaBox rightChild = new AaBox(aaBox.getMaxCorner().minusVector(leftChild.getMaxCorner()).plusVector(aaBox.getMinCorner()),aaBox.getMaxCorner());
		leftChild.setParent(aaBox);
		rightChild.setParent(aaBox);
		splitPrimitives(leftChild, rightChild, splitPlane);
		aaBox.setLeftChild(leftChild);
		aaBox.setRightChild(rightChild);
		// We keep on splitting when the size is bigger than the limit and the split made the child smaller
		if(leftChild.getPrimitives().size()>limit&&leftChild.getPrimitives().size()<aaBox.getPrimitives().size()){
			buildTreeLimit(leftChild, limit);
		}
		if(rightChild.getPrimitives().size()>limit&&rightChild.getPrimitives().size()<aaBox.getPrimitives().size()){
			buildTreeLimit(rightChild, limit);		
		}
		return "";
	}
	
	/**
	 * Writes the split coordinate into splitPlane as a side effect and returns the lower half
	 * along the longest axis; ties favour x, then y. Example: x 0..10, y 0..4, z 0..6 splits x at
	 * 5.
	 */
	private AaBox findLeftChild(Vector3D minCorner, Vector3D maxCorner, Vector3D splitPlane){
		//We take the largest of the lengths of the three sides, this is where we will split.
		Vector3D diff = maxCorner.minusVector(minCorner);
		if(diff.getX()>=diff.getY()){
			if(diff.getX()>=diff.getZ()){
				splitPlane.setX(maxCorner.getX()-(diff.getX()/2));
				return new AaBox(minCorner,new Vector3D(splitPlane.getX(),maxCorner.getY(),maxCorner.getZ()));
			}
			else{
				splitPlane.setZ(maxCorner.getZ()-(diff.getZ()/2));
				return new AaBox(minCorner,new Vector3D(maxCorner.getX(),maxCorner.getY(),splitPlane.getZ()));
			}
		}else{
			if(diff.getY()>=diff.getZ()){
				splitPlane.setY(maxCorner.getY()-(diff.getY()/2));
				return new AaBox(minCorner,new Vector3D(maxCorner.getX(),splitPlane.getY(),maxCorner.getZ()));
			}
			else{
				splitPlane.setZ(maxCorner.getZ()-(diff.getZ()/2));
				return new AaBox(minCorner,new Vector3D(maxCorner.getX(),maxCorner.getY(),splitPlane.getZ()));
			}
			}
	}
	
	/**
	 * A sphere goes left only if it lies wholly below the plane, right only if wholly above, and
	 * to both children otherwise.
	 */
	private String splitPrimitives(AaBox leftChild, AaBox rightChild, Vector3D splitPlane){
		ArrayList<Primitive> primitives = leftChild.getParent().getPrimitives();
		
		// If the splitPlane is defined in x direction we check if the primitives are on the left side or right side or somewhere in between side
		// Similar logic for y and z directions
		if(!Double.isNaN(splitPlane.getX())){
			for(Primitive p : primitives){
				Sphere sphere = (Sphere)p;
				double epsilon = sphere.getRadius();
				if(p.getLocation().getX()+epsilon<splitPlane.getX()){
					leftChild.getPrimitives().add(p);
				}
				else if(p.getLocation().getX()-epsilon>splitPlane.getX()){
					rightChild.getPrimitives().add(p);
				}
				else{
					leftChild.getPrimitives().add(p);
					rightChild.getPrimitives().add(p);
				}	
			}
		}
		else if(!Double.isNaN(splitPlane.getY())){
			for(Primitive p : primitives){
				Sphere sphere = (Sphere)p;
				double epsilon = sphere.getRadius();
				if(p.getLocation().getY()+epsilon<splitPlane.getY()){
					leftChild.getPrimitives().add(p);
				}
				else if(p.getLocation().getY()-epsilon>splitPlane.getY()){
					rightChild.getPrimitives().add(p);
				}
				else{
					leftChild.getPrimitives().add(p);
					rightChild.getPrimitives().add(p);
				}	
			}
		}else{
			for(Primitive p : primitives){
				Sphere sphere = (Sphere)p;
				double epsilon = sphere.getRadius();
				if(p.getLocation().getZ()+epsilon<splitPlane.getZ()){
					leftChild.getPrimitives().add(p);
				}
				else if(p.getLocation().getZ()-epsilon>splitPlane.getZ()){
					rightChild.getPrimitives().add(p);
				}
				else{
					leftChild.getPrimitives().add(p);
					rightChild.getPrimitives().add(p);
				}	
			}
		}
		return "Primitives Parent: "+ primitives.size()+ " LeftChild size: " + leftChild.getPrimitives().size() + ", RigtChild size: " + rightChild.getPrimitives().size();
	} 
	
	public AaBox getRoot(){
		return this.root;
	}

	public void setRoot(AaBox root){
		this.root = root;
	}
}
