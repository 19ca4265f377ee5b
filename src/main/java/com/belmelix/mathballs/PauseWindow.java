/*
 * Builds a 400 by 400 popup group that serves either as the pause menu or, when pause is false, as
 * the game-over panel, wiring each button to the game object. Construction stops music, loads
 * textures and preferences, creates buttons and their centered labels, places them for the chosen
 * mode, then adds actors back to front starting with the background image. Button clicks call
 * game.doAction with a code, and in pause mode a sound toggle writes the "sound" preference. The
 * game-over mode also shows the stored high score for the current difficulty with a share button,
 * and unpaid builds get a clickable banner under the panel.
 */
package com.belmelix.mathballs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class PauseWindow extends Group
{
	private Button mb1,mb2,mb3;
	private Texture butsTexture;
	private BitmapFont font;
	private MathBalls game;
	private Button sb;
	private Image backImg;
	private Group group;
	public PauseWindow(final MathBalls game,boolean pause,LanguagesManager lang,BitmapFont f)
	{
		super();
		this.game = game;
		font=f;
		// Music is turned off while the window is open; only the pause-mode resume click turns it
		// back on, right before doAction(1).
		game.music(false);
		// Paid builds sit at y 800; without paid the panel is placed at y 980, leaving room for
		// the 180 high banner placed below it at y -180.
		if(game.paid)
			this.setPosition(40, 800);
		else
			this.setPosition(40, 980);
		this.setSize(400,400);
		
		butsTexture = Assets.manager.get("data/balls.png");
		Texture sicon = Assets.manager.get("data/sound.png");
		butsTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		sicon.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Image sic = new Image(sicon);
		Preferences prefs = Gdx.app.getPreferences("MathBalls");
		// Pause mode has three menu buttons plus the sound toggle sb, while game-over mode has
		// only mb1 and mb2. Each face is a 128 by 128 region of the shared balls texture.
		if(pause)
		{
			sb = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 768,0,128,128)),null,new TextureRegionDrawable(new TextureRegion(butsTexture, 0,0,128,128)));
			// sb shows checked when sound is off; a missing "sound" key counts as on, so it then
			// starts unchecked.
			sb.setChecked(!prefs.getBoolean("sound", true));
			mb3 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 0,0,128,128)));
			mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 640,0,128,128)));
			mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 768,0,128,128)));
		}
		else
		{
			mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 0,0,128,128)));
			mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 640,0,128,128)));
		}
		Label.LabelStyle labStyle = new Label.LabelStyle();
		labStyle.font = font;
		labStyle.fontColor = Color.WHITE;
		// l3 starts null and is only assigned and added in pause mode.
		Label l1,l2,l3 = null;
		if(pause)
		{
			l1 = new Label(lang.getString("resume"),labStyle);
			l2 = new Label(lang.getString("restart"),labStyle);
			l3 = new Label(lang.getString("menu"),labStyle);

			// Each label is offset by half its button's size minus half its text bounds, so the
			// text sits centered on that button.
			l1.setPosition(mb1.getWidth()/2-font.getBounds(lang.getString("resume")).width/2, 
					mb1.getHeight()/2-font.getBounds(lang.getString("resume")).height/2);
			l2.setPosition(mb2.getWidth()/2-font.getBounds(lang.getString("restart")).width/2, 
					mb2.getHeight()/2-font.getBounds(lang.getString("restart")).height/2);
			l3.setPosition(mb3.getWidth()/2-font.getBounds(lang.getString("menu")).width/2, 
					mb3.getHeight()/2-font.getBounds(lang.getString("menu")).height/2);
			sic.setSize(60, 60);
			sic.setPosition(sb.getWidth()/2-sic.getWidth()/2, sb.getHeight()/2-sic.getHeight()/2);
		}
		else
		{
			l1 = new Label(lang.getString("restart"),labStyle);
			l2 = new Label(lang.getString("menu"),labStyle);
			l1.setPosition(mb1.getWidth()/2-font.getBounds(lang.getString("restart")).width/2, 
					mb1.getHeight()/2-font.getBounds(lang.getString("restart")).height/2);
			l2.setPosition(mb2.getWidth()/2-font.getBounds(lang.getString("menu")).width/2, 
					mb2.getHeight()/2-font.getBounds(lang.getString("menu")).height/2);
		}
		mb1.add(l1);
		mb2.add(l2);
		if(pause)
		{
			mb3.add(l3);
			sb.add(sic);
		}
		// In parent-local coordinates, pause mode puts two 160 pixel buttons side by side at y
		// 160, mb3 centered beneath them at x 120 and the 70 pixel toggle at the lower right;
		// game-over mode puts its two buttons on one row at y 30.
		if(pause)
		{
			sb.setSize(70, 70);
			sb.setPosition(310, 30);
			mb1.setSize(160, 160);
			mb1.setPosition(20,160);
			mb2.setSize(160, 160);
			mb2.setPosition(220,160);
			mb3.setSize(160, 160);
			mb3.setPosition(120,20);
		}
		else
		{
			mb1.setSize(160, 160);
			mb1.setPosition(20,30);
			mb2.setSize(160, 160);
			mb2.setPosition(220,30);
		}
		backImg = new Image(Assets.manager.get("data/pauseback.png", Texture.class));
		backImg.setSize(this.getWidth(), this.getHeight());
		
		labStyle.font = game.fontl;
		Label l;
		if(pause)
		{
			l = new Label(lang.getString("pause"),labStyle);
		}
		else
		{
			l = new Label(lang.getString("go"),labStyle);
		}
		// The title is centered on x 200, half of the 400 width.
		l.setPosition(200-l.getTextBounds().width/2, 320);
		
		if(pause)
		sb.addListener(
				new ClickListener()
				{
					// The new state comes from the stored preference rather than from the button,
					// and setChecked is called explicitly so the icon matches what is saved; flush
					// persists the change at once.
					public void clicked(InputEvent e,float x, float y)
					{
						Preferences prefs = Gdx.app.getPreferences("MathBalls");
						if(prefs.getBoolean("sound",true))
						{
							sb.setChecked(true);
							game.issound = false;
							prefs.putBoolean("sound", false);
						}
						else
						{
							sb.setChecked(false);
							game.issound = true;
							prefs.putBoolean("sound", true);
						}
						prefs.flush();
					}
				});
		// Codes passed to doAction: in pause mode mb1 sends 1, mb2 sends 2, and mb3 sends 3 and
		// also calls showAd; in game-over mode mb1 sends 2 and mb2 sends 3, matching the restart
		// and menu labels.
		mb1.addListener(
				new ClickListener()
				{
					public void clicked(InputEvent e,float x, float y)
					{
						System.out.print("here");
						if(pause)
						{
							game.music(true);
							game.doAction(1);
						}
						else
						{
							game.doAction(2);
						}
					}
				});
		mb2.addListener(
				new ClickListener()
				{
					public void clicked(InputEvent e,float x, float y)
					{
						System.out.print("here");
						if(pause)
							game.doAction(2);
						else
							game.doAction(3);
					}
				});
		if(pause)
		mb3.addListener(
				new ClickListener()
				{
					public void clicked(InputEvent e,float x, float y)
					{
						System.out.print("here");
						game.doAction(3);
						game.showAd();
					}
				});
		// Actors added earlier draw underneath, so the background goes first and the buttons and
		// title draw over it.
		this.addActor(backImg);
		
		this.addActor(mb1);
		this.addActor(mb2);
		if(pause)
		{
			this.addActor(mb3);
			this.addActor(sb);
		}
		this.addActor(l);
		if(!pause)
		{
			long h=0;
			prefs = Gdx.app.getPreferences("MathBalls");
			
			// Difficulty 1, 2 and 3 read hieasy, hinorm and hihard; any other value leaves h at 0,
			// as does a missing key, since getLong defaults to 0.
			switch(game.difficulty)
			{
			case 1:
				h = prefs.getLong("hieasy");
				break;
			case 2:
				h = prefs.getLong("hinorm");
				break;
			case 3:
				h = prefs.getLong("hihard");
				break;
			}
			// h1 is a final copy so the share listener can capture the score.
			final long h1 = h;
			labStyle.font = game.fontl;
			Label l2a = new Label(h+"",labStyle);
			Label.LabelStyle labStyle1 = new Label.LabelStyle();
			labStyle1.font = game.fontm;
			labStyle1.fontColor = Color.GREEN;
			l = new Label("hiscore:",labStyle1);
			l.setPosition(200-l.getWidth()/2, 260);

			l2a.setPosition(200-l2a.getWidth()/2, 200);
			this.addActor(l);
			this.addActor(l2a);
			Image shb = new Image(Assets.manager.get("data/share.png", Texture.class));
			shb.setSize(64, 64);
			shb.setPosition(325, 220);
			shb.addListener(
					new ClickListener()
					{
						public void clicked(InputEvent e,float x, float y)
						{
							game.share(h1);
						}
					});
			this.addActor(shb);
		}
		if(!game.paid)
		{
			Texture bannerImg = Assets.manager.get(game.lang.getString("banner"));
			bannerImg.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			Image banner = new Image(bannerImg);
			if(!game.paid)
			{
				// The 480 wide banner at x -40 spans the panel's 400 width plus 40 on each side
				// and hangs 180 below it; a click opens the store page.
				banner.setSize(480, 180);
				banner.setPosition(-40, -180);
				banner.addListener(
						new ClickListener()
						{
							public void clicked(InputEvent e,float x, float y)
							{
								Gdx.net.openURI("market://details?id=com.example.gamepremium");
							}
						});
				this.addActor(banner);
			}
		}
	}
	
	
	/**
	 * Delegates unchanged to Group, as do setSize and setY below.
	 */
	@Override
	public void setPosition(float x,float y) 
	{
		super.setPosition(x, y);
	}

	@Override
	public void setSize(float w,float h) 
	{
		
		super.setSize(w,h);
	}
	public void setY(float y) {
		super.setY(y);
	}

}
