/*
 * Shows a rendered image in a Swing window sized from the ray tracer's settings: construct it,
 * pass each image to AddImage to replace the label's icon, then call ShowFrame.
 */
package manager;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import raytracer.RayTracer;

public class FrameManager {
	JFrame frame = new JFrame("Raytraced picture");
	JLabel imageLabel = new JLabel();
	

	public FrameManager(){
		// Set default close operation
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);	
		// RayTracer.settings must already be set when a FrameManager is built, because the window
		// size is read only once, here.
		frame.setSize(RayTracer.settings.getWidth(), RayTracer.settings.getHeight());
		frame.add(imageLabel);
	}

	
	public void AddImage (Image image){
		imageLabel.setIcon(new ImageIcon(image, "raytraced image"));
		frame.repaint();
	}
	
	public JFrame getFrame(){
		return this.frame;
	}

	public JLabel getImageLabel(){
		return this.imageLabel;
	}
	
	public void ShowFrame(){
		frame.setVisible(true);
	}
}
