/*
 * Tween Engine accessor that reads and writes a scene2d Group's y; POSITION_Y is the only type
 * handled.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Group;

public class GroupTween   implements TweenAccessor<Group> {

	 	public static final int POSITION_Y = 1;
	    public static final int ALPHA = 2;
		
		 @Override
		    public int getValues(Group target, int tweenType, float[] returnValues) {
		        switch (tweenType) {
		            case POSITION_Y:
		                returnValues[0] = target.getY();
		                return 1;
		            
		            default: assert false; return -1;
		        }
		    }

		    @Override
		    public void setValues(Group target, int tweenType, float[] newValues) {
		        switch (tweenType) {		           
		            case POSITION_Y:
		            // Each interpolated step goes straight to setY, so subclass overrides of setY
		            // run on every step of the tween.
		            target.setY(newValues[0]);
		                break;		           
		            default: assert false; break;
		        }
		    }
		
}
