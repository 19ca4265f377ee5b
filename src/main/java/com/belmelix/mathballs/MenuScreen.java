/*
 * Runs the menu screen. A fixed 480 by 800 camera drives a stretched stage, drawn over a
 * background and a repeating falling-particle effect. The constructor builds the stage at once
 * when assets are ready; otherwise it starts loading them, and render polls the asset manager each
 * frame and builds the stage when loading ends. initStage makes either the main menu or the
 * difficulty menu from three buttons that slide in with tweens. A click slides them out and, half
 * a second later, switches screen or rebuilds the stage as the difficulty menu. A repeating timer
 * adds the ad banner once sceneReady is set, and pause, resume and hide reset that state.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen implements Screen {
	private BitmapFont fonts;
	private TweenManager menuManager;
	private Stage menu;
	/**
	 * True while assets are queued; render keeps calling Assets.manager.update() until it returns
	 * true.
	 */
	private boolean loading;
	private int width;
	private int height;
	private OrthographicCamera camera;
	private Button mb1;
	private Button mb2;
	private Button mb3;
	public enum States {MENU, PLAYMENU}
	private boolean togo;
	private Texture butsTexture;
	private Texture loadImg;
	private int loadingScreen;
	/**
	 * Set at the end of initStage and cleared in hide; the banner timer waits for it, so the
	 * banner is added only once a stage exists.
	 */
	private boolean sceneReady = false;
	private RatingWindow pw;
	private ParticleEffectPool fallEffectPool;
	private Array<PooledEffect> effects;
	private ParticleEffect fallEffect;
	/**
	 * Time in ms when the last effect was spawned; render spawns another once more than 3000 ms
	 * have passed.
	 */
	private long effectTime;
	MathBalls game;
	private Texture backImg;
	private GameBanner gBanner;
	private Sound sound;
	private long fromclick;
	/**
	 * Keeps each timer cycle from adding the banner more than once; it is reset whenever the
	 * banner leaves the stage.
	 */
	protected boolean bannerloaded;

	public MenuScreen(MathBalls game) {
		this.game=game;
		loading = game.loading;
		camera = new OrthographicCamera();
		// All layout numbers and the StretchViewport use these 480 by 800 units, not screen
		// pixels.
		camera.setToOrtho(false, 480, 800);
		width=(int)camera.viewportWidth;
		height=(int)camera.viewportHeight;
		if(!game.paid) initBanner();
		effects=new Array<ParticleEffectPool.PooledEffect>();
		fallEffect=new ParticleEffect();
		fallEffect.load(Gdx.files.internal("data/particles/menu.p"), Gdx.files.internal("data/particles/"));
		fallEffect.getEmitters().get(0).getSprite().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The pool starts with one effect and keeps at most two freed effects for reuse.
		fallEffectPool=new ParticleEffectPool(fallEffect, 1, 2);
		runEffect();
		effectTime=TimeUtils.millis();
		Tween.registerAccessor(Actor.class, new ActorTween());
		menuManager = new TweenManager();
		// The stage is built at once only when nothing is loading and the menu texture is already
		// in the manager; otherwise every asset is cleared and queued again.
		if(!loading && Assets.manager.isLoaded("data/menubuts.png")){
			backImg=Assets.manager.get("data/back.png");
			initStage(true);
		} 
		else{ Assets.clear(); 
		Assets.load(); 
		// This texture is loaded directly, outside the manager, so the background can be drawn
		// while the queue loads.
		backImg=new Texture("data/back.png"); 
		loading=true;
		}	
	}
	private void initBanner(){
		gBanner=new GameBanner(width,height);
		 // After a 0.3 s delay the task runs every 0.3 s, with 50 repeats after the first run,
		 // about 15 s in all.
		 Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
            	Gdx.app.log("message", "timer");
                	if(sceneReady && !bannerloaded && gBanner!=null){
                	menu.addActor(gBanner);
                	bannerloaded=true;
                	
                	}
            	
            }
        },0.3f,0.3f, 50);
	}
	
	
	private void runEffect() {
		final ParticleEffectPool.PooledEffect effect=fallEffectPool.obtain();
		// Placed at the horizontal centre of the 480-wide view, near the top.
		effect.setPosition(240, 650);
		effects.add(effect);
	}
	@Override
	public void dispose() {
		 if(gBanner!=null) gBanner.destroy();
		 gBanner=null;
		 if(menu!=null) menu.dispose();
		 fallEffect.dispose();
		 // Only a texture made directly in the constructor is freed here; a texture owned by the
		 // manager is left for the manager to release.
		 if(!Assets.manager.containsAsset(backImg)) backImg.dispose();
	}

	@Override
	public void hide() {
		// Hiding disposes the stage, the particle effect and the banner, and clearing sceneReady
		// stops the timer from adding a banner.
		dispose();
		sceneReady =false;
	}

	@Override
	public void pause() {
		 // The banner is taken off the stage and dropped; resume starts a new timer, which makes a
		 // fresh banner and adds it again.
		 if(gBanner!=null) gBanner.remove();
		 gBanner=null;
		 bannerloaded=false;

		
	}

	@Override
	public void resume() {	
		if(!game.paid) initBanner();
		
		Gdx.app.log("message", "resumed");
	}

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		if(TimeUtils.timeSinceMillis(effectTime)>3000){
			effectTime=TimeUtils.millis();
			runEffect();
		}
		menuManager.update(delta);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			camera.update();
			game.batch.setProjectionMatrix(camera.combined);
			game.batch.begin();
			game.batch.draw(backImg, 0,0,width,height);
			// The loop runs backwards so that removeIndex on a finished effect does not shift the
			// entries still to visit; free returns the effect to the pool.
			for(int i=effects.size-1;i>=0;i--){
			PooledEffect effect=effects.get(i);
			effect.draw(game.batch,delta);
			if(effect.isComplete()){
				effect.free();
				effects.removeIndex(i);
			}
			}
			game.batch.end();
			// Polled once per frame. When update() reports that everything is loaded, the stage is
			// built, and game.loading is cleared so a later MenuScreen builds its stage at once.
			if(loading){
				if(Assets.manager.update()){
					loading=false;
					game.loading = false;
					initStage(true);
				}
			}
		// The stage is drawn after the batch ends, so the buttons sit over the background and the
		// particles.
		if(!loading && menu!=null){
			menu.act(delta);
			menu.draw();
		}
		
	}

	@Override
	public void resize(int width, int height) {
		// Before the stage exists a resize is ignored; the new stage uses the fixed 480 by 800
		// size anyway.
		if(menu!=null) menu.getViewport().update(width, height);
		
	}

	/**
	 * mainMenu chooses between the main menu (regions of menubuts.png) and the difficulty menu
	 * (regions of balls.png with centred labels); both share the layout, tweens and click handling
	 * below.
	 */
	private void initStage(boolean mainMenu) {
		fonts=game.fonts;
		sound = Assets.manager.get("data/sounds/5.mp3", Sound.class);
		menu=new Stage(new StretchViewport(width,height,camera), game.batch);
		if(mainMenu){
		butsTexture = Assets.manager.get("data/menubuts.png");
				butsTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		// Regions are cut side by side from one texture: 179 px squares at x 0 and x 179, then a
		// 161 px square at x 358.
		mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,0,0,179,179)));
		mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,179,0,179,179)));
		mb3 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,358,0,161,161)));
		} else {
			butsTexture = Assets.manager.get("data/balls.png");
			butsTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,0,0,128,128)));
		mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,640,0,128,128)));
		mb3 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture,768,0,128,128)));
		Label.LabelStyle labStyle=new Label.LabelStyle();
		labStyle.font=fonts;
		labStyle.fontColor=Color.WHITE;
		Label l1=new Label(game.lang.getString("hard"),labStyle);
		Label l2=new Label(game.lang.getString("norm"),labStyle);
		Label l3=new Label(game.lang.getString("easy"),labStyle);
		// Each label is centred in its button from sizes taken at this point, when a button still
		// matches its 128 px region; a text 60 px wide starts at x = 64 - 30 = 34.
		l1.setPosition(mb1.getWidth()/2-fonts.getBounds(game.lang.getString("hard")).width/2, mb1.getHeight()/2-fonts.getBounds(game.lang.getString("hard")).height/2);
		l2.setPosition(mb2.getWidth()/2-fonts.getBounds(game.lang.getString("norm")).width/2, mb2.getHeight()/2-fonts.getBounds(game.lang.getString("norm")).height/2);
		l3.setPosition(mb3.getWidth()/2-fonts.getBounds(game.lang.getString("easy")).width/2, mb3.getHeight()/2-fonts.getBounds(game.lang.getString("easy")).height/2);
		mb1.add(l1);
		mb2.add(l2);
		mb3.add(l3);
		
		}
		Texture titleImg=Assets.manager.get("data/title.png");
		titleImg.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		final Image title=new Image(titleImg);
		// The title spans the full width at 500 units high and is anchored to the top edge, at y =
		// 800 - 500 = 300.
		title.setSize(width, 500);
		title.setPosition(0, height-title.getHeight());
		Texture bannerImg=Assets.manager.get("data/banner1.png");
		bannerImg.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		final Image banner=new Image(bannerImg);
		// The promo banner covers the top 75 units and opens a store URI when clicked.
		if(!game.paid){
		banner.setSize(width, 75);
		banner.setPosition(0, height-75);
		banner.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x,
					float y) {
				Gdx.net.openURI("market://details?id=com.belmelix.mathballspremium");
			}
		});
		}
		mb1.setSize(170, 170);
		// Every button starts off screen: mb1 left of x 0, mb2 right of x 480, mb3 below y 0;
		// moveButtons(true) at the end slides them in.
		mb1.setPosition(-mb1.getWidth(), 220);
		mb2.setSize(170, 170);
		mb2.setPosition(width, 220);
		mb3.setSize(160, 160);
		mb3.setPosition(160, -mb3.getHeight());
		mb1.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x,
					float y) {
				game.play(sound, 0.5f);
				moveButtons(false);
			// The 0.5 s delay matches the slide-out tween, so the screen changes only after the
			// buttons have left.
			Timer.schedule(new Timer.Task() {
  		    @Override
  		    public void run() {
  		    	if(mainMenu)game.goToScreen(Assets.HELP);
  		    	else{
  		    	game.difficulty=3;
  		    	game.goToScreen(Assets.GAME);
  		    	}
  		    
  		    }
  		}, 0.5f);
				
			}
			
		});
		mb2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x,
					float y) {
				game.play(sound, 0.5f);
				moveButtons(false);
				Timer.schedule(new Timer.Task() {
		  		    @Override
		  		    public void run() {
		  		    	// On the main menu the second button rebuilds this stage as the difficulty
		  		    	// menu. Clearing the stage also removes the banner actor, so bannerloaded
		  		    	// is reset and a new banner timer is started before initStage(false).
		  		    	if(mainMenu){
		  		    		menu.clear();
		  		    		bannerloaded=false;
		  		    		if(!game.paid) initBanner();
		  		    		initStage(false);	
		  		    	}
		 		    		else{
		 		    			 game.difficulty=2;
		 		    			 game.goToScreen(Assets.GAME);	
		 		    	}
		  		    
		  		    }
		  		}, 0.5f);
			}
			
		});
		mb3.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x,
					float y) {
				game.play(sound, 0.5f);
				moveButtons(false);
				Timer.schedule(new Timer.Task() {
		  		    @Override
		  		    public void run() {
		  		    	if(mainMenu)game.goToScreen(4);
		 		    	else {
		 		    		 game.difficulty=1;
		 		    		 game.goToScreen(Assets.GAME);
		 		    	}
		  		    }
		  		}, 0.5f);
				
				
			}
			
		});
		menu.addActor(title);
		if(!game.paid) menu.addActor(banner);
		menu.addActor(mb1);
		menu.addActor(mb2);
		menu.addActor(mb3);
		// The stage gets input first. The key adapter then handles back or escape: the difficulty
		// menu calls goToScreen(2), and the main menu exits the app.
		Gdx.input.setInputProcessor(new InputMultiplexer(menu, new InputAdapter(){
			 @Override
		      public boolean keyDown(int keycode) {
		      	if(keycode==Keys.BACK || keycode==Keys.ESCAPE){
		      		if(!mainMenu)game.goToScreen(2);
		      		else Gdx.app.exit();
		      	}
		      	return false;
		      }
		}));
		// Set before the slide-in, so the banner timer can attach the banner on its next tick.
		sceneReady=true;
		moveButtons(true);
	}
	/**
	 * With in true the targets are the on-screen spots (mb1 x 50, mb2 x 260, mb3 y 100); with
	 * false they are the off-screen starts. Each tween runs 0.5 s with quadratic easing and moves
	 * only through menuManager.update in render.
	 */
	protected void moveButtons(boolean in) {
		float pos1,pos2,pos3;
		if(in){
			pos1=50;
			pos2=260;
			pos3=100;
		}
		else{
			pos1=-mb1.getWidth();
			pos2=width;
			pos3=-mb3.getHeight();
		}
		Tween.to(mb1, ActorTween.POSITION_X, 0.5f).target(pos1)
		.ease(TweenEquations.easeInOutQuad)
		.start(menuManager);
		Tween.to(mb2, ActorTween.POSITION_X, 0.5f).target(pos2)
		.ease(TweenEquations.easeInOutQuad)
		.start(menuManager);
		Tween.to(mb3, ActorTween.POSITION_Y, 0.5f).target(pos3)
		.ease(TweenEquations.easeInOutQuad)
		.start(menuManager);
		
	}

}
