/*
 * Three-row loading panel showing a title, a counter line and a progress message, with an optional
 * background thread that overwrites the counter line with the elapsed seconds once a second.
 * startAnimation sets the animate flag and isRunning before starting the thread; stopAnimation
 * clears animate and then blocks on runningSync until the thread clears isRunning and notifies.
 * setProgress writes the same counter label, so progress text and seconds replace each other.
 */
package fi.talnemex.mediateam.rotuaari.client;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class StartupPanel extends Panel implements ProgressListener {
	
	private Label statusLabel,
	animationLabel,
	progressMessageLabel;
	
	private boolean animate = false;
	private boolean isRunning = false;
	private Object runningSync = new Object();
	
	private double percent = 0d;
	private int sec = 0;
	
	public StartupPanel() {
		initComponents();
	}
	
	/**
	 * Stops animation and waits until the animator thread has finished
	 */
	public void stopAnimation() {
		animate = false;
		
	    synchronized(runningSync) {
	        try {
	            while(isRunning) {
	                runningSync.wait();
	            }
	        } catch(InterruptedException ie) {
	        		ie.printStackTrace();
	        }
	    }

	}
	
	/**
	 * Starts the animation
	 */
	public void startAnimation() {
		// While animate is already true, a second call starts no further thread.
		if(!animate) {
			animate = true;
			synchronized(runningSync) {
				// isRunning is set before the thread starts, so a stopAnimation made right
				// afterwards waits for it instead of returning at once.
				isRunning = true;
			}
			new Animator().start();
		}
	}    
	
	private void initComponents() {
		setLayout(new GridLayout(3,1));

		statusLabel = new Label("", Label.CENTER);
		animationLabel = new Label("", Label.CENTER);
		progressMessageLabel = new Label("", Label.CENTER);

		add(statusLabel);
		add(animationLabel);
		add(progressMessageLabel);
	}
	
	public void setProgress(int progress, int total) {
		String text = "("+progress+"/"+total+")";
		animationLabel.setText(text);
		validate();
		repaint();
	}

	public void setTitle(String title) {	
		statusLabel.setText(title);
		validate();
		repaint();
	}

	public void setProgressMessage(String message) {
		progressMessageLabel.setText(message);
		validate();
		repaint();
	}
	

	/***********************************************************************************************
     *                                      INNER CLASSES 
     ***********************************************************************************************/
    
	private class Animator extends Thread {
		public Animator() {
			setName("StartupPanel.Animator");
		} 
		
		public void run() {
		    isRunning = true;
			
			while(animate) {
				sec++;
				animationLabel.setText(sec+" s");				
				
				// Sleep a little
				try {
					// An interrupt only cuts the pause short; the loop ends only once animate
					// turns false.
					sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		    isRunning = false;
		    synchronized(runningSync) {
		            runningSync.notifyAll();
		    }
		}
	}
	
}
