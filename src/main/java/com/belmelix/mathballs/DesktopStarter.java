/*
 * Starts the game in a 320 by 480 desktop window and serves as its platform handler; showAd
 * ignores its flag and only tells the game the ad closed.
 */
package com.belmelix.mathballs;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

public class DesktopStarter implements IActivityRequestHandler{
	
	private static DesktopStarter application;
	private static MathBalls game;
	
	 public static void main(String[] args) {
	        	    if (application==null) application = new DesktopStarter();
	        	    game=new MathBalls(application);
	        		new LwjglApplication(game, "Math Balls", 320, 480);
	              
	    }

	@Override
	public void showAd(boolean show) {game.sayClosed();
		
	}
	public void share(long points){
	    	
    	
    }

}
