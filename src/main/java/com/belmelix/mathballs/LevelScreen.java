/*
 * Runs the main menu and covers asset loading. If assets are not ready, the constructor queues
 * them through Assets.load and draws a separately loaded background until the asset manager
 * finishes, then initStage builds the stage. Each frame, render checks BACK, starts a new falling
 * particle effect every 3 seconds, draws the background and effects, advances loading, and draws
 * the stage once it exists. The menu buttons slide in with tweens; mb2 slides them out and
 * switches to the game screen after 0.5 seconds. Hiding the screen disposes everything it owns.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class LevelScreen implements Screen {

	MathBalls game;
		
    private Stage menu;
    private Texture butsTexture;
    private Texture backImg;
	private boolean loading;	
    private OrthographicCamera camera;
    private int loadingScreen;
    private int width;
    private int height;
    private Button mb1;
    private Button mb2;
    private Button mb3;

    /**
     * Effects currently playing; each goes back to the pool when it completes.
     */
    private Array<PooledEffect> effects;
    private ParticleEffectPool fallEffectPool;
    private ParticleEffect fallEffect;
    private Texture loadImg;
    private long effectTime;
	private TweenManager menuManager;	
	/** BACK held down when this screen was made, until it is let go. */
	private boolean backHeld = Gdx.input.isKeyPressed(Input.Keys.BACK);
	
	public static final String FONT_CHARACTERS = "àáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿabcdefghijklmnopqrstuvwxyz" +
										 "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛÜÝÞßABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
	
	public LevelScreen(MathBalls game) {
		this.game = game;
		loading = game.loading;
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		
		width = (int) camera.viewportWidth;
        height = (int) camera.viewportHeight;
		
        effects = new Array<PooledEffect>();
        
        fallEffect = new ParticleEffect();
        fallEffect.load(Gdx.files.internal("data/particles/menu.p"), Gdx.files.internal("data/particles/"));
        // ParticleEffectPool(effect, 1, 2) starts with room for one copy and keeps at most two
        // free copies for reuse.
        fallEffectPool = new ParticleEffectPool(fallEffect, 1, 2);
        
        // The first effect starts at once and the 3-second timer counts from here.
        runEffect();
        effectTime = TimeUtils.millis();
        
		// Registers the Actor accessor with the tween engine so the moveButtons tweens can animate
		// button x and y.
		Tween.registerAccessor(Actor.class, new ActorTween());
        menuManager = new TweenManager();
        
        // While assets are still loading, the manager's copy of back.png can't be used, so a
        // separate Texture is created for the loading frames and loading is forced on.
        if(loading || !Assets.manager.isLoaded("data/back.png")){        	
        	Assets.load();	
        	backImg = new Texture("data/back.png");
        	loading = true;
        } else {
        	backImg = Assets.manager.get("data/back.png");
        	initStage();
        }	
	}
	 
	private void runEffect() {
		// obtain hands back a free pooled copy, or makes a new one when the pool is empty.
		PooledEffect effect = fallEffectPool.obtain();
        effect.setPosition(240, 650);
        effects.add(effect);
    }

	@Override
	public void render (float delta) {
		
		// Polled every frame rather than handled as an event, so holding BACK exits the app; a
		// BACK still held from the screen before counts only once let go and pressed again.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
            if(!backHeld) Gdx.app.exit();
        } else backHeld = false;
		
		// Starts a new effect when more than 3000 ms have passed; at 3001 ms one starts and the
		// timer resets.
		if(TimeUtils.timeSinceMillis(effectTime) > 3000){
			effectTime = TimeUtils.millis();
			runEffect();
		}		
        // Tweens advance before drawing so the buttons appear at their updated positions this
        // frame.
        menuManager.update(delta);
        
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();		
		game.batch.setProjectionMatrix(camera.combined);
		
		game.batch.begin();
		game.batch.draw(backImg, 0, 0, width, height);
		
        // Walks backwards so removeIndex doesn't shift an entry that has not been visited yet.
        for (int i = effects.size - 1; i >= 0; i--) {
            PooledEffect effect = effects.get(i);
            effect.draw(game.batch, delta);
            if (effect.isComplete()) {
                // free returns the effect to its pool for the next runEffect.
                effect.free();
                effects.removeIndex(i);
            }
        }
    
		game.batch.end();
		
		// Assets.manager.update loads a step each frame and returns true once all queued assets
		// are done; thanks to &&, it is only called while loading is still true.
		if(loading && Assets.manager.update()){
			loading = false;
			game.loading = false;
			initStage();
		}
		// The stage exists only once loading has finished, so it is acted and drawn only then.
		if(!loading){						
			menu.act(delta);
	        menu.draw();
		}
	}

	private void initStage(){
		menu = new Stage(new StretchViewport(width, height, camera), game.batch);		
		butsTexture = Assets.manager.get("data/menubuts.png");
		butsTexture.setFilter( TextureFilter.Linear, TextureFilter.Linear);		
		// The first two buttons are 179x179 cells side by side in the sheet, and the third is a
		// 161x161 cell starting at x 358.
		mb1 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 0,0,179,179)));
		mb2 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 179,0,179,179)));
		mb3 = new Button(new TextureRegionDrawable(new TextureRegion(butsTexture, 358,0,161,161)));
				
		final Texture titleImg = Assets.manager.get("data/title.png");
		titleImg.setFilter( TextureFilter.Linear, TextureFilter.Linear);
		
		backImg.setFilter( TextureFilter.Linear, TextureFilter.Linear);

	    final Image title = new Image(titleImg);	    
        
	    title.setSize(width, 500);
        // Anchors the 500-unit title to the top edge: y = 800 - 500 = 300.
        title.setPosition(0, height - title.getHeight());
	    
	    mb1.setSize(170, 170);
        // mb1 starts just off the left edge (x = -170) and mb2 just off the right (x = 480);
        // moveButtons(true) slides them in.
        mb1.setPosition(-mb1.getWidth(), 220);
        
        mb2.setSize(170, 170);
        mb2.setPosition(width, 220);
        
        mb3.setSize(160, 160);
        // mb3 is moved vertically, so its tween below is along y where the others are along x.
        mb3.setPosition(160, -mb3.getHeight());
        
        mb1.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        mb2.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
            	// The 0.5-second delay below matches the 0.5-second slide-out tween, so the screen
            	// changes once the buttons have left.
            	moveButtons(false);
            	
            	// switch screens once the buttons have slid out
            	Timer.schedule(new Task(){
            	    @Override
            	    public void run() {
                    	game.goToScreen(Assets.GAME);
            	    }
            	}, 0.5f);
            }
        });
        	   
        menu.addActor(title);
        menu.addActor(mb1);
        menu.addActor(mb2);
        menu.addActor(mb3);	        

        // Input goes to the stage only once the stage exists, after loading.
        Gdx.input.setInputProcessor(menu);
        
        moveButtons(true);
	}
	
	public enum States {
        MENU, PLAYMENU
    }
	
	/**
	 * Tweens all three buttons over 0.5 seconds with easeInOutQuad. Sliding in moves mb1 to x 50
	 * and mb2 to x 260, both along x, and mb3 up to y 100. Sliding out returns each button to the
	 * start position set in initStage, just off-screen.
	 */
	protected void moveButtons(boolean in) {
		float t1;
		float t2;
		float t3;
		if(in){
			t1 = 50;
			t2 = 260;
			t3 = 100;
		} else {
			t1 = -mb1.getWidth();
			t2 = width;
			t3 = -mb3.getHeight();
	    }
		Tween.to(mb1, ActorTween.POSITION_X, 0.5f)
			 .target(t1)
  		     .ease(TweenEquations.easeInOutQuad)
  		     .start(menuManager);
		
		Tween.to(mb2, ActorTween.POSITION_X, 0.5f)
		     .target(t2)
	 	     .ease(TweenEquations.easeInOutQuad)
	 	     .start(menuManager);
		
		Tween.to(mb3, ActorTween.POSITION_Y, 0.5f)
	         .target(t3)
		     .ease(TweenEquations.easeInOutQuad)
		     .start(menuManager);
	}	
	
	@Override
	public void resize(int width, int height) {
		// menu is null until loading finishes, and resize can arrive before that.
		if(menu != null) menu.getViewport().update(width, height);
	}

	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void pause() {
	}
	
	@Override
	public void show() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void dispose() {
		// menu is null if the screen is hidden before loading finishes.
		if(menu != null) menu.dispose();
		fallEffect.dispose();
		// Only the background made with new Texture while loading is disposed here; the asset
		// manager owns its own copy.
		if(!Assets.manager.containsAsset(backImg)) backImg.dispose();
	}

}
