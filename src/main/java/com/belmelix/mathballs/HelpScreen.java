/*
 * Shows a help image, chosen through the localized "helpimg" string, inside a vertically scrolling
 * pane over the background, with a round menu button below it. The whole stage is built once in
 * the constructor. Clicking the menu button plays a sound, and it and the BACK or ESCAPE key both
 * call game.goToScreen(2). Hiding the screen disposes the stage.
 */
package com.belmelix.mathballs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class HelpScreen implements Screen {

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
	
	public HelpScreen(final MathBalls game) {
		this.game = game;
		sound = Assets.manager.get("data/sounds/5.mp3", Sound.class);		
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		width = (int) camera.viewportWidth;
	    height = (int) camera.viewportHeight;
	    
	    fonts = game.fonts;
		
		// The stretched 480x800 viewport keeps the layout in world units at any window size, and
		// the shared game batch does the drawing.
		menu = new Stage(new StretchViewport(width, height, camera), game.batch);			
		Texture ballsAtlas = Assets.manager.get("data/balls.png", Texture.class );
		ballsAtlas.setFilter( TextureFilter.Linear, TextureFilter.Linear);
		final Button gob1 = new Button(new TextureRegionDrawable(new TextureRegion(ballsAtlas, 0,0,128,128)));
		backImg = Assets.manager.get("data/back.png");
		final Image back = new Image(backImg);
		// The texture path is itself a localized string, so each language can supply its own help
		// image; it must already be loaded in Assets.manager.
		final Texture helptext = Assets.manager.get(game.lang.getString("helpimg"), Texture.class );
		helptext.setFilter( TextureFilter.Linear, TextureFilter.Linear);
		final Image text = new Image(helptext);
		text.setSize(200, 600);
		final ScrollPane panel = new ScrollPane(text);
		// The pane covers x 20 to 460 and y 180 to 780, leaving the strip below it for the menu
		// button at y 60 to 160.
		panel.setPosition(20,180);
		panel.setSize(440, 600);
	    back.setPosition(0, 0);
	    back.setSize(width, height);
	    gob1.setSize(100, 100);
	    gob1.setPosition(width/2-50,60);
		LabelStyle labStyle = new LabelStyle();
		labStyle.font = game.fontt;
		labStyle.fontColor = Color.WHITE;
	    final Label l1 = new Label(game.lang.getString("menu"), labStyle);
	    // Centres the label inside the 100x100 button using the size of the text as measured with
	    // game.fonts, even though the label draws with game.fontt.
	    l1.setPosition(gob1.getWidth()/2 - fonts.getBounds(game.lang.getString("menu")).width/2, gob1.getHeight()/2 - fonts.getBounds(game.lang.getString("menu")).height/2);
	    gob1.add(l1);
	    gob1.addListener(new ClickListener() {

	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	        	game.play(sound, 0.5f);
	        	game.goToScreen(2);
	        }
	    });
	    
		// Locks horizontal scrolling and allows vertical scrolling, so the help image can only be
		// dragged up and down.
		panel.setScrollingDisabled(true, false);
		// Scroll bars fade out while the pane is idle.
		panel.setFadeScrollBars(true);
	    
	    // Added last, the button draws on top of the pane and the background.
	    menu.addActor(back);
	    menu.addActor(panel);
	    menu.addActor(gob1);
	    
	    // The stage handles touches first; the key handler then sends BACK or ESCAPE to screen 2
	    // and returns false.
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
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		menu.act(delta);
        menu.draw();
	}

	@Override
	public void resize(int width, int height) {
		menu.getViewport().update(width, height);
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void show() {
		
	}

}
