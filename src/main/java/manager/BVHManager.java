package manager;

import java.util.ArrayList;

import primitive.AaBox;
import primitive.Cylinder;
import primitive.Primitive;
import primitive.Sphere;
import primitive.Triangle;

import raytracer.Intersection;
import raytracer.Ray;
import raytracer.RayTracer;

import utils.Vector3D;

/**
 * Bounding box tree over spheres, triangles and cylinders; primitives of other types, such as planes
 * that have no bounding box, are ignored when sizing the root and never placed in a child.
 */
public class BVHManager {
	private AaBox root;
	
	public BVHManager(){}

	public String createRoot(){
		Vector3D minCorner = new Vector3D(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY);
		Vector3D maxCorner = new Vector3D(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
		// Loops through the primitives and finds the minimum and maximum values to create a box around all objects 
		for(Primitive p : RayTracer.scene.getPrimitives()){
			if(Sphere.class.isInstance(p)){
				Vector3D position = p.getLocation();
				Sphere sphere = (Sphere)p;
				
				minCorner.setX(Math.min(minCorner.getX(),position.getX()-sphere.getRadius()));
				minCorner.setY(Math.min(minCorner.getY(),position.getY()-sphere.getRadius()));
				minCorner.setZ(Math.min(minCorner.getZ(),position.getZ()-sphere.getRadius()));
				maxCorner.setX(Math.max(maxCorner.getX(),position.getX()+sphere.getRadius()));
				maxCorner.setY(Math.max(maxCorner.getY(),position.getY()+sphere.getRadius()));
				maxCorner.setZ(Math.max(maxCorner.getZ(),position.getZ()+sphere.getRadius()));
			}
			else if(Triangle.class.isInstance(p)||Cylinder.class.isInstance(p)){
				minCorner.setX(Math.min(minCorner.getX(),p.getMinVector().getX()));
				minCorner.setY(Math.min(minCorner.getY(),p.getMinVector().getY()));
				minCorner.setZ(Math.min(minCorner.getZ(),p.getMinVector().getZ()));
				maxCorner.setX(Math.max(maxCorner.getX(),p.getMaxVector().getX()));
				maxCorner.setY(Math.max(maxCorner.getY(),p.getMaxVector().getY()));
				maxCorner.setZ(Math.max(maxCorner.getZ(),p.getMaxVector().getZ()));
			}
			
		}
		// Pads both corners outwards by 1% of their distance from the origin on each axis. Example:
		// min -10 becomes -10.1 and min 10 becomes 9.9, so the box only grows.
		minCorner = minCorner.minusVector(new Vector3D(Math.abs(minCorner.getX()),Math.abs(minCorner.getY()),Math.abs(minCorner.getZ())).multiplyBy(0.01));
		maxCorner = maxCorner.plusVector(new Vector3D(Math.abs(maxCorner.getX()),Math.abs(maxCorner.getY()),Math.abs(maxCorner.getZ())).multiplyBy(0.01));

		// Creates a boundingbox as root to start of the creation of tree structure 
		root = new AaBox(minCorner,maxCorner);
		root.setPrimitives(RayTracer.scene.getPrimitives());
		
		return "Root: "+ root.toString() + " was created.";
	}
	
	/**
	 * Plain list, so a primitive held by both children appears twice; cleanPrimitives can remove
	 * repeats.
	 */
	public ArrayList<Primitive> traverseTreeOld(AaBox aaBox, Ray ray){
		ArrayList<Primitive> output = new ArrayList<>();
		
		// baseCase of no children, therefore the primitives of this box are returned
		if(aaBox.getLeftChild()==null&&aaBox.getRightChild()==null){
			return aaBox.getPrimitives();
		}
		// If a child node intersects with ray we continue checking that child
		else{
			if((aaBox.getLeftChild()!=null)&&aaBox.getLeftChild().hasIntersectionBounds(ray)){
				output.addAll(traverseTreeOld(aaBox.getLeftChild(),ray));
			}
			if((aaBox.getRightChild()!=null)&&aaBox.getRightChild().hasIntersectionBounds(ray)){
				output.addAll(traverseTreeOld(aaBox.getRightChild(),ray));
			}
		}
		return output;
	}
	
	/**
	 * Visits the child whose bounding box the ray hits first and returns its hit as soon as one is
	 * found before the other child's box; -1 marks a missed box.
	 */
	public Intersection traverseTree(AaBox aaBox, Ray ray){
		// Base Case: in a leaf the primitives are tested against the ray
		if(aaBox.getLeftChild()==null&&aaBox.getRightChild()==null){
			return findIntersection(ray, aaBox.getPrimitives());
		}else{
			
			// We first check the intersection bounds of the boundingBoxes to get the distance, if there is no intersection we set distance to -1
			// This way we can see which node will be intersected first and continue with that
			double tLeft = -1;
			double tRight = -1;
			Intersection l;
			if(aaBox.getLeftChild()!=null){
				l = aaBox.getLeftChild().findIntersection(ray);
				if(l!=null){
					tLeft = l.getDistance();
				}
			}
			if(aaBox.getRightChild()!=null){
				l = aaBox.getRightChild().findIntersection(ray);
				if(l!=null){
					tRight = l.getDistance();
				}
			}		
			
			//LeftIntersection is smaller, we can (because of the order) immediately return leftintersection when it lies before the right box. If not, the right child is searched too.
			if(tLeft<tRight){
				if((tLeft!=-1)){
					l = traverseTree(aaBox.getLeftChild(),ray);
					if(l!=null&&(tRight==-1||l.getDistance()<=tRight)){
						return l;
					}
				}
				if((tRight!=-1)){
					l = traverseTree(aaBox.getRightChild(),ray);
					if(l!=null){
						return l;
					}
				}	
			//RightIntersection is smaller, we can (because of the order) immediately return rightintersection when it lies before the left box. If not, the left child is searched too.
			}else if(tRight<tLeft){
				if((tRight!=-1)){
					l = traverseTree(aaBox.getRightChild(),ray);
					if(l!=null&&(tLeft==-1||l.getDistance()<=tLeft)){
						return l;
					}
				}
				if((tLeft!=-1)){
					l = traverseTree(aaBox.getLeftChild(),ray);
					if(l!=null){
						return l;
					}
				}
			// Only in this case we have to find the intersections of both children and return the closer point
			}else{
				Intersection leftIntersection = null;
				Intersection rightIntersection = null;
				if(tRight!=-1){
					rightIntersection = traverseTree(aaBox.getRightChild(),ray);
				}
				if(tLeft!=-1){
					leftIntersection = traverseTree(aaBox.getLeftChild(),ray);
				}
				if(rightIntersection==null){
					return leftIntersection;
				}
				// Ends every path that reaches this branch.
				return rightIntersection.closerIntersection(leftIntersection); 
			}
		}
		// Reached when the second child produced no hit; the nearest hit so far is kept on the ray.
		return ray.getIntersection();
	}
	
	/**
	 * Keeps the nearest hit on the ray itself, so the result also reflects hits recorded on the
	 * ray before this call and in other leaves.
	 */
	private Intersection findIntersection(Ray ray, ArrayList<Primitive> primitives){
		Intersection intersection = null;
		for(Primitive p : primitives){
			intersection = p.findIntersection(ray);
			if(intersection!=null){
				ray.setIntersection(intersection.closerIntersection(ray.getIntersection()));
				p.setRay(ray);
			}
		}
		return ray.getIntersection();
	}
	
	/**
	 * Order-preserving removal of duplicates using equals; quadratic in the list length.
	 */
	public ArrayList<Primitive> cleanPrimitives(ArrayList<Primitive> list){
		ArrayList<Primitive> cleanList = new ArrayList<>();
		for(Primitive p : list){
			if(!cleanList.contains(p)){
				cleanList.add(p);
			}
		}
		return cleanList;
	}
	
	public String buildTreeRegular(AaBox aaBox, int depth){
		Vector3D splitPlane = new Vector3D(Double.NaN, Double.NaN, Double.NaN);
		
		// When the depth is still larger than 0 we create two child nodes which are split up in x,y or z direction.
		if(depth>0){
			AaBox leftChild = findLeftChild(aaBox.getMinCorner(),aaBox.getMaxCorner(),splitPlane);
			AaBox rightChild = new AaBox(aaBox.getMaxCorner().minusVector(leftChild.getMaxCorner()).plusVector(aaBox.getMinCorner()),aaBox.getMaxCorner());
			leftChild.setParent(aaBox);
			rightChild.setParent(aaBox);
			splitPrimitives(leftChild, rightChild, splitPlane);
			// Children are only added if there are primitives inside of the box
			if(!leftChild.getPrimitives().isEmpty()){
				aaBox.setLeftChild(leftChild);
				buildTreeRegular(leftChild, depth-1);
			}
			else{
				aaBox.setLeftChild(null);
			}
			if(!rightChild.getPrimitives().isEmpty()){
				aaBox.setRightChild(rightChild);
				buildTreeRegular(rightChild, depth-1);
			}
			else{
				aaBox.setRightChild(null);
			}
		}	
		
		return "";
	}
	
	public String buildTreeLimit(AaBox aaBox, int limit){
		Vector3D splitPlane = new Vector3D(Double.NaN, Double.NaN, Double.NaN);
		
		AaBox leftChild = findLeftChild(aaBox.getMinCorner(),aaBox.getMaxCorner(),splitPlane);
		AaBox rightChild = new AaBox(aaBox.getMaxCorner().minusVector(leftChild.getMaxCorner()).plusVector(aaBox.getMinCorner()),aaBox.getMaxCorner());
		leftChild.setParent(aaBox);
		rightChild.setParent(aaBox);
		splitPrimitives(leftChild, rightChild, splitPlane);
		// Unlike buildTreeRegular, an empty child is not explicitly cleared, so a child set by an
		// earlier build stays.
		if(!leftChild.getPrimitives().isEmpty()){
			aaBox.setLeftChild(leftChild);
			// We keep on splitting when the size is bigger than the limit and the split made the
			// child smaller; primitives spanning the whole box go to both children at every level.
			if(leftChild.getPrimitives().size()>limit&&leftChild.getPrimitives().size()<aaBox.getPrimitives().size()){
				buildTreeLimit(leftChild, limit);
			}
		}
		if(!rightChild.getPrimitives().isEmpty()){
			aaBox.setRightChild(rightChild);
			if(rightChild.getPrimitives().size()>limit&&rightChild.getPrimitives().size()<aaBox.getPrimitives().size()){
				buildTreeLimit(rightChild, limit);		
			}
		}
		return "";
	}
	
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
	
	private String splitPrimitives(AaBox leftChild, AaBox rightChild, Vector3D splitPlane){
		ArrayList<Primitive> primitives = leftChild.getParent().getPrimitives();
		
		// If the splitPlane is defined in x direction we check if the primitives are on the left side or right side or somewhere in between side
		// Similar logic for y and z directions
		if(!Double.isNaN(splitPlane.getX())){
			for(Primitive p : primitives){
				if(Sphere.class.isInstance(p)){
					Sphere sphere = (Sphere)p;
					// The extra 0.1 widens the test, so spheres within 0.1 of the plane go to both
					// children.
					double epsilon = sphere.getRadius()+0.1;
					// The two tests are independent; a primitive meeting both goes to both
					// children, and each qualifying primitive lands in at least one.
					if(p.getLocation().getX()-epsilon<=splitPlane.getX()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getLocation().getX()+epsilon>=splitPlane.getX()){
						rightChild.getPrimitives().add(p);
					}
				}
				else if(Triangle.class.isInstance(p)||Cylinder.class.isInstance(p)){
					// Triangles and cylinders are tested by their min/max extents; one spanning or
					// touching the plane goes to both sides.
					if(p.getMinVector().getX()<=splitPlane.getX()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getMaxVector().getX()>=splitPlane.getX()){
						rightChild.getPrimitives().add(p);
					}
				}
			}
		}
		else if(!Double.isNaN(splitPlane.getY())){
			for(Primitive p : primitives){
				if(Sphere.class.isInstance(p)){
					Sphere sphere = (Sphere)p;
					double epsilon = sphere.getRadius()+0.1;
					if(p.getLocation().getY()-epsilon<=splitPlane.getY()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getLocation().getY()+epsilon>=splitPlane.getY()){
						rightChild.getPrimitives().add(p);
					}
				}
				else if(Triangle.class.isInstance(p)||Cylinder.class.isInstance(p)){
					if(p.getMinVector().getY()<=splitPlane.getY()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getMaxVector().getY()>=splitPlane.getY()){
						rightChild.getPrimitives().add(p);
					}
				}	
			}
		}else{
			for(Primitive p : primitives){
				if(Sphere.class.isInstance(p)){
					Sphere sphere = (Sphere)p;
					double epsilon = sphere.getRadius()+0.1;
					if(p.getLocation().getZ()-epsilon<=splitPlane.getZ()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getLocation().getZ()+epsilon>=splitPlane.getZ()){
						rightChild.getPrimitives().add(p);
					}
				}
				else if(Triangle.class.isInstance(p)||Cylinder.class.isInstance(p)){
					if(p.getMinVector().getZ()<=splitPlane.getZ()){
						leftChild.getPrimitives().add(p);
					}
					if(p.getMaxVector().getZ()>=splitPlane.getZ()){
						rightChild.getPrimitives().add(p);
					}
				}	
			}
		}
		return "Primitives Parent: "+ primitives.size()+ " LeftChild size: " + leftChild.getPrimitives().size() + ", RigtChild size: " + rightChild.getPrimitives().size();
	} 
	
	/**
	 * Prints leaf boxes and their primitives; a box with only a right child is treated as a leaf,
	 * a missing right child is skipped, and the return value is always null.
	 */
	public ArrayList<AaBox> returnBoxes(AaBox aaBox){
		if(aaBox.getLeftChild()==null){
			System.out.println("Box at location: " + aaBox.getLocation());
			for(Primitive p : aaBox.getPrimitives()){
				System.out.println("     " + p);
			}
		}
		else{
			returnBoxes(aaBox.getLeftChild());
			if(aaBox.getRightChild()!=null){
				returnBoxes(aaBox.getRightChild());
			}
		}
		return null;
	}
	
	public AaBox getRoot(){
		return this.root;
	}

	public void setRoot(AaBox root){
		this.root = root;
	}
}
