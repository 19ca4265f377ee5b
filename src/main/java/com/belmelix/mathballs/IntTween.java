/*
 * Lets the tween engine animate a GameScreen.Score by passing its value as one float each way.
 * Only tween type VALUE is handled.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.TweenAccessor;

public class IntTween implements TweenAccessor<GameScreen.Score> {

    public static final int VALUE = 1;

    @Override
    public int getValues(GameScreen.Score target, int tweenType, float[] returnValues) {
        switch (tweenType) {
        case VALUE: returnValues[0] = target.getScore(); return 1;
        default: assert false; return -1;
        }
    }

    @Override
    public void setValues(GameScreen.Score target, int tweenType, float[] newValues) {
        switch (tweenType) {
        // The cast truncates, so an interpolated 12.9 is written back as 12.
        case VALUE: target.setScore((long) newValues[0]); break;
        default: assert false; break;
        }
    }

}
