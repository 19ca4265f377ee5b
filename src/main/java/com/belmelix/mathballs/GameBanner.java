/*
 * Shows a remote banner that slides down into view from the top edge. The constructor starts a
 * worker thread that fetches an image address, link and banner id, then downloads the image. It
 * then posts to the rendering thread, which builds the textures, adds a close button and the
 * clickable image, and starts the slide-in tween. Tweens run on the group's own manager, which act
 * advances each frame. close slides the group back out, and a click on the image reports the
 * banner id before opening the link.
 */
package com.belmelix.mathballs;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class GameBanner extends Group {
	Texture image;
	public boolean isReady = false;
	private TweenManager tweenManager;
    private Thread thread;
    /**
     * Written by the worker thread; the image click and sendClick later read link and id from it.
     */
    private HashMap data = new HashMap();
    /**
     * getData sets this to false when the request or parsing fails, which ends the wait in run and
     * skips the banner.
     */
    protected boolean network = true;
    private int height;
    private int width;
    
    public GameBanner(int w,int h){
    	    	
    	height = h;
    	width = w;
    	
    	// Registers ActorTween for Actor; the POSITION_Y tweens on this group rely on it.
    	Tween.registerAccessor(Actor.class, new ActorTween());
    	tweenManager = new TweenManager();
    	    	
    	// At y = height the group's bottom edge sits at the top of the area, out of view until the
    	// slide-in tween runs.
    	setPosition(0, height);
    	
    	
    	thread = new Thread(new Runnable() {
       	    
       	    // Reads the whole response into buffer and returns the byte count, or 0 on any
       	    // exception, which run treats as no banner.
       	    private int download (byte[] buffer, String urlString) {
       	        InputStream in = null;
       	        int bytes = 0;               
       	        try {
       	            URL url = new URL(urlString);
       	            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
       	            connection.setDoInput(true);
       	            connection.setDoOutput(false); 
       	            connection.setUseCaches(true);
       	            connection.connect();
       	            in = connection.getInputStream();

       	            while (true) {
       	                int read = in.read(buffer, bytes, buffer.length - bytes);
       	                if (read == -1) break;
       	                if (read == 0) return 0; // the image is larger than the buffer
       	                bytes += read;
       	            }
       	            
       	        } catch (Exception ex) {
       	            return 0;
       	        } finally {
       	            StreamUtils.closeQuietly(in);
       	        }
       	        return bytes;
       	    }
       	    
       	   // Expects the first response line as img|link|id. A missing line or fewer than three
       	   // fields throws, so the method returns null with network false. The stored preference
       	   // id, 0 when none, is sent as the user.
       	   private HashMap getData(){
       		   
       		  HashMap data = new HashMap();
       		  Preferences appPrefs = Gdx.app.getPreferences("MathBalls");    
    		  
       		 try {
       	        URL url = new URL("http://games.example/script/getimg.php?game=mb&user="+appPrefs.getInteger("id",0));
       	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
       	        connection.setDoInput(true);
       	        connection.setDoOutput(false); 
       	        connection.setUseCaches(true);
       	        connection.connect();
       	        BufferedReader br = new BufferedReader(new InputStreamReader (
        				connection.getInputStream()));            	
        		String[] temp = br.readLine().split("\\|");
        		data.put("img", temp[0]);
          		data.put("link", temp[1]);
          		data.put("id", temp[2]);
          		network = true;
            	        	            	         
       	            	            
       	            	       	            
       	        } catch (Exception ex) {
       	        	network = false;
       	        	data=null;
       	        	
       	        }
       		 
       		 return data;
       		        	   
       	   }
       	    
       	    public void run () {   
       	    	
       	    	data = getData();
       	    	byte[] imageBytes = new byte[1024 * 100];
       	    	// wait until the banner data is available
       	    	while(network&&(data==null||!data.containsKey("img")||data.get("img")==null));
       	    	
       	    	Gdx.app.log("message", "network"+network);
       	    	// Reached once getData has set either network to false or a non-null img; an img
       	    	// of "0" means no banner, so nothing is shown.
       	    	if (network && !"0".equals(data.get("img"))){       	    		        	    	
	       	    	int length = download(imageBytes, data.get("img").toString());       	    	
	       	    	if (length == 0) return;
	       	    	final int imageWidth;
	       	    	final int imageHeight;
	       	    	// Only the Pixmap is decoded on this worker thread, since creating a Texture
	       	    	// needs the rendering thread's GL context, hence postRunnable.
	       	    	final Pixmap pixmap = new Pixmap(imageBytes, 0, length);
	       	    	imageWidth = pixmap.getWidth();
	       	        imageHeight = pixmap.getHeight();
	       	        pixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
	       	    	Gdx.app.postRunnable(new Runnable() {			
	       			@Override
	       			public void run() {
	       				image = new Texture("data/cb.png");
	       				Image cb = new Image(image);
	       				cb.setSize(30, 30);
	       				// A 30 by 30 close button at x 450 in the group's bottom row; the image
	       				// sits above it from y 30.
	       				cb.setPosition(450, 0);
	       				cb.addListener(new ClickListener() {
					        @Override
					        public void clicked(InputEvent event, float x, float y) {
					        	close();					        	
					        	
					        }
					    });
	       				addActor(cb);
	       				image = new Texture(pixmap);
	       				pixmap.dispose();
	       				image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	       				
	       				Image img = new Image(image);
	       				// Keeps the image's aspect ratio at the banner width: a width of 480 and a
	       				// 600 by 100 image give a height of 80.
	       				img.setSize(width, width*imageHeight/imageWidth);
	       				img.setPosition(0, 30);
	       				img.addListener(new ClickListener() {
					        @Override
					        public void clicked(InputEvent event, float x, float y) {
					        	sendClick();
					        	close();
					        	Gdx.net.openURI((String) data.get("link"));
					        	
					        }
					    });
	       				addActor(img);
	       				if (image!=null) isReady = true;
	       					       				
	       				// Target y = height - image height - 30 puts the image's top edge at y =
	       				// height, with the 30-pixel close row below it; with height 800 and image
	       				// height 80, the group stops at 690.
	       				Tween.to(getThis(), ActorTween.POSITION_Y, 0.5f).target(height-img.getHeight()-30).ease(TweenEquations.easeInOutQuad).start(tweenManager);
	       			}
	       		});  
	    	    
	    	    	
       	    	}
       	   }
             
       	});
       	thread.start();
    	   	    	    	
    }
    
    private void close(){
    	// Reverses the slide-in by tweening back to y = height; the group stays attached until
    	// destroy removes it.
    	Tween.to(getThis(), ActorTween.POSITION_Y, 0.5f).target(height).ease(TweenEquations.easeInOutQuad).start(tweenManager);
    }
    
    void destroy(){
    	remove();
    }
    
    @Override
	public void setPosition(float x, float y) {		
		super.setPosition(x, y);
		
	}

	public void setSize(float x, float y) {
		super.setSize(x, y);
	}
	
	public void setY(float y) {
		super.setY(y);
	}
	
	@Override
    public void act(float delta)
    {
       
        // Without this the banner's tweens never advance, since they run on this group's own
        // manager.
        tweenManager.update(delta);       
    } 
	
	/**
	 * Inside the anonymous Runnable, this names the Runnable, so the tweens use this method to
	 * reach the group.
	 */
	public Actor getThis(){
		return this;
	} 
	
	/**
	 * Sends the banner id and stored user id as GET parameters. If no user id is stored yet and
	 * the reply parses to a positive integer, that value is saved as the id that later banner
	 * requests send.
	 */
	public void sendClick(){
		Preferences appPrefs = Gdx.app.getPreferences("MathBalls");
		HashMap params = new HashMap();  
		params.put("banner", data.get("id")+"");
		params.put("user", appPrefs.getInteger("id",0)+"");
		
		Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);  
 		httpGet.setUrl("http://games.example/script/banclick.php");  
 		httpGet.setContent(HttpParametersUtils.convertHttpParameters(params)); 
 		Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {
                
                public void handleHttpResponse(Net.HttpResponse httpResponse) {			
  					String status = httpResponse.getResultAsString();
  					System.out.print(status+"dd");
  					if (appPrefs.getInteger("id",0)==0&&Integer.valueOf(status)>0){
  						
  						appPrefs.putInteger("id", Integer.valueOf(status));
  						appPrefs.flush();
  					}
                       
                }
                
                public void failed(Throwable t) {
                      
                }

				@Override
				public void cancelled() {
					
				}      

        });  
		
	}

    
}
