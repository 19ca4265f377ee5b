/*
 * Builds a 480x800 high-score screen once, in the constructor. It shows a stretched background,
 * three atlas buttons labelled with localized difficulty names, the best score for each difficulty
 * read from the "MathBalls" preferences, a heading and a round menu button. render only clears the
 * screen, updates the camera, and acts and draws the stage. The menu button (with a click sound)
 * and the BACK or ESCAPE key both lead to game.goToScreen(2), and hiding the screen disposes its
 * stage.
 */
package com.belmelix.mathballs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class HSScreen implements Screen {

	MathBalls game;
	
	private Stage menu;
    private boolean loading;
    private Texture loadImg;
    private Texture backImg;
    
	private OrthographicCamera camera;
	private int width;
	private int height;

	private BitmapFont fonts;
	
	public static final String FONT_CHARACTERS = "àáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿabcdefghijklmnopqrstuvwxyz" +
		    "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛÜÝÞßABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-.,";
	
	private Sound sound;
	
	public HSScreen(final MathBalls game) {
		this.game = game;
		sound = Assets.manager.get("data/sounds/5.mp3", Sound.class);		
		
	    camera = new OrthographicCamera();
		// Sets up a y-up world of 480x800 units; width and height are read back from it so every
		// position below is in world units, not pixels.
		camera.setToOrtho(false, 480, 800);
		width = (int) camera.viewportWidth;
	    height = (int) camera.viewportHeight;
	    
	    fonts = game.fonts;		
		
		// StretchViewport scales the 480x800 world to fill the window whatever its aspect ratio,
		// and the stage draws with the game's shared batch instead of creating its own.
		menu = new Stage(new StretchViewport(width, height, camera), game.batch);			
		Texture ballsAtlas = Assets.manager.get("data/balls.png", Texture.class );
		// Linear filtering smooths the 128x128 atlas cells when they are drawn at the larger
		// 170x170 button size or shrunk to 100x100.
		ballsAtlas.setFilter( TextureFilter.Linear, TextureFilter.Linear);
		final Button gob1 = new Button(new TextureRegionDrawable(new TextureRegion(ballsAtlas, 512,0,128,128)));
		backImg = Assets.manager.get("data/back.png");
		final Image back = new Image(backImg);
		Button h1 = new Button(new TextureRegionDrawable(new TextureRegion(ballsAtlas, 0,0,128,128)));
		Button h2 = new Button(new TextureRegionDrawable(new TextureRegion(ballsAtlas, 640,0,128,128)));
		Button h3 = new Button(new TextureRegionDrawable(new TextureRegion(ballsAtlas, 768,0,128,128)));
	    back.setPosition(0, 0);
	    back.setSize(width, height);
	    h1.setSize(170, 170);
	    h1.setPosition(20, 530);
	    h2.setSize(170, 170);
	    h2.setPosition(20, 350);
	    h3.setSize(170, 170);
	    h3.setPosition(20, 170);
		LabelStyle labStyle = new LabelStyle();
		labStyle.font = game.fontm;
		labStyle.fontColor = Color.WHITE;
	    final Label hl1 = new Label(game.lang.getString("hard"), labStyle);
	    final Label hl2 = new Label(game.lang.getString("norm"), labStyle);
	    final Label hl3 = new Label(game.lang.getString("easy"), labStyle);
	    // Preferences.getLong returns 0 for a key that was never stored, so a difficulty that has
	    // never been played shows a score of 0.
	    Preferences prefs = Gdx.app.getPreferences("MathBalls");
		labStyle.font = game.fontl;
	    Label text1 = new Label(Long.valueOf(prefs.getLong("hihard")).toString(), labStyle);
	    Label text2 = new Label(Long.valueOf(prefs.getLong("hinorm")).toString(), labStyle);
	    Label text3 = new Label(Long.valueOf(prefs.getLong("hieasy")).toString(), labStyle);
	    // Centres each label in its 170x170 button using the text size measured with game.fonts;
	    // for text 60 units wide and 20 high, the label goes to (85-30, 85-10) = (55, 75) inside
	    // the button.
	    hl1.setPosition(h1.getWidth()/2 - fonts.getBounds(game.lang.getString("hard")).width/2, h1.getHeight()/2 - fonts.getBounds(game.lang.getString("hard")).height/2);
	    hl2.setPosition(h2.getWidth()/2 - fonts.getBounds(game.lang.getString("norm")).width/2, h2.getHeight()/2 - fonts.getBounds(game.lang.getString("norm")).height/2);
	    hl3.setPosition(h3.getWidth()/2 - fonts.getBounds(game.lang.getString("easy")).width/2, h3.getHeight()/2 - fonts.getBounds(game.lang.getString("easy")).height/2);
	    h1.add(hl1);
	    h2.add(hl2);
	    h3.add(hl3);
	    gob1.setSize(100, 100);
	    // Centres the 100-unit button horizontally, at x = 240 - 50 = 190, between y 60 and 160.
	    gob1.setPosition(width/2-50,60);
	    // Centres each score on the column x = 335, to the right of its button, with its y inside
	    // that button's row; for example, 585 falls within h1's span of 530 to 700.
	    text1.setPosition(335-text1.getWidth()/2, 585);
	    text2.setPosition(335-text2.getWidth()/2, 400);
	    text3.setPosition(335-text3.getWidth()/2, 225);
		labStyle.font = fonts;
		labStyle.fontColor = Color.WHITE;
	    final Label hi = new Label(game.lang.getString("hiscore"), labStyle);
		labStyle.font = game.fontt;
	    final Label l1 = new Label(game.lang.getString("menu"), labStyle);
		labStyle.font = fonts;
	    l1.setPosition(gob1.getWidth()/2 - fonts.getBounds(game.lang.getString("menu")).width/2, gob1.getHeight()/2 - fonts.getBounds(game.lang.getString("menu")).height/2);
	    // Centres the heading horizontally from its own measured width, at y = 730 near the top of
	    // the screen.
	    hi.setPosition(width/2 - hi.getWidth()/2, 730);
	    gob1.add(l1);
	    
	    gob1.addListener(new ClickListener() {

	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	        	game.play(sound, 0.5f);
	        	game.goToScreen(2);
	        }
	    });
	    
	    // Actors draw in the order they are added, so the background goes first to stay behind
	    // everything else.
	    menu.addActor(back);
	    menu.addActor(h1);
	    menu.addActor(h2);
	    menu.addActor(h3);
	    menu.addActor(text1);
	    menu.addActor(text2);
	    menu.addActor(text3);
	    menu.addActor(gob1);
	    menu.addActor(hi);
	    
	    // The stage gets each event first. The key handler returns false, so BACK or ESCAPE is
	    // never marked as handled even after it switches screens.
	    Gdx.input.setInputProcessor(new InputMultiplexer(menu,new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                	game.goToScreen(2);
                }
                return false;
            }
        }));
	}

	@Override
	public void dispose() {
		menu.dispose();
	}

	@Override
	public void hide() {		
		// Hiding disposes the stage, so this instance can't be shown again once hidden.
		dispose();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void render(float delta) {
		
		// Clears only the colour buffer; nothing here uses depth.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		// The batch is shared with other screens, so each frame it is pointed at this screen's
		// camera before the stage draws.
		game.batch.setProjectionMatrix(camera.combined);
		menu.act(delta);
        menu.draw();
    
		
	}

	@Override
	public void resize(int width, int height) {
		// Recomputes how the fixed 480x800 world stretches onto the new window size; the layout
		// itself never changes.
		menu.getViewport().update(width, height);
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void show() {
		
	}

}
