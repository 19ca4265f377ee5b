/*
 * Shows a star-rating popup that slides in from y 800 to y 200 and slides back out to be removed,
 * with game.state set to 2 while it is open and 1 after it leaves. Touching a star records
 * lastrate and redraws the row. The two buttons then move through step 1, asking for a rating, and
 * step 2, reached only after a five-star choice, asking to rate in the store. Choices are reported
 * through game.sayRate codes and the "novote" preference, and all motion comes from tweenManager,
 * which act advances.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class RatingWindow extends Group
{
	private Button mb1,mb2;
	private Array<Image> stars;
	private Texture butsTexture;
	private BitmapFont font;
	private MathBalls game;
	
	private TweenManager tweenManager;
	private Image backImg;
	private LanguagesManager lang;
	
	int state=0;
	
	public RatingWindow(final MathBalls game)
	{
		super();
		this.game=game;
		game.state=2;
		// step starts at 1, so stars respond to touches until a five-star confirmation moves it to
		// 2; the lastrate initializer of 4 has already run by now, right after super().
		this.step=1;
		font = game.fontt;
		lang = game.lang;
		backImg = new Image(Assets.manager.get("data/pauseback.png", Texture.class));
		this.addActor(backImg);
		
		stars = new Array<Image>();
		
		butsTexture = Assets.manager.get("data/balls.png");
		butsTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Stars are 70 wide with 8 pixel gaps: x is 8*(i+1)+i*70, giving 8 for i 0 and 320 for i
		// 4, so the row ends at 390 inside the 400 width.
		for(int i=0;i<5;i++)
		{
			stars.add(new Image(new TextureRegion(butsTexture, 768,0,128,128)));
			stars.get(i).setSize(70, 70);
			stars.get(i).setPosition(8*(i+1)+i*70, 180);
			this.addActor(stars.get(i));
			// rate is a final copy of i so each listener keeps its own star index.
			final int rate = i;
			stars.get(i).addListener(new InputListener()
			{
				public boolean touchDown(InputEvent e,float x, float y, int pointer, int button)
				{
					if(step==1)
					{
						lastrate = rate;
						updateRate();
					}
					return true;
				}
			});
		}
		mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 512,0,128,128)));
		mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 640,0,128,128)));
		
		mb1.setSize(150, 150);
		mb1.setPosition(30,20);
		mb2.setSize(150, 150);
		mb2.setPosition(220,20);
		// Registering the accessor lets Tween drive POSITION_Y of any Actor, including this group.
		Tween.registerAccessor(Actor.class, new ActorTween());
		tweenManager = new TweenManager();
		
		
		
		this.setSize(400,400);
		this.setPosition(40, 800);
		// This tween and the one in goAway advance only through act, which updates tweenManager.
		Tween.to(this,ActorTween.POSITION_Y,0.5f).target(200).ease(TweenEquations.easeInOutQuad).start(tweenManager);
		
		Label.LabelStyle labStyle = new Label.LabelStyle();
		labStyle.font = font;
		labStyle.fontColor = Color.WHITE;
		
		final Label l1 = new Label(lang.getString("rate1"),labStyle);
		Label l2 = new Label(lang.getString("rate2"),labStyle);
		Label l3 = new Label(lang.getString("rate3"),labStyle);
		
		l1.setPosition(20, 310);
		l2.setPosition(mb1.getWidth()/2-font.getBounds(lang.getString("rate2")).width/2, 
				mb1.getHeight()/2-font.getBounds(lang.getString("rate2")).height/2);
		l3.setPosition(mb2.getWidth()/2-font.getBounds(lang.getString("rate3")).width/2, 
				mb2.getHeight()/2-font.getBounds(lang.getString("rate3")).height/2);
		
		l1.setWrap(true);
		l1.setAlignment(Align.center);
		l1.setWidth(360);
		
		mb1.add(l2);
		mb2.add(l3);
		
		// In step 1, a five-star choice (lastrate 4) swaps the prompt to rate4, enters step 2 and
		// reports 50, while any lower choice just closes with no report. In step 2, the click sets
		// novote, reports 51, opens the store page for the paid or free build, and closes.
		mb1.addListener(
				new ClickListener()
				{
					public void clicked(InputEvent e,float x, float y)
					{
						Preferences prefs = Gdx.app.getPreferences("MathBalls");
						if(step==1)
						{
							if(lastrate==4)
							{
								l1.setText(lang.getString("rate4"));
								step = 2;
								game.sayRate((lastrate+1)*10);
								
							}
							else
							{
								goAway();
							}
						}
						else
						{
							prefs.putBoolean("novote", true);
							game.sayRate((lastrate+1)*10+1);
							if(game.paid)
								Gdx.net.openURI("market://details?id=com.example.gamepremium");
							else
								Gdx.net.openURI("market://details?id=com.example.game");
							goAway();
						}
						prefs.flush();
					}
				});
		// Declining reports step+60, so 61 in step 1 and 62 in step 2; only declining at step 2
		// also sets novote.
		mb2.addListener(
				new ClickListener()
				{
					public void clicked(InputEvent e,float x, float y)
					{
						Preferences prefs = Gdx.app.getPreferences("MathBalls");
						if(step==2)
						{
							prefs.putBoolean("novote", true);
						}
						prefs.flush();
						game.sayRate(step+60);
						goAway();
					}
				});
		this.addActor(mb1);
		this.addActor(mb2);
		
		this.addActor(l1);
	}
	protected int lastrate=4;
	protected int step;
	/**
	 * Stars 0 through lastrate get the region used at construction and the rest get a different
	 * region; for lastrate 2, stars 0 to 2 keep the first look and stars 3 and 4 switch.
	 */
	protected void updateRate()
	{
		int i;
		for(i=0;i<=lastrate;i++)
		{
			stars.get(i).setDrawable(new TextureRegionDrawable(new TextureRegion(butsTexture, 768,0,128,128)));
		}
		for(i=lastrate+1;i<5;i++)
		{
			stars.get(i).setDrawable(new TextureRegionDrawable(new TextureRegion(butsTexture, 256,0,128,128)));
		}
	}
	@Override
	public void setPosition(float x,float y) 
	{
		super.setPosition(x, y);
	}

	/**
	 * Keeps the background covering the whole group; backImg must exist before this runs, which is
	 * why the constructor sizes the group only after creating it.
	 */
	@Override
	public void setSize(float w,float h) 
	{
		super.setSize(w,h);
		backImg.setSize(this.getWidth(), this.getHeight());
	}
	public void setY(float y) {
		super.setY(y);
	}
	private Group group;
	/**
	 * Slides up to y 800 over half a second, then the callback sets game.state to 1 and detaches
	 * this group from its parent.
	 */
	public void goAway()
	{
		Tween.to(this,ActorTween.POSITION_Y,0.5f).target(800).ease(TweenEquations.easeInOutQuad).setCallback(
				new TweenCallback()
				{
					public void onEvent(int type, BaseTween<?> source)
					{
						game.state = 1;
						remove();
					}
				}).start(tweenManager);
	}
	
	/**
	 * Feeds each frame's delta to tweenManager, which moves this group's y and fires the goAway
	 * callback when that tween ends.
	 */
	@Override
	public void act(float delta)
	{
		tweenManager.update(delta);
	}
}
