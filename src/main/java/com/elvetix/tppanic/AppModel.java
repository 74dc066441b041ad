/*
 * Builds and refreshes a scrollable list of comic covers from an XML catalogue, and owns the comic
 * ViewFlipper and the display-density helpers used across the app. The constructor puts a LikeUs
 * view at the top of the cover list, and AsyncGetComicsCovers then shows covers in two stages.
 * First it parses the cached comicscovers.xml into covers and shows them at once. Then a
 * background task downloads a fresh copy with GetComicCovers, parses it into dlcovers and rebuilds
 * the list from scratch. Layout sizes come from dipScale, and the branch for each size is picked
 * by orientation and isTablet.
 */
package com.elvetix.tppanic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class AppModel {

	public Context context;
	/**
	 * Lets code inside the anonymous AsyncTask hand this model to LikeUs, because there this
	 * refers to the task.
	 */
	public AppModel self;
	public ViewFlipper tflipper;
	/**
	 * sdensity is the display density that dipScale multiplies by. orientation holds a
	 * Configuration orientation constant read once at construction, so every later layout choice
	 * uses the orientation the model was built in.
	 */
	public float sdensity,orientation;
	BitmapViewController mBitmapController;
	BitmapView mBitmapView; 
	/**
	 * covers holds entries parsed from the cached file before any download, and dlcovers holds
	 * those parsed after a fresh download. ParseComicCovers picks which one to fill by its type
	 * argument.
	 */
	ArrayList<ComicCover> covers = new ArrayList<ComicCover>();
	ArrayList<ComicCover> dlcovers = new ArrayList<ComicCover>();

	public AppModel(Context ctx){
		context=ctx;
		self=this;
		sdensity=context.getResources().getDisplayMetrics().density;
		orientation=context.getResources().getConfiguration().orientation;
		tflipper=(ViewFlipper) ((Activity) context).findViewById(R.id.comicflipper);
		LinearLayout coverList=(LinearLayout) ((Activity) context).findViewById(R.id.comicbookcovers);
		// A 100dp bottom padding leaves space below the last cover.
		coverList.setPadding(0, 0,0,dipScale(100));
		// The LikeUs view becomes the first child of the list. Its top margin and padding
		// (200/150dp in portrait, 145/90dp in landscape, for tablet/phone) are repeated in
		// onPostExecute so the rebuilt list looks the same.
		LikeUs likeView = new LikeUs(context, this);
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			if(isTablet()){
				RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				likeParams.setMargins(0, dipScale(200),0,0);
				likeView.setPadding(0, dipScale(200),0,0);
				coverList.addView(likeView,likeParams);
			}else{
				RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				likeParams.setMargins(0, dipScale(150),0,0);
				likeView.setPadding(0, dipScale(150),0,0);
				coverList.addView(likeView,likeParams);
				}
		}else{
			if(isTablet()){
				RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				likeParams.setMargins(0,dipScale(145),0,0);
				likeView.setPadding(0, dipScale(145),0,0);
				coverList.addView(likeView,likeParams);
			}else{
				RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				likeParams.setMargins(0, dipScale(90),0,0);
				likeView.setPadding(0, dipScale(90),0,0);
				coverList.addView(likeView,likeParams);
			}
		}

	}	
	/**
	 * Treats the device as a tablet when the physical screen diagonal, in inches, is at least 6.
	 * Any error during the measurement leaves the answer false.
	 */
	public boolean isTablet() {
		boolean xlarge=false;
	    try {
	        // Compute screen size
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Pixels divided by dots per inch gives inches. For example, 720x1280 at 320 dpi is
	        // 2.25 by 4 inches, a diagonal of about 4.59, so this is not a tablet; 1600x2560 at
	        // 320 dpi gives about 9.43, so it is.
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        // Tablet devices should have a screen size of at least 6 inches
	        xlarge=(size >= 6);
	    } catch(Throwable t) {
	        
	    }
	    return xlarge;
	}
	/**
	 * Scales the bitmap to a size given in dp. At density 2, a 50x40 request yields a 100x80
	 * bitmap, with filtering on.
	 */
	public final Bitmap dipScaleBitmap(Bitmap img,int width, int height){
		return Bitmap.createScaledBitmap(img, dipScale(width), dipScale(height),true);
	}
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation. At density 1.5,
	 * 15 becomes 23 (22.5 + 0.5) and 100 becomes 150.
	 */
	public final int dipScale(int size){
		return (int) (size*sdensity+0.5f);
	}
	/**
	 * Shows the next child of the comic flipper with a slide-out-right animation. FlipBackward
	 * below is the mirror of this.
	 */
	protected void FlipForward(){
		tflipper.setAnimation(AnimationUtils.loadAnimation(context,android.R.anim.slide_out_right));
		tflipper.showNext();
	}
	/**
	 * Reruns the whole cache-then-network cover cycle so that a newly downloaded comic shows up.
	 */
	protected void DoneDownloadingNewComic(){
		AsyncGetComicsCovers();
	}
	protected void FlipBackward(){
		tflipper.setAnimation(AnimationUtils.loadAnimation(context,android.R.anim.slide_in_left));
		tflipper.showPrevious();
	}
	
	/**
	 * Fetches the cover catalogue and overwrites comicscovers.xml with it. The method always
	 * returns null, because Void matches the background task's return type, so success is only
	 * seen through the file that ParseComicCovers reads afterwards.
	 */
	public final Void GetComicCovers(){
		HttpClient httpclient = new DefaultHttpClient();
    	String fileString = "http://www.comics-api.example/libs/api.php?type=get_comic_covers";
    	HttpGet httpget = new HttpGet(fileString);
    	try {
    	  HttpResponse response = httpclient.execute(httpget);
    	  // A non-200 reply returns before the file is opened, so the previous cache survives.
    	  if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
    		  return null;
    	  }
    	  HttpEntity responseEntity = response.getEntity();
    	  // read in full before the cache file is opened, which empties it
    	  String body = EntityUtils.toString(responseEntity);
    	  FileOutputStream fOut = context.openFileOutput("comicscovers.xml",Context.MODE_PRIVATE);
    	  OutputStreamWriter osw = new OutputStreamWriter(fOut);
    	  try {
    		  osw.write(body);
    		  osw.flush();
    	  } finally {
    		  osw.close();
    		  fOut.close();
    	  }
    	} catch (Exception e) {
    	  // download failures are ignored; the cached file stays as it was
    	} finally {
    	  // Runs on every path, including the early return above, so the client's connections are
    	  // always released.
    	  httpclient.getConnectionManager().shutdown();
    	}
    	return null;
	}
	public final void AsyncGetComicsCovers(){
		// Stage one shows the cached catalogue right away. If there is no cache, or it yields no
		// Comic entries, the list keeps only the LikeUs view until the download finishes.
		if(ParseComicCovers(1)){
			LinearLayout coverList=(LinearLayout) ((Activity) context).findViewById(R.id.comicbookcovers);
			for(int i=0;i<covers.size();i++){
				ComicCover curCover=covers.get(i);
				// Each cover first loads its icon from disk, builds its views, then starts its own
				// icon download, before being added to the list.
				curCover.LoadCoverIconFromDisc();
				curCover.LoadGUI();
				curCover.AsyncDownloadCoverIcon();
				LinearLayout.LayoutParams cparams;
				// Row height is 300/200dp in portrait and 400/300dp in landscape (tablet/phone).
				// The top gap is 30dp on tablets and 20dp on phones.
				if(orientation==Configuration.ORIENTATION_PORTRAIT){
					if(isTablet()){
						cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(300));
						cparams.setMargins(0, dipScale(30), 0, 0);
					}else{
						cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(200));
						cparams.setMargins(0, dipScale(20), 0, 0);
					}
				}else{
					if(isTablet()){
						cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(400));
						cparams.setMargins(0, dipScale(30), 0, 0);
					}else{
						cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(300));
						cparams.setMargins(0, dipScale(20), 0, 0);
						}
				}
				if(coverList!=null){
					coverList.addView(curCover,cparams);
				}
			}
		}
		// Stage two runs the download off the UI thread. onPostExecute runs on the UI thread,
		// where it is allowed to change the views.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				return GetComicCovers();
			}
			protected void onPostExecute(Void param) {
				// Parses whatever file is on disk now, which is the fresh download, or the old
				// cache if the download failed.
				if(ParseComicCovers(2)){
					LinearLayout coverList=(LinearLayout) ((Activity) context).findViewById(R.id.comicbookcovers);
					// Drops the LikeUs view and every stage-one cover, so the LikeUs view must be
					// re-added first to stay at the top.
					coverList.removeAllViews();
					  System.gc();
						LikeUs likeView = new LikeUs(context, self);
						if(orientation==Configuration.ORIENTATION_PORTRAIT){
							if(isTablet()){
								RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								likeParams.setMargins(0, dipScale(200),0,0);
								likeView.setPadding(0, dipScale(200),0,0);
								coverList.addView(likeView,likeParams);
							}else{
								RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								likeParams.setMargins(0, dipScale(150),0,0);
								likeView.setPadding(0, dipScale(150),0,0);
								coverList.addView(likeView,likeParams);
								}
						}else{
							if(isTablet()){
								RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								likeParams.setMargins(0, dipScale(145),0,0);
								likeView.setPadding(0, dipScale(145),0,0);
								coverList.addView(likeView,likeParams);
							}else{
								RelativeLayout.LayoutParams likeParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								likeParams.setMargins(0, dipScale(90),0,0);
								likeView.setPadding(0, dipScale(90),0,0);
								coverList.addView(likeView,likeParams);
							}
						}
					for(int i=0;i<dlcovers.size();i++){
						ComicCover curCover=dlcovers.get(i);
						curCover.LoadCoverIconFromDisc();
						curCover.LoadGUI();
						curCover.AsyncDownloadCoverIcon();
						LinearLayout.LayoutParams cparams;
						if(orientation==Configuration.ORIENTATION_PORTRAIT){
							if(isTablet()){
								cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(300));
								cparams.setMargins(0, dipScale(30), 0, 0);
							}else{
								cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(200));
								cparams.setMargins(0, dipScale(20), 0, 0);
							}
						}else{
							if(isTablet()){
								cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(400));
								cparams.setMargins(0, dipScale(30), 0, 0);
							}else{
								cparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipScale(300));
								cparams.setMargins(0, dipScale(20), 0, 0);
								}
						}
						
						if(coverList!=null){
							coverList.addView(curCover,cparams);
						}
					}
				}else if(covers.size()==0){
					// The error dialog appears only when the second parse yields nothing and stage
					// one showed nothing either. Otherwise the cached covers stay on screen
					// without any message.
					new AlertDialog.Builder(context)
			        .setMessage("Unable to pull latest comics from the server.  You may be having connection issues.")
			        .setPositiveButton("Okay",null)
			        .show();
				}
			}
	    }.execute(null, null, null);
	}
	/**
	 * Reads comicscovers.xml into covers (type 1) or dlcovers (any other type). It returns true
	 * only when at least one Comic element was read, and false on an empty catalogue or any
	 * exception, including a missing file.
	 */
	public final Boolean ParseComicCovers(int type){
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// the file comes from the network; do not expand entity references
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// nor fetch external entities or a DTD it names
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Resolves every external entity or DTD to empty input, so parsing never
					// reaches outside the local file.
					return new InputSource(new StringReader(""));
				}
			});
			Document document = builder.parse(context.getFileStreamPath("comicscovers.xml"));
			Element rootElement = document.getDocumentElement();
			NodeList nodes = rootElement.getElementsByTagName("Comic");
			// The target list is emptied before parsing, so a successful call replaces its
			// contents rather than appending to them.
			if(type==1){
				if(covers.size()>0){
					covers.clear();
					System.gc();
				}
			}else{
				if(dlcovers.size()>0){
					dlcovers.clear();
					System.gc();
					}
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				ComicCover ncover=new ComicCover(context, this);
				NodeList comic_data=node.getChildNodes();
				// Unknown child elements are ignored. A known element with no text yields 0 for
				// numbers and an empty string for text fields.
				for (int j = 0; j < comic_data.getLength(); j++) {
					Node dataline=comic_data.item(j);
					String nodename=dataline.getNodeName();
					if(nodename.compareTo("ID")==0){
						// A non-numeric ID, Issue or ComicSize makes Integer.parseInt throw, which
						// ends the whole parse with false.
						ncover.id=dataline.hasChildNodes()?Integer.parseInt(dataline.getChildNodes().item(0).getNodeValue()):0;
					}else if(nodename.compareTo("Issue")==0){
						ncover.issue=dataline.hasChildNodes()?Integer.parseInt(dataline.getChildNodes().item(0).getNodeValue()):0;
					}else if(nodename.compareTo("ComicSize")==0){
						ncover.filesize=dataline.hasChildNodes()?Integer.parseInt(dataline.getChildNodes().item(0).getNodeValue()):0;
					}else if(nodename.compareTo("Title")==0){
						ncover.title=dataline.hasChildNodes()?dataline.getChildNodes().item(0).getNodeValue():"";
					}else if(nodename.compareTo("Description")==0){
						ncover.description=dataline.hasChildNodes()?dataline.getChildNodes().item(0).getNodeValue():"";
					}else if(nodename.compareTo("CoverPhotoIcon")==0){
						ncover.icon=dataline.hasChildNodes()?dataline.getChildNodes().item(0).getNodeValue():"";
					}else if(nodename.compareTo("ComicLocation")==0){
						ncover.location=dataline.hasChildNodes()?dataline.getChildNodes().item(0).getNodeValue():"";
					}else if(nodename.compareTo("ReleaseDate")==0){
						ncover.releasedate=dataline.hasChildNodes()?dataline.getChildNodes().item(0).getNodeValue():"";
					}
				}
				if(type==1){
					covers.add(ncover);
				}else{
					dlcovers.add(ncover);
				}
			}
			if(type==1){
				if(covers.size()>0){
					return true;
				}else{
					return false;
				}
			}else{
				if(dlcovers.size()>0){
					return true;
				}else{
					return false;
				}
			}
		}catch(Exception e){
			return false;
		}
	}
}
