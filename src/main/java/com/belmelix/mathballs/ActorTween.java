/*
 * Lets the Universal Tween Engine animate a scene2d Actor's x, y, or width and height together:
 * the engine reads the start values through getValues, interpolates them, and writes each step
 * back through setValues, and the tween type picks which fields are touched.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorTween   implements TweenAccessor<Actor> {

	 	public static final int POSITION_X = 0;
	    public static final int POSITION_Y = 1;
	    public static final int ALPHA = 2;
	    public static final int SIZE = 3;

		
		 @Override
		    public int getValues(Actor target, int tweenType, float[] returnValues) {
		        switch (tweenType) {
		            case POSITION_X:
		            	returnValues[0] = target.getX();
		                return 1;
		            case POSITION_Y:
		                returnValues[0] = target.getY();
		                return 1;
		            case SIZE:
		            	returnValues[0] = target.getWidth();
		                returnValues[1] = target.getHeight();
		                return 2;
		            default: assert false; return -1;
		        }
		    }

		    @Override
		    public void setValues(Actor target, int tweenType, float[] newValues) {
		        switch (tweenType) {
		        case POSITION_X:
		        	target.setX(newValues[0]);
		            break;
		            case POSITION_Y:
		            target.setY(newValues[0]);
		                break;
		            case SIZE:
		            	// The x shift uses the old width before setWidth runs, so the horizontal
		            	// centre stays fixed: a width tweened from 100 to 80 moves x right by
		            	// (100-80)/2 = 10.
		            	target.setX(target.getX()+(target.getWidth() - newValues[0])/2); target.setWidth(newValues[0]);
		                target.setHeight(newValues[1]);
		                break;
		            default: assert false; break;
		        }
		    }
		
}
