/*
 * Draws one game ball as a scene2d actor with a random number from 1 to 9, optional bonus artwork
 * and a highlight when checked. It keeps a bounds Rectangle in step with its position and size.
 * setPosition also records the resting y, and animDown tweens the ball back to it through the
 * manager handed in by setFalling.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class Ball extends Actor {

	
	int number;
	 int color;
	 boolean inside = false,checked=false;
	 TextureRegion ball;
	 Texture hover;
	 private BitmapFont font;
	 private Texture bonus;
	 private Array<TextureRegion> bonuses;
	 public static final String FONT_CHARACTERS = "0123456789";
	 protected int fallRange = 0;
	 Rectangle bounds;
	 boolean dragging=false;
	 private TweenManager tm;
	 private float diff,targety;
	 /**
	  * -1 means no bonus; 0 draws bonus region 0 in place of the ball and keeps the number; 1 or
	  * more draws that region over the ball and hides the number.
	  */
	 public int nbonus = -1;
	
    public Ball(int color, TextureRegion ball, Array<Texture> res, Array<TextureRegion> bonuses,BitmapFont font) {
    	this.font=font;
        this.number = MathUtils.random(1,9);
        this.color = color;
        this.ball = ball;
        
        this.hover = res.get(0);
        this.bonus = res.get(1);
        
        this.bonuses=bonuses;

        
        bounds = new Rectangle();
        
        
               
        
    }
 
    @Override
    public void act(float delta) {
    }
    
    @Override
	public void draw(Batch batch, float parentAlpha) {
	
    	if (nbonus==0) batch.draw(bonuses.get(nbonus),getX(),getY(),getWidth(),getHeight());
    	else batch.draw(ball,getX(),getY(),getWidth(),getHeight());
    	if (nbonus>=1) batch.draw(bonuses.get(nbonus),getX(),getY(),getWidth(),getHeight());
    	if (nbonus<1)font.draw(batch, number+"", getX()+ getWidth()/2 - font.getBounds(number+"").width/2, getY() + getHeight()/2 + font.getBounds(number+"").height/2);
    	
    
    
    	if (nbonus!=-1) batch.draw(bonus,getX()-4,getY()-4,getWidth()+8,getHeight()+8);
    	    
    	// Scales the hover texture by the ball width over 128, then centres it: a 160-wide hover
    	// on a 64-wide ball gives 80, so diff is 8 on each side.
    	diff = (hover.getWidth()*getWidth()/128 - getWidth())/2;
    	if (checked) batch.draw(hover,getX()-diff,getY()-diff,getWidth()+diff*2,getHeight()+diff*2);
	}

    public void setPosition (float x, float y) {
		super.setPosition(x, y);
		bounds.setPosition(x, y);
		targety = y;
		
	}
    
    public void setSize (float width, float height) {
		super.setSize(width, height);
		bounds.setSize(width, height);
		
	}
    
    
    
	/**
	 * Unlike setPosition, this leaves targety alone, so tweens that move the ball through setY
	 * keep its resting height.
	 */
	@Override
	public void setY(float y) {
		super.setY(y);
		bounds.setY(y);
	}

	/**
	 * setFalling must be called first so that tm is set; the tween only advances while that
	 * manager is updated.
	 */
	public void animDown(){
		Tween.to(this, ActorTween.POSITION_Y, 0.3f).target(targety).ease(TweenEquations.easeInOutQuad).start(tm);
	}
	
	public void setFalling(TweenManager tm){
		this.tm = tm;
	}
	
	public float getTarget(){
		return targety;
		
	}
}
