/*
 * Runs one timed round of the ball game: a board of columns of Ball actors, where the player drags
 * a chain of neighbouring, colour-matched balls and lets go to score it. The stage listener from
 * initListeners builds the int[][] path while dragging. On release it multiplies the ball numbers
 * into the score and appends cells cleared by bonuses to the same path. It then schedules a task
 * that removes those balls and calls animateFalling to refill the columns with tweens. render
 * advances both tween managers, draws arrows, timer, score and particles, then calls updateTimer,
 * which ends the round at zero. game.state is shared with the menus (1 playing, 2 paused, 3 game
 * over), and the fields i, j and pos are loop counters reused by several methods.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Arrays;
import java.util.Comparator;

public class GameScreen implements Screen {
    public enum States {
        PLAYING, GAMEOVER, PAUSED
    }
	public static final String FONT_CHARACTERS = "àáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿabcdefghijklmnopqrstuvwxyz" +
			"ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛÜÝÞßABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-!";
	private OrthographicCamera camera;

	/**
	 * Viewport size in world units, fixed at 480 x 800 by the camera set up in the constructor.
	 */
	private int height;
	private int width;
	/**
	 * Screen aspect divided by view aspect; a 1080 x 1920 screen gives 0.5625 / 0.6 = 0.9375.
	 */
	private float ratio;
	/**
	 * Starts as the bottom margin kept free for an ad (77, or 0 when paid), then becomes the y
	 * where row 0 of the board starts.
	 */
	private int adSpace;

	/**
	 * Board size in rows (ballsHeight) and columns (ballsWidth), and each ball's drawn size and
	 * the margin around it, all in world units.
	 */
	private int ballsHeight;
	private int ballsWidth;
	private int ballSizew;
	private int ballSizeh;
	private int ballMargin;

	/**
	 * Particle effects still playing; render draws them and frees each one back to its pool once
	 * it completes.
	 */
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();

	/**
	 * ballManager tweens actor positions (falling balls, the pause window) and intManager tweens
	 * the score; render updates both every frame.
	 */
	private TweenManager ballManager;
	private TweenManager intManager;

	/**
	 * False from a valid release until the removal task has run, so touches can't change the path
	 * while it is being cleared.
	 */
	protected boolean ballsReady;

	private Array<Integer>  cells;
	private Array<Rectangle> cellsbounds;

	private Texture backImg;
	private Stage stage;
	private InputListener stageListener;
	private Group mainGroup, scorePanel;

	protected PauseWindow pw;

	private BitmapFont fonts, fontm, fontl ;

	private long lastTouchTime;
	/**
	 * Last ball added to the path, encoded as row * ballsWidth + column, so touchDragged ignores
	 * the pointer while it stays on that ball.
	 */
	private int lastball;
	private int tries;

	/**
	 * Sprite currently being sized and placed; setArrow and setaCenter work on it in place.
	 */
	private Sprite tsprite;

	/**
	 * Each entry is {row, column}; balls are looked up as balls.get(column).get(row). Bonuses
	 * append cleared cells past the dragged path, so it has a slot for each cell of the largest
	 * board, 8 x 11, to hold the dragged path plus every bonus-cleared cell.
	 */
	private int[][] path;
	/**
	 * Count of filled entries at the start of path; entries beyond it are stale.
	 */
	private int  pathindex;
	/**
	 * Fewest path entries a release needs to score; shorter paths are simply unchecked.
	 */
	protected int matchValue = 3;
	/**
	 * Indexed by game.difficulty; createBall gives a new ball a bonus roll with chance 1 in (value
	 * + 1), e.g. 1 in 14 for difficulty 1.
	 */
	private int[] difbonus = {0,13,17,20};
	/**
	 * Highest colour index drawn for new balls, inclusive, so 5 gives six colours and 6 gives all
	 * seven regions in ballimg.
	 */
	private int[] difcolor = {0,5,5,6};

	/**
	 * timer counts tenths of a second: it starts and is capped at 600, and updateTimer lowers it
	 * by one per tick.
	 */
	private int level = 6, timer;
	private Array<Array<Ball>> balls;
	private Array<TextureRegion> ballimg;
	/**
	 * Shared loop counters, reassigned by the touch handlers, render, initCells and
	 * animateFalling, so no method can keep a value in them across a call to another.
	 */
	private int i, j, pos;
	private Score score = new Score();
	/** What the score reaches once every running score tween has ended. */
	private long scoreTarget;
	/**
	 * bigtimer shows the countdown only in the last five seconds; timerup is the floating "+N sec"
	 * label of the time bonus.
	 */
	private Label bigtimer, timerup;
	
	private FPSLogger fpsl;
	private Texture goImg;
	private Stage goDialog;
	private boolean dragging;
	/**
	 * Hover and bonus-background textures handed to every Ball, and the five bonus icon regions
	 * cut side by side from the bonus atlas.
	 */
	private Array<Texture> forBall;
	private Array<TextureRegion> bonuses;
    private int trand;

    private Sound s1, s2, s3, s4, s6;
	MathBalls game;
	private Array<Texture> arrowParts;
	protected Array<Sprite> arrows;

    private int lastindex;
    /**
     * Colour the current path is locked to; -1 means not yet locked, so any colour may follow.
     */
    private int lastcolor;
    /**
     * Time of the last timer tick, used by updateTimer to space ticks at least 100 ms apart.
     */
    private long lastTick;
	private boolean restart;
	private TweenManager manager1;

    public GameScreen(final MathBalls game) {
        this.game = game;
        game.sayRate(game.difficulty + 700);
        if (game.backMusic != null)
			game.backMusic.stop();
		// Texture filters and sounds are fetched from the shared asset manager, which must have
		// loaded them before this screen is built.
		game.music(true);

		fpsl = new FPSLogger();
        fonts = game.fonts;
        fontm = game.fontm;
        fontl = game.fontl;
        ballsReady = true;
        s1 = Assets.manager.get("data/sounds/1.mp3", Sound.class);
        s2 = Assets.manager.get("data/sounds/2.mp3", Sound.class);
        s3 = Assets.manager.get("data/sounds/3.mp3", Sound.class);
        s4 = Assets.manager.get("data/sounds/4.mp3", Sound.class);
        s6 = Assets.manager.get("data/sounds/6.mp3", Sound.class);

		Texture bonusAtlas = Assets.manager.get("data/bonuses.png");
        bonusAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        forBall = new Array<>();
        bonuses = new Array<>();
		forBall.add(Assets.manager.get("data/hover.png", Texture.class));
		forBall.add(Assets.manager.get("data/bonusback.png", Texture.class));
		bonuses.add(new TextureRegion(bonusAtlas, 0, 0,128,128));
		bonuses.add(new TextureRegion(bonusAtlas, 128, 0,128,128));
		bonuses.add(new TextureRegion(bonusAtlas, 256, 0,128,128));
		bonuses.add(new TextureRegion(bonusAtlas, 384, 0,128,128));
		bonuses.add(new TextureRegion(bonusAtlas, 512, 0,128,128));

		forBall.get(0).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		forBall.get(1).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		camera = new OrthographicCamera();
        // y points up, so row 0 of each column is the bottom row of the board.
        camera.setToOrtho(false, 480, 800);

        width = (int) camera.viewportWidth;
        height = (int) camera.viewportHeight;
        
		float screenAspect = Gdx.graphics.getWidth() * 1.0f / Gdx.graphics.getHeight();
		float viewAspect = width * 1.0f / height;
		ratio = screenAspect / viewAspect;

		backImg = Assets.manager.get("data/back.png");
		Texture ballsAtlas = Assets.manager.get("data/balls.png");
		Texture misc = Assets.manager.get("data/circles.png");
		ballsAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bonusAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		misc.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontm.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontl.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		arrowParts = new  Array<Texture>();
		arrows = new Array<Sprite>();
		arrowParts.add(Assets.manager.get("data/arrow.png", Texture.class));
		arrowParts.add(Assets.manager.get("data/line.png", Texture.class));
		arrowParts.add(Assets.manager.get("data/dot.png", Texture.class));

		ballimg = new Array<TextureRegion>();
        // One slot for each cell of the largest board, 8 x 11 = 88.
        path = new int[8 * 11][2];
        pathindex = 0;
        // Seven 128-pixel colour regions side by side; a ball's colour is its index here.
        for (int i = 0; i < 7; i++) {
        	ballimg.add(new TextureRegion(ballsAtlas, i*128, 0,128,128));
		}

		adSpace = 77;
		if (game.paid)
			adSpace = 0;

		// Only paid players on screens wider than 400 density-independent units get the 8 x 11
		// board; a 1080-pixel screen at density 3 measures 360 and gets 7 x 10 when paid.
		if ((Gdx.graphics.getWidth() / Gdx.graphics.getDensity() > 400) && game.paid) {
			ballsWidth = 8;
			ballsHeight = 11;
		}
		else {
			ballsWidth = 7;
			ballsHeight = 9;
			if (game.paid)
				ballsHeight = 10;
		}
		ballMargin = 4;

		// Worked example, 7 x 9 unpaid: width 480 / 7 = 68 - 8 = 60, and height * 10 / 11 = 727,
		// (727 - 77) / 9 = 72 - 8 = 64.
		ballSizew = (width / ballsWidth) - ballMargin*2;
		ballSizeh = ((height * 10 / 11 - adSpace) / ballsHeight) - ballMargin*2;

		// Same example: 727 - 9 * (64 + 8) = 79, so the grid ends exactly at 727, just under the
		// top strip of 800 / 11 = 72.
		adSpace = height * 10 / 11 - ballsHeight * (ballSizeh + ballMargin*2);

		// StretchViewport stretches the fixed 480 x 800 world to fill the screen, so touch
		// coordinates arrive in world units.
		stage = new Stage(new StretchViewport(width,height,camera), game.batch);

		// The stage gets input first; the adapter after it handles Back or Escape, pausing while
		// playing and leaving to screen 2 after game over, and returns false so the key isn't
		// consumed.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					switch (game.state) {
						case 1: // playing
							callPause();
							break;
						case 3: // game over
							game.goToScreen(2);
							break;
					}
				}
				return false;
			}
		}));
		Tween.registerAccessor(Actor.class, new ActorTween());
		ballManager = new TweenManager();

		Tween.registerAccessor(Score.class, new IntTween());
		intManager = new TweenManager();

		// initCells clears the stage, so it must run before the score panel and the rating window
		// are added or they would be removed.
		initCells(level);
		scorePanel = new Group();
		Image strip = new Image(Assets.manager.get("data/topstrip.png", Texture.class));
		strip.setSize(width, height/11);
		strip.setPosition(0, height - strip.getHeight());
        scorePanel.addActor(strip);
		Image pauseIcon = new Image(new TextureRegion(misc, 66, 0, 66, 66));
		pauseIcon.setSize(height/11,height/11);
		pauseIcon.setPosition(0, height - pauseIcon.getHeight());
		pauseIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Guards against stacking a second pause window over an open one.
				if (pw == null)
				callPause();
			}
		});
		scorePanel.addActor(pauseIcon);

		Image rightIcon = new Image(new TextureRegion(misc, 0, 0, 66, 66));
		rightIcon.setSize(height/11,height/11);
		// Frames the seconds left, which render draws centred at width - height / 22.
		rightIcon.setPosition(width - rightIcon.getWidth(), height - rightIcon.getHeight());
        scorePanel.addActor(rightIcon);
		stage.addActor(scorePanel);

		starsEffect = new ParticleEffect();
		starsEffect.load(Gdx.files.internal("data/particles/ball.p"), Gdx.files.internal("data/particles/"));
		// Pool starts with one effect and keeps at most two free ones; obtain still creates new
		// effects when none are free.
		starsEffectPool = new ParticleEffectPool(starsEffect, 1, 2);

		if (game.showrate) {
			rw = new RatingWindow(game);
			game.showrate = false;
			game.voting = false;
			stage.addActor(rw);
		}
	}

	ParticleEffectPool starsEffectPool;
	private ParticleEffect starsEffect;
	private RatingWindow rw;

	/**
	 * Saves the high score, detaches the board listener and slides a pause window down to y 200 or
	 * 260; removeWindow undoes all three.
	 */
	protected void callPause() {
		updateScore();
		removeListeners();
		game.state = 2;
		pw = new PauseWindow(game, true, game.lang, fontm);
		stage.addActor(pw);
		int target;
		if (game.paid) target = 200;
		else target = 260;
		Tween.to(pw, ActorTween.POSITION_Y, 0.5f).target(target).ease(TweenEquations.easeInOutQuad).start(ballManager);
	}

	/**
	 * Builds a fresh board for a round: clears the stage (actors and its input listener), adds the
	 * background and countdown label, resets the timer and fills each column bottom to top. It
	 * ends by re-adding the drag listener. The score is left as it was.
	 */
	private void initCells(int level) {
		game.state = 1;
		this.level = level;
		Gdx.app.log("message", ballMargin + "  " + Gdx.graphics.getWidth());
		balls = new Array<Array<Ball>>();
		stage.clear();
		Image back = new Image(backImg);
		back.setSize(width, height);
		stage.addActor(back);
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.fontColor = Color.valueOf("fcbebf44");
		labelStyle.font = game.fontx;
		bigtimer = new Label("", labelStyle);
		bigtimer.setY(height / 2);
		stage.addActor(bigtimer);
		System.out.print(game.difficulty + "ff");
		// 600 tenths is sixty seconds; lastTick is reset with it so the first tick isn't taken at
		// once.
		timer = 600;
		lastTick = TimeUtils.millis();
		for (i = 0; i < ballsWidth; i++) {
			balls.add(new Array<Ball>());
				for (j = 0; j< ballsHeight; j++) {
					int temp = MathUtils.random(0, difcolor[game.difficulty]);
					Ball newball = new Ball(temp, ballimg.get(temp), forBall, bonuses, fonts);
					newball.setSize(ballSizew, ballSizeh);
					// x = 4 + column * (60 + 8) in the 7-column example, so column 6 spans 412 to
					// 472; y steps by ballSizeh + 8 per row from adSpace.
					newball.setPosition(ballMargin + (ballSizew+ballMargin) * (i % ballsWidth) + ballMargin * i, adSpace + j*(ballSizeh+ballMargin*2));

					balls.get(i).add(newball);
					stage.addActor(newball);
				}
		}
		initListeners();
	}
	
	/**
	 * Places tsprite between the centres of the last two path balls; it needs pathindex of at
	 * least 2 and tsprite already created. Angles from getAngle are multiples of 45, and only 0,
	 * 90, 180 and 270 are even. Straight steps get a length of 1.5 ball pitches, e.g. (64 + 8) *
	 * 1.5 = 108. Diagonal steps scale the sprite to 1.2 times its current size.
	 */
	protected void setArrow() {
        Ball lastBall = balls.get(path[pathindex - 2][1]).get(path[pathindex - 2][0]);
        Ball thisBall = balls.get(path[pathindex - 1][1]).get(path[pathindex - 1][0]);
        
    	if (getAngle(pathindex - 1) % 2 == 0) {
    		if (getAngle(pathindex-1) == 0 || getAngle(pathindex-1) == 180) {
    			tsprite.setSize(50, (ballSizeh+ballMargin*2) * 1.5f);
        	}
    		if (getAngle(pathindex-1) == 90 || getAngle(pathindex-1) == 270) {
    			tsprite.setSize(50, (ballSizew+ballMargin*2) * 1.5f);
			}
    		setaCenter(lastBall.getX() + ballSizew/2, thisBall.getX() + ballSizew/2, lastBall.getY() + ballSizeh/2, thisBall.getY() + ballSizeh/2);
    	} else {
            tsprite.setSize(tsprite.getWidth() * 1.2f, tsprite.getHeight() * 1.2f);
            setaCenter(lastBall.getX() + ballSizew/2, thisBall.getX() + ballSizew/2, lastBall.getY() + ballSizeh/2, thisBall.getY() + ballSizeh/2);
		}
    	lastBall.clear();
    	thisBall.clear();
    }

	/**
	 * Puts tsprite's centre on the midpoint of (x1, y1) and (x2, y2); the add/subtract pairs swap
	 * values so that x1 <= x2 and y1 <= y2.
	 */
	private void setaCenter(float x1, float x2, float y1, float y2) {
		if (x1  >x2) {
			x1 += x2;
			x2 = x1 - x2;
			x1 -= x2;
		}
		if (y1  >y2) {
			y1 += y2;
			y2 = y1 - y2;
			y1 -= y2;
		}
		tsprite.setPosition((x2 + x1) / 2 - tsprite.getWidth() / 2, (y2 + y1) / 2 - tsprite.getHeight() / 2);
	}
	
	/**
	 * Runs after the cleared balls are gone from their column lists. For each path entry's column
	 * it tweens the balls from that row upward to the y of their new index. It then adds new balls
	 * above the board and drops them in. Example: a 9-ball column that lost two has size 7, so pos
	 * = 2 and index 7 is created at row 9 and falls to row 7. After that the round time grows with
	 * the number of cleared cells and path is reset.
	 */
	protected void animateFalling() {
        for (j = 0; j < pathindex; j++) {
            for (i = path[j][0]; i < balls.get(path[j][1]).size; i++) {
            	if (balls.get(path[j][1]).get(i).getY() != getTarget(i))
            		animDown(getTarget(i), balls.get(path[j][1]).get(i));
            }
            pos = ballsHeight - balls.get(path[j][1]).size;
            for (i = balls.get(path[j][1]).size; i < ballsHeight; i++){
                int temp = MathUtils.random(0, difcolor[game.difficulty]);
                balls.get(path[j][1]).add(createBall(temp, i+pos, path[j][1]));
                stage.addActor(balls.get(path[j][1]).get(i));
                if (balls.get(path[j][1]).get(i).getY() != getTarget(i))
                	animDown(getTarget(i), balls.get(path[j][1]).get(i));

            }
        }
        switch (game.difficulty) {
        case 1:
        	// Tenths of a second regained; 5 cleared cells give (5 - 2) * 7 = 21 here, 5 / 2 * 7 =
        	// 14 on difficulty 2 (integer division) and 12 on difficulty 3.
        	timer += (pathindex - 2) *7;
        	break;
        case 2:
        	timer += pathindex / 2*7;
        	break;
        case 3:
        	timer += pathindex / 2*6;
        	break;
		}
        if (timer > 600) timer = 600;
        pathindex = 0;
        // A new zeroed array, so stale entries from bonuses can't linger past pathindex.
        path = new int[8 * 11][2];
	}
	
	/**
	 * y of row i; -1 or ballsHeight and above give positions just off the board, which line
	 * sprites and new balls use.
	 */
	private int getTarget(int i) {
		return adSpace + (ballSizeh+ballMargin*2)*(i);
	}

	
	/**
	 * Note the order: i is the row and j the column here, the reverse of the
	 * balls.get(column).get(row) lookup. The ball is also added to the stage.
	 */
	public Ball createBall(int color, int i, int j){
		Ball newball = new Ball(color, ballimg.get(color), forBall, bonuses, fonts);
		newball.setSize(ballSizew, ballSizeh);
		newball.setPosition(ballMargin + (ballSizew + ballMargin) * (j % ballsWidth) + ballMargin * j, adSpace + (ballSizeh+ballMargin*2)*(i));
		// Chance 1 in (difbonus + 1) of a bonus; trand then picks type 0 for 1 to 3, 2 for 4 to 5,
		// 3 for 6 to 7, 1 for 8, and 4 for 9 only when paid. 0, or an unpaid 9, leaves the ball's
		// own nbonus.
		if (MathUtils.random(0,difbonus[game.difficulty]) == 0) {
			trand = MathUtils.random(0,9);
			switch (trand) {
			case 1:case 2:case 3:
				newball.nbonus = 0;
				break;
			case 4:case 5:
				newball.nbonus = 2;
				break;
			case 6:case 7:
				newball.nbonus = 3;
				break;
			case 8:
				newball.nbonus = 1;
				break;
			}
			if (game.paid && (trand == 9)) {
				newball.nbonus = 4;
			}
		}
		stage.addActor(newball);
		return newball;
	}
	
	protected void animDown(int target, Ball b) {
		Tween.to(b, ActorTween.POSITION_Y, 0.5f).target(target).ease(TweenEquations.easeInOutQuad).start(ballManager);
	}
	
	/**
	 * True only when the path isn't empty, isn't past its length cap (8 entries on 7-wide boards,
	 * 9 on 8-wide) and (i, j) is within one row and one column of the last entry. Example: last
	 * entry row 3, column 2 accepts rows 2 to 4 and columns 1 to 3.
	 */
	protected boolean checkNear(int i, int j) {
		boolean isNear = true;
        if (pathindex >= 1 && ( (pathindex <= 8 && ballsWidth == 7)
        		|| (pathindex <= 9 && ballsWidth == 8))) {
            int ti = path[pathindex-1][0];
            int tj = path[pathindex-1][1];
            if (!((i == ti - 1 || i == ti || i == ti + 1) && (j == tj - 1 || j == tj || j == tj + 1))) {
                isNear = false;
			}
        } else isNear = false;
		
 		return isNear;
	}
	
	@Override
	public void render(float delta) {
		// While Back is held, pause() runs every frame, saving the high score and stopping music.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) pause();
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    camera.update();
	    // Newly created balls are added at the end of the stage, so the labels are raised each
	    // frame to stay above them.
	    if (timerup != null) {timerup.toFront();}
	    scorePanel.toFront();
	    game.batch.setProjectionMatrix(camera.combined);
	    ballManager.update(delta);
	    intManager.update(delta);
        stage.draw();
        stage.act(delta);
        game.batch.begin();
        for (Sprite arrow : arrows) {
            arrow.draw(game.batch);
        }
        // Dots mark only the inner path cells, indices 1 to pathindex - 2; the segments themselves
        // are the sprites in arrows.
        for (i = 1; i < pathindex - 1; i++) {
            game.batch.draw(arrowParts.get(2), balls.get(path[i][1]).get(path[i][0]).getX() + ballSizew / 2 - 40 / 2, balls.get(path[i][1]).get(path[i][0]).getY() + ballSizeh / 2 - 40/2, 40,40);
        }
        // Seconds are rounded up, so timer 45 shows 5, centred in the right icon of the top strip.
        fontm.draw(game.batch, (int)Math.ceil(timer/10.0) + "", width - height/22 - fontm.getBounds((int)Math.ceil(timer/10.0) + "").width/2, height - height/22 + fontm.getBounds((int)Math.ceil(timer/10.0) + "").height/2);
        fontl.draw(game.batch, score.getScore() + "", width / 2 - fontl.getBounds(score.getScore() + "").width / 2,
                height - height / 22 +fontl.getBounds(score.getScore() + "").height/2);
        // Walks backwards so removeIndex doesn't skip the effect that slides into the freed slot.
        for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(game.batch, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
			}
		}
        game.batch.end();
        updateTimer();
	}
	
	/**
	 * Rotation in degrees for the step from path entry i - 1 to entry i, from the column and row
	 * differences (previous minus current). Moving one column right gives tempx -1, tempy 0, so
	 * 270. Moving up one row gives tempx 0, tempy -1, which matches no branch and keeps 0. Any
	 * other difference also gives 0.
	 */
	private float getAngle(int i) {
		float angle = 0;
        int tempx = -path[i][1] + path[i - 1][1];
        int tempy = -path[i][0] + path[i - 1][0];
        if(tempx == 1 && tempy == -1){
            angle = 45;
        } else if (tempx == 1 && tempy == 0){
            angle = 90;
        } else if (tempx == 1 && tempy == 1){
            angle = 135;
        } else if (tempx == 0 && tempy == 1){
            angle = 180;
        } else if (tempx == -1 && tempy == 1){
            angle = 225;
        } else if (tempx == -1 && tempy == 0){
            angle = 270;
        } else if (tempx == -1 && tempy == -1){
            angle = 315;
        }
        return angle;
	}
	
	private void updateTimer() {
            // At most one tick per frame, and lastTick is set to now rather than advanced by 100,
            // so a 250 ms frame still counts one tenth.
            if (game.state == 1 && TimeUtils.timeSinceMillis(lastTick) > 100) {
                lastTick = TimeUtils.millis();
                timer--;
                // Big countdown only from 5.0 seconds down; the text clears otherwise.
                if (timer <= 50 && timer > 0) {
                    bigtimer.setText((int)Math.ceil(timer / 10.0) + "");
                    bigtimer.setX(width / 2 - game.fontx.getBounds((int)Math.ceil(timer / 10.0) + "").width / 2);
                } else bigtimer.setText("");
            }
        // timer drops by one only while state is 1 and bonuses only raise it, so it reaches
        // exactly 0; initGO sets state 3 so this fires once.
        if (timer == 0 && game.state == 1) {
            initGO();
        }
	}

    /**
     * Ends the round: state 3 stops the timer and the Back key now leaves to screen 2. The high
     * score is saved, and a non-pausing window slides in, showing an ad when the slide finishes.
     */
    private void initGO() {
        game.sayRate(game.difficulty + 710);
    	game.music(false);
		game.state = 3;
		updateScore();
		if (pw == null) {
			removeListeners();
			pw = new PauseWindow(game, false, game.lang, fontm);
			stage.addActor(pw);
			int target;
			if (game.paid) target = 200;
			else target = 260;
			Tween.to(pw, ActorTween.POSITION_Y, 0.5f).target(target).ease(TweenEquations.easeInOutQuad).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					game.showAd();
				}
			}).start(ballManager);
		}
    }

	@Override
	public void resize(int w, int h) {
		stage.getViewport().update(w, h);
	}

	@Override
	public void pause() {
		updateScore();
    	game.music(false);
	}

	@Override
	public void resume() {
		if (pw == null) {
			removeListeners();
			game.state = 2;
			pw = new PauseWindow(game, true, game.lang, fontm);
			int target;
			if (game.paid) target = 200;
			else target = 260;
			pw.setPosition(40,target);
			pw.setSize(400,400);
			stage.addActor(pw);
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
		// dispose() frees only the star effect, so assets stay loaded in the shared manager.
		dispose();
	}

	@Override
	public void dispose() {
		starsEffect.dispose();
	}

	/**
	 * Keeps one best score per difficulty, using separate preference keys; getLong gives 0 for a
	 * key not yet saved, so any positive score is stored the first time.
	 */
	private void updateScore() {
		Preferences prefs = Gdx.app.getPreferences("MathBalls");
		switch (game.difficulty) {
			case 1:
				if (score.getScore() > prefs.getLong("hieasy"))
					prefs.putLong("hieasy", score.getScore());
				break;
			case 2:
				if (score.getScore() > prefs.getLong("hinorm"))
					prefs.putLong("hinorm", score.getScore());
				break;
			case 3:
				if (score.getScore() > prefs.getLong("hihard"))
					prefs.putLong("hihard", score.getScore());
				break;
		}
		prefs.flush();
	}

	/**
	 * Mutable holder so IntTween can animate the displayed score; render reads it every frame.
	 */
	public class Score {
		private long score = 0;

		public long getScore() {
			return score;
		}

		public void setScore(long score) {
			this.score = score;
		}
	}

	/**
	 * With restart set, slides mainGroup off the top and rebuilds the board with five tries;
	 * otherwise goes to screen 2.
	 */
	public void goNext() {
		if (restart) {
			Tween.to(mainGroup, ActorTween.POSITION_Y, 0.3f).target(height).ease(TweenEquations.easeInOutQuad).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					initCells(2);
					goDialog.dispose();
					tries = 5;
				}
			}).start(manager1);
		}
		else game.goToScreen(2);
	}

	/**
	 * Removes only the listener last stored in stageListener, so each call should pair with one
	 * later initListeners.
	 */
	public void removeListeners() {
		stage.removeListener(stageListener);
	}

	/**
	 * Creates and attaches the board's input listener: touchDown starts a path, touchDragged
	 * extends or backtracks it, and touchUp scores or discards it. Each call makes a new listener
	 * and stores it in stageListener. callPause, resume and initGO detach it, removeWindow
	 * attaches a new one, and initCells attaches one after clearing the stage.
	 */
	public void initListeners(){
		stageListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer builds paths. touchDown returns true even on a miss,
                // since scene2d sends drag and up events only to a listener that accepted the
                // down.
                if (ballsReady && pointer == 0) {
                    for (i = 0; i < ballsHeight; i++) {
                        for (j = 0; j< ballsWidth; j++) {
                            if (balls.get(j).get(i).bounds.contains(x, y))
                            {
                                // A bonus-0 ball starts a path that any colour may follow; any
                                // other first ball locks the path to its colour.
                                balls.get(j).get(i).checked = true;
                                if (balls.get(j).get(i).nbonus == 0)
                                    lastcolor = -1;
                                else lastcolor = balls.get(j).get(i).color;
                                lastball = i * ballsWidth + j;
                                path[0][0] = i;
                                path[0][1] = j;
                                pathindex = 1;
                            }
                        }
                    }
                    dragging = true;
                }
    	    	return true;
    		}

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ballsReady && pointer == 0) {
                    dragging = false;
                    // Valid release: every path ball is scored and bursts into stars, and its
                    // bonus may add more cells. Added cells go after the dragged entries at next =
                    // pathindex + extra, so later bonuses append behind earlier ones. pathindex
                    // stays the dragged length until the loop ends.
                    if (pathindex >= matchValue) {
                        ballsReady = false;
                        // extra: balls added to the path by bonuses, next: next free slot in the path
                        int extra = 0, next;
                        long add = 1, ttadd = 0;
                        for (j = pathindex - 1; j >= 0; j--) {
                            if (balls.get(path[j][1]).get(path[j][0]).nbonus < 1) {
                                // Plain balls multiply into add, e.g. numbers 2, 3 and 4 give 24;
                                // balls with nbonus of 1 or more add nothing here.
                                add = add * balls.get(path[j][1]).get(path[j][0]).number;
                            }

                            ParticleEffectPool.PooledEffect effect = starsEffectPool.obtain();
							effect.setPosition(ballSizew/2+ balls.get(path[j][1]).get(path[j][0]).getX(), balls.get(path[j][1]).get(path[j][0]).getY() + ballSizeh/2);
							effects.add(effect);
                            long tadd = 1;
                            if (balls.get(path[j][1]).get(path[j][0]).nbonus == 1) { // for line-bonus
                                play(s1);
                                tsprite = new Sprite(arrowParts.get(1));

                                // Line bonus sprite spans from row -1 to row ballsHeight + 1,
                                // taller than the whole board.
                                tsprite.setSize(ballSizew + ballMargin, getTarget(ballsHeight + 1));
                                tsprite.setPosition(balls.get(path[j][1]).get(path[j][0]).getX() + ballSizew / 2 - tsprite.getWidth() / 2, getTarget(-1));
                                arrows.add(tsprite);
                                next = extra + pathindex;
                                // Takes every unpicked ball of the column into the path, with its
                                // own product added to ttadd.
                                for (int i = 0; i < balls.get(path[j][1]).size; i++) {
                                    if (notPath(i, path[j][1]) && !balls.get(path[j][1]).get(i).checked) {
                                        balls.get(path[j][1]).get(i).checked = true;
                                        if (balls.get(path[j][1]).get(i).nbonus < 1) {
                                            tadd = tadd * balls.get(path[j][1]).get(i).number;
                                        }
                                        path[next][0] = i;
                                        path[next][1] = path[j][1];
                                        next++;
                                        System.out.print(next + " | ");

                                        effect = starsEffectPool.obtain();
										effect.setPosition(ballSizew/2+ balls.get(path[j][1]).get(i).getX(), balls.get(path[j][1]).get(i).getY() + ballSizeh/2);
										effects.add(effect);
                                    }
                                }
                                extra = next - pathindex;
                                ttadd = ttadd + tadd;
                            }
                            tadd = 1;
                            if (balls.get(path[j][1]).get(path[j][0]).nbonus == 2) { // for square-bonus
                                play(s3);
                                // Square bonus: the 3 x 3 block around the ball, clamped at the
                                // board edges, so a corner ball yields at most a 2 x 2 block.
                                next = extra + pathindex;
                                int jj = path[j][1];
                                int ii = path[j][0];
                                int j1, i1, j2, i2;
                                if (jj - 1 >= 0) j1 = jj - 1;
                                else j1 = 0;
                                if (ii - 1 >= 0) i1 = ii - 1;
                                else i1 = 0;
                                if (jj + 1 < ballsWidth) j2 = jj + 1;
                                else j2 = ballsWidth - 1;
                                if (ii + 1 < ballsHeight) i2 = ii + 1;
                                else i2 = ballsHeight - 1;
                                for (ii = i1; ii <= i2; ii++) {
                                    for (int ii1 = j1; ii1 <= j2; ii1++) {
                                        if (notPath(ii, ii1) && !balls.get(ii1).get(ii).checked) {
                                            balls.get(ii1).get(ii).checked = true;
                                            if (balls.get(ii1).get(ii).nbonus < 1) {
                                                tadd = tadd * balls.get(ii1).get(ii).number;
                                            }
                                            path[next][0] = ii;
                                            path[next][1] = ii1;
                                            next++;
                                            System.out.print(next + " | ");
                                            effect = starsEffectPool.obtain();
                                            effect.setPosition(ballSizew / 2 + balls.get(ii1).get(ii).getX(), balls.get(ii1).get(ii).getY() + ballSizeh / 2);
                                            effects.add(effect);
                                        }
                                    }
                                }
                                extra = next - pathindex;
                                ttadd = ttadd + tadd;
                            }
                            tadd = 1;
                            if (balls.get(path[j][1]).get(path[j][0]).nbonus == 3) { // for random-bonus
                                play(s2);
                                int count = 0;
                                next = extra + pathindex;
                                // Picks as many random unpicked cells as the dragged path is long,
                                // retrying on cells already taken.
                                while (count < pathindex) {
                                    int row = MathUtils.random(0, ballsHeight - 1);
                                    int col = MathUtils.random(0, ballsWidth - 1);
                                    if (notPath(row, col) && !balls.get(col).get(row).checked) {
                                        balls.get(col).get(row).checked = true;
                                        if (balls.get(col).get(row).nbonus < 1) {
                                            tadd = tadd * balls.get(col).get(row).number;
                                        }
                                        path[next][0] = row;
                                        path[next][1] = col;
                                        next++;
                                        effect = starsEffectPool.obtain();
                                        effect.setPosition(ballSizew / 2 + balls.get(col).get(row).getX(), balls.get(col).get(row).getY() + ballSizeh / 2);
                                        effects.add(effect);
                                        count++;
                                    }
                                }
                                extra = next - pathindex;
                                ttadd = ttadd + tadd;
                            }
                            if (balls.get(path[j][1]).get(path[j][0]).nbonus == 4) { // for time-bonus
                                play(s6);
                                // Adds pathindex seconds (10 tenths each), matching the "+N sec"
                                // label, still capped at sixty seconds.
                                timer += 10 * pathindex;
                                if (timer > 600)
                                    timer = 600;
                                Label.LabelStyle labstyle = new Label.LabelStyle();
                                labstyle.font = game.fontm;
                                labstyle.fontColor = Color.GREEN;
                                if (timerup != null) timerup.remove();
                                timerup = new Label("+" + pathindex + " sec", labstyle);

                                timerup.setPosition(balls.get(path[j][1]).get(path[j][0]).getX(), balls.get(path[j][1]).get(path[j][0]).getY());
                                stage.addActor(timerup);
                                timerup.addAction(Actions.moveBy(0, 200, 2, Interpolation.linear));
                                timerup.addAction(Actions.fadeOut(2));
                            }

                        }

                        // From here pathindex counts bonus cells too, so the removal task and
                        // animateFalling clear them as well.
                        pathindex += extra;
                        // The tween aims at the running total, so a new release during a score
                        // tween still ends on the right sum.
                        scoreTarget += add + ttadd;
                        Tween.to(score, IntTween.VALUE, 1f).target(scoreTarget).ease(TweenEquations.easeInOutQuad).start(intManager);
                        // highest rows first, so removing by index keeps the remaining indices valid
                        Arrays.sort(path, new Comparator<int[]>() {
                            @Override
                            public int compare(final int[] o1, final int[] o2) {
                                return o2[0] > o1[0] ? 1 : (o2[0] < o1[0] ? -1 : 0);
                            }
                        });
                        // After 0.2 s the balls leave both the stage and their column lists, in
                        // descending row order. animateFalling then refills the columns and the
                        // arrows are cleared.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                ballsReady = true;
                                play(s4, 0.8f);
                                for (int j = 0; j < pathindex; j++) {
                                    balls.get(path[j][1]).get(path[j][0]).remove();
                                    balls.get(path[j][1]).removeIndex(path[j][0]).remove();
                                }
                                animateFalling();
                                arrows.clear();
                            }
                        }, 0.2f);
                    } else {
                        // Too short: checked flags are cleared and the path is dropped without
                        // scoring.
                        for (i = 0; i < pathindex; i++) {
                            balls.get(path[i][1]).get(path[i][0]).checked = false;
                        }
                        pathindex = 0;
                        arrows.clear();
                    }
                }
            }

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (dragging && ballsReady && pointer == 0) {
                    for (i = 0; i < ballsHeight; i++) {
                        for (j = 0; j< ballsWidth; j++) {
                            pos = i * ballsWidth + j;

                            // A ball qualifies if it's new under the pointer, matches the locked
                            // colour (or is bonus 0, or nothing is locked yet) and passes
                            // checkNear.
                            if (pos != lastball && balls.get(j).get(i).bounds.contains(x, y) &&
                                    (balls.get(j).get(i).color == lastcolor || balls.get(j).get(i).nbonus == 0 || lastcolor == -1)
                                    && checkNear(i, j)) {
                                // dragging back onto the previous ball undoes the last step
                                if (pathindex > 1 && path[pathindex-2][0] == i && path[pathindex-2][1] == j) {
                                    // Backtracking clears the last entry, drops its sprite and
                                    // gives the new last sprite its arrowhead back.
                                    balls.get(path[pathindex -1][1]).get(path[pathindex -1][0]).checked = false;
                                    path[pathindex -1][1] = 0;
                                    path[pathindex -1][0] = 0;
                                    pathindex--;
                                    arrows.removeIndex(arrows.size-1);
                                    if (arrows.size > 0)
                                    arrows.get(arrows.size-1).setTexture(arrowParts.get(0));
                                    lastball = path[pathindex -1][0] * ballsWidth + path[pathindex -1][1];
                                }
                                else {
                                    // Adds only cells not already in the path, capping the dragged
                                    // path at 8 entries.
                                    if (notPath(i, j) && pathindex != 8) {
                                        // A wildcard-started path locks to the colour of the first
                                        // ball after it whose nbonus isn't 0.
                                        if (lastcolor == -1 && balls.get(j).get(i).nbonus != 0) {
                                            lastcolor = balls.get(j).get(i).color;
                                        }
                                        balls.get(j).get(i).checked = true;
                                        lastball = pos;
                                        path[pathindex][0] = i;
                                        path[pathindex][1] = j;
                                        pathindex++;
                                        // The previous segment turns into a plain line so only the
                                        // newest one shows an arrowhead.
                                        if (pathindex > 2)
                                            arrows.get(arrows.size-1).setTexture(arrowParts.get(1));
                                        tsprite = new Sprite(arrowParts.get(0));
                                        setArrow();
                                        tsprite.setOriginCenter();
                                        tsprite.setRotation(getAngle(pathindex-1));

                                        arrows.add(tsprite);
                                    }
                                }
                            }
                        }
                    }
                }
			}
		};
		stage.addListener(stageListener);
    }

	protected void play(Sound sound) {
		if (game.issound)
			sound.play();
	}

	private void play(Sound sound, float volume){
		if (game.issound)
			sound.play(volume);
	}

	protected void shootNear(int jj, int ii) {
		
	}
	
	/**
	 * Linear search of the filled path entries; ind is the row and col the column.
	 */
	protected boolean notPath(int ind, int col){
		for(int i = 0; i < pathindex; i++){
			if(ind == path[i][0] && col == path[i][1])
				return false;
        }
		return true;
	}

	/**
	 * Slides the window off the top (height + 150), then removes it. It clears pw, re-attaches the
	 * board listener and sets state 1 once the slide ends.
	 */
	public void removeWindow() {
        Tween.to(pw, ActorTween.POSITION_Y, 0.5f).target(height+150).ease(TweenEquations.easeInOutQuad).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				pw.remove();
				pw = null;
				initListeners();
				game.state = 1;
			}
		}).start(ballManager);
	}
}
