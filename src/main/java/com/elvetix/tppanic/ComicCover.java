/*
 * Builds one comic's card for a list: a right-aligned release date above a dark panel holding the
 * cover icon, title, issue number, blurb and a green action button, sized by the model's
 * orientation and whether the device is a tablet. The caller fills the package-visible fields such
 * as id, title, location and issue after construction, then calls LoadGUI to copy them into the
 * views; the click handlers read location and id only when tapped. Whether a comic counts as
 * downloaded depends only on a marker file named from id, which DoneDownloading writes and
 * GetDownloadStatus tests, so one button either starts a DownloadFile task or opens the extracted
 * comic in reader views held by the model. The cover image goes from the host to a PNG file named
 * from issue and back through LoadCoverIconFromDisc, which scales it before display.
 */
package com.elvetix.tppanic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

public final class ComicCover extends RelativeLayout
{
	boolean downloaded;
	/**
	 * Scaled cover bitmap; it stays null until LoadCoverIconFromDisc succeeds, and LoadGUI and the
	 * icon task skip drawing it while it is null.
	 */
	Bitmap iconImage;
	/**
	 * Must be an Activity, because lockScreenOrientation and the read branch cast it to one.
	 */
	Context context;
	TextView titleLabel, descLabel, dateLabel, issueLabel;
	ImageView iconImageView;
	Button actionButton;
	
	/**
	 * id names the marker file comic_<id>.xml, while issue names the cached cover
	 * comiccover<issue>.png and feeds the issue label, so two cards with the same issue number
	 * share one cover file.
	 */
	int id, issue, filesize;
	/**
	 * icon and location are paths relative to the comic host. The second slash-separated segment
	 * of location is the archive name, e.g. 'comics/issue1.zip' gives 'issue1.zip', so location
	 * must contain a slash before the button is tapped or the [1] index throws.
	 */
	String title, description, icon, location, releasedate;
	/**
	 * Dark panel placed below the date label; it holds the icon, the three text views and the
	 * button.
	 */
	RelativeLayout cView;
		
	/**
	 * Lets the anonymous click listeners hand this card to DownloadFile, since inside them this
	 * refers to the listener.
	 */
	ComicCover self;
	/**
	 * Shared model supplying orientation, tablet detection, dip scaling and the reader views that
	 * the read branch replaces.
	 */
	AppModel model;
	
	/**
	 * Pins the activity to the orientation the model recorded; any value other than portrait maps
	 * to landscape, so the screen cannot rotate while a download is running.
	 */
	public void lockScreenOrientation() {
		((Activity) context).setRequestedOrientation(model.orientation == Configuration.ORIENTATION_PORTRAIT
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Only creates and positions the views. Every data field starts at 0 or an empty string, so
	 * nothing meaningful shows until the caller sets the fields and calls LoadGUI.
	 */
	public ComicCover(Context con, AppModel m) {
		super(con);
		
		context = con;
		model = m;
		
		id = 0;
		issue = 0;
		filesize = 0;
		title = "";
		description = "";
		icon = "";
		location = "";
		releasedate = "";
		self = this;

		// The views are created once and then laid out by exactly one of the four branches below,
		// which differ only in sizes, margins and text sizes.
		cView = new RelativeLayout(context);
			//Container
			dateLabel = new TextView(context); //- date label
			titleLabel = new TextView(context); //- big comic title label
			issueLabel = new TextView(context); //- smaller issue number label
			descLabel = new TextView(context); //- description / blurb
			iconImageView = new ImageView(context); //- icon preview
			actionButton = new Button(context); //- bottom green button
			
			// model.orientation is read once here, so a card keeps the layout of the orientation
			// it was built in until it is rebuilt.
			if (model.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (model.isTablet()) {
					//Tablet portrait
					RelativeLayout.LayoutParams layoutDate =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					
					// The numeric ids 1 to 6 are what the RelativeLayout rules refer to. They only
					// need to be unique among siblings, so every card can reuse them.
					dateLabel.setId(1);
					dateLabel.setTextColor(Color.WHITE);
					dateLabel.setBackgroundColor(Color.TRANSPARENT);
					dateLabel.setGravity(Gravity.RIGHT);
					dateLabel.setTextSize(20);
					dateLabel.setPadding(0,0,model.dipScale(20),0);
			
					this.addView(dateLabel,layoutDate);
					
					RelativeLayout.LayoutParams layoutcView =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							model.dipScale(305));
					// The panel height of dipScale(305) leaves room for the dipScale(300) icon
					// inside it.
					layoutcView.setMargins(model.dipScale(20),model.dipScale(10),
							model.dipScale(20),0);
					// BELOW 1 hangs the panel under the date label, which was added to this layout
					// as its sibling.
					layoutcView.addRule(RelativeLayout.BELOW,1);
			
					cView.setBackgroundColor(Color.parseColor("#13222f"));
					this.addView(cView,layoutcView);
					
					RelativeLayout.LayoutParams layoutiIV =
					new RelativeLayout.LayoutParams(model.dipScale(175),
							model.dipScale(300));
					// The icon is the left anchor: title, issue, description and button all use
					// RIGHT_OF 2.
					layoutiIV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					iconImageView.setId(2);
					cView.addView(iconImageView,layoutiIV);
					
					RelativeLayout.LayoutParams layoutTitle =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Title sits at the top of the panel to the right of the icon; issue,
					// description and button then stack beneath it with BELOW 3, 4 and 5.
					layoutTitle.addRule(RelativeLayout.RIGHT_OF,2);
					layoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutTitle.setMargins(model.dipScale(15), model.dipScale(8), 0, 0);
					
					titleLabel.setId(3);
					titleLabel.setTextColor(Color.WHITE);
					titleLabel.setBackgroundColor(Color.TRANSPARENT);
					titleLabel.setGravity(Gravity.LEFT);
					titleLabel.setTextSize(24);
					
					titleLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					cView.addView(titleLabel,layoutTitle);
					
					RelativeLayout.LayoutParams layoutIssue =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutIssue.addRule(RelativeLayout.RIGHT_OF,2);
					layoutIssue.addRule(RelativeLayout.BELOW,3);
					layoutIssue.setMargins(model.dipScale(20), 0, 0, 0);
					
					issueLabel.setId(4);
					issueLabel.setTextColor(Color.YELLOW);
					issueLabel.setBackgroundColor(Color.TRANSPARENT);
					issueLabel.setGravity(Gravity.LEFT);
					issueLabel.setTextSize(18);
					
					issueLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(issueLabel,layoutIssue);
					
					RelativeLayout.LayoutParams layoutDesc =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutDesc.addRule(RelativeLayout.RIGHT_OF,2);
					layoutDesc.addRule(RelativeLayout.BELOW,4);
					layoutDesc.setMargins(model.dipScale(20),0,model.dipScale(8), 0);
					
					descLabel.setId(5);
					descLabel.setTextColor(Color.WHITE);
					descLabel.setBackgroundColor(Color.TRANSPARENT);
					descLabel.setGravity(Gravity.LEFT);
					descLabel.setTextSize(15);
					
					descLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(descLabel,layoutDesc);
						
					RelativeLayout.LayoutParams layoutButton =
					new RelativeLayout.LayoutParams(model.dipScale(120),
							model.dipScale(40));
					layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
					layoutButton.addRule(RelativeLayout.BELOW,5);
					layoutButton.setMargins(model.dipScale(20), model.dipScale(15), model.dipScale(20), 0);
					
					actionButton.setId(6);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundColor(Color.parseColor("#478e00"));
					actionButton.setGravity(Gravity.CENTER);
					actionButton.setTextSize(18);
					actionButton.setPadding(0, 0, 0, 0);
					
					actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					// The listener reads GetDownloadStatus, location and id at click time, so it
					// sees fields set after construction and a marker written by a download that
					// has finished.
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlphaAnimation aFadeOut = new AlphaAnimation(1.0f, 0.3f);
							AlphaAnimation aFadeIn = new AlphaAnimation(0.3f, 1.0f);
							aFadeOut.setDuration(1000);
							aFadeIn.setDuration(500);
							aFadeOut.setFillAfter(true);
							aFadeIn.setFillAfter(true);
							
							// Only aFadeIn is started. The button jumps to 30% opacity and returns
							// to full over 500 ms, and setFillAfter holds it at full opacity
							// afterwards.
							actionButton.startAnimation(aFadeIn);
							
							// Not yet downloaded: the button is widened from dipScale(120) to
							// dipScale(190) so 'Downloading...' fits, rotation is locked, and the
							// transfer starts.
							if (!GetDownloadStatus()) {
								//Download comic
								RelativeLayout.LayoutParams layoutButton =
								new RelativeLayout.LayoutParams(model.dipScale(190),
										model.dipScale(40));
								layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
								layoutButton.addRule(RelativeLayout.BELOW,5);
								layoutButton.setMargins(model.dipScale(20), model.dipScale(10), model.dipScale(20), 0);
								actionButton.setLayoutParams(layoutButton);
								actionButton.setText("Downloading...");
								// Locking before the dialog and task are created keeps the screen
								// from rotating while both are tied to this card.
								lockScreenOrientation();
								
								// The dialog is not shown here; it is handed to DownloadFile. It
								// uses a determinate horizontal bar with max 100 so progress can
								// be given as a percentage, and back presses or outside taps
								// cannot cancel it.
								ProgressDialog mProgressDialog = new ProgressDialog(context);
								mProgressDialog.setMessage("Downloading...");
		                        mProgressDialog.setIndeterminate(false);
		                        mProgressDialog.setCancelable(false);
		                        mProgressDialog.setCanceledOnTouchOutside(false);
		                        mProgressDialog.setMax(100);
		                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                        
		                        // DownloadFile receives this card, the dialog and the archive file
		                        // name, e.g. 'issue1.zip'. The URL is the host plus the full
		                        // location.
		                        DownloadFile df = new DownloadFile(self,mProgressDialog,
		                        		location.split("/")[1]);
								df.execute("http://www.comic-host.example/" + location);
			
							} else {
								//Read the comic
								model.tflipper.setVisibility(View.VISIBLE);
								// Read branch: every tap makes a fresh BitmapView and controller,
								// links them both ways and adds the view to the model's flipper,
								// replacing the model's previous references.
								model.mBitmapView = new BitmapView(context, null);
								model.mBitmapController = new BitmapViewController(model.mBitmapView, (Activity)context);
								model.mBitmapView.setController(model.mBitmapController);
								
								model.tflipper.addView(model.mBitmapView);
								
								// The reader opens the extracted folder, not the archive. The path
								// is the files directory (the parent of the marker path) plus the
								// archive name with '.zip' replaced by '/', e.g. 'issue1.zip'
								// gives '<files dir>/issue1/'.
								CbzComic mComic = new CbzComic(
										model.context.getFileStreamPath("comic_" + id + ".xml").getParent() + "/" + location.split("/")[1].replace(".zip", "/"));
								
								Log.d("AndroidRuntime","Pages: " + Integer.toString(mComic.numPages()));
								model.mBitmapController.setComic(mComic, 0);
							}
						}
					});
					cView.addView(actionButton,layoutButton);
					
				} else {
					//Portrait
					RelativeLayout.LayoutParams layoutDate =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					
					dateLabel.setId(1);
					dateLabel.setTextColor(Color.WHITE);
					dateLabel.setBackgroundColor(Color.TRANSPARENT);
					dateLabel.setGravity(Gravity.RIGHT);
					dateLabel.setTextSize(15);
					dateLabel.setPadding(0,0,model.dipScale(15),0);
			
					this.addView(dateLabel,layoutDate);
					
					// Phone portrait: the panel and the 100-by-150 icon share the dipScale(150)
					// height, so the icon fills the panel's left side.
					RelativeLayout.LayoutParams layoutcView =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							model.dipScale(150));
					layoutcView.setMargins(model.dipScale(15),model.dipScale(5),
							model.dipScale(15),0);
					layoutcView.addRule(RelativeLayout.BELOW,1);
			
					cView.setBackgroundColor(Color.parseColor("#13222f"));
					this.addView(cView,layoutcView);
					
					RelativeLayout.LayoutParams layoutiIV =
					new RelativeLayout.LayoutParams(model.dipScale(100),
							model.dipScale(150));
					layoutiIV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					iconImageView.setId(2);
					cView.addView(iconImageView,layoutiIV);
					
					RelativeLayout.LayoutParams layoutTitle =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutTitle.addRule(RelativeLayout.RIGHT_OF,2);
					layoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutTitle.setMargins(model.dipScale(10), model.dipScale(5), 0, 0);
					
					titleLabel.setId(3);
					titleLabel.setTextColor(Color.WHITE);
					titleLabel.setBackgroundColor(Color.TRANSPARENT);
					titleLabel.setGravity(Gravity.LEFT);
					titleLabel.setTextSize(15);
					
					titleLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					cView.addView(titleLabel,layoutTitle);
					
					RelativeLayout.LayoutParams layoutIssue =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutIssue.addRule(RelativeLayout.RIGHT_OF,2);
					layoutIssue.addRule(RelativeLayout.BELOW,3);
					layoutIssue.setMargins(model.dipScale(10), 0, 0, 0);
					
					issueLabel.setId(4);
					issueLabel.setTextColor(Color.YELLOW);
					issueLabel.setBackgroundColor(Color.TRANSPARENT);
					issueLabel.setGravity(Gravity.LEFT);
					issueLabel.setTextSize(14);
					
					issueLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(issueLabel,layoutIssue);
					
					RelativeLayout.LayoutParams layoutDesc =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutDesc.addRule(RelativeLayout.RIGHT_OF,2);
					layoutDesc.addRule(RelativeLayout.BELOW,4);
					layoutDesc.setMargins(model.dipScale(10),0,model.dipScale(5), 0);
					
					descLabel.setId(5);
					descLabel.setTextColor(Color.WHITE);
					descLabel.setBackgroundColor(Color.TRANSPARENT);
					descLabel.setGravity(Gravity.LEFT);
					descLabel.setTextSize(8.9f);
					
					descLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(descLabel,layoutDesc);
						
					RelativeLayout.LayoutParams layoutButton =
					new RelativeLayout.LayoutParams(model.dipScale(70),
							model.dipScale(25));
					layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
					layoutButton.addRule(RelativeLayout.BELOW,5);
					layoutButton.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
					
					actionButton.setId(6);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundColor(Color.parseColor("#478e00"));
					actionButton.setGravity(Gravity.CENTER);
					actionButton.setTextSize(14);
					actionButton.setPadding(0, 0, 0, 0);
					
					actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlphaAnimation aFadeOut = new AlphaAnimation(1.0f, 0.3f);
							AlphaAnimation aFadeIn = new AlphaAnimation(0.3f, 1.0f);
							aFadeOut.setDuration(1000);
							aFadeIn.setDuration(500);
							aFadeOut.setFillAfter(true);
							aFadeIn.setFillAfter(true);
							
							actionButton.startAnimation(aFadeIn);
							
							// The phone portrait button grows from dipScale(70) to dipScale(130)
							// wide for the download text.
							if (!GetDownloadStatus()) {
								//Download comic
								RelativeLayout.LayoutParams layoutButton =
								new RelativeLayout.LayoutParams(model.dipScale(130),
										model.dipScale(25));
								layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
								layoutButton.addRule(RelativeLayout.BELOW,5);
								layoutButton.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
								actionButton.setLayoutParams(layoutButton);
								actionButton.setText("Downloading...");
								lockScreenOrientation();
								
								ProgressDialog mProgressDialog = new ProgressDialog(context);
								mProgressDialog.setMessage("Downloading...");
		                        mProgressDialog.setIndeterminate(false);
		                        mProgressDialog.setCancelable(false);
		                        mProgressDialog.setCanceledOnTouchOutside(false);
		                        mProgressDialog.setMax(100);
		                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                        
		                        DownloadFile df = new DownloadFile(self,mProgressDialog,
		                        		location.split("/")[1]);
								df.execute("http://www.comic-host.example/" + location);
			
							} else {
								//Read the comic
								model.tflipper.setVisibility(View.VISIBLE);
								model.mBitmapView = new BitmapView(context, null);
								model.mBitmapController = new BitmapViewController(model.mBitmapView, (Activity)context);
								model.mBitmapView.setController(model.mBitmapController);
								
								model.tflipper.addView(model.mBitmapView);
								
								// This folder path is built the same way in all four listeners,
								// and the archive name must also match the one DoneDownloading
								// deletes, so any change to the naming has to be made in every
								// place.
								CbzComic mComic = new CbzComic(
										model.context.getFileStreamPath("comic_" + id + ".xml").getParent() + "/" + location.split("/")[1].replace(".zip", "/"));
								
								Log.d("AndroidRuntime","Pages: " + Integer.toString(mComic.numPages()));
								model.mBitmapController.setComic(mComic, 0);
							}
						}
					});
					cView.addView(actionButton,layoutButton);	
				}
				
			} else {
				if (model.isTablet()) {
					//Landscape Tablet mode
					RelativeLayout.LayoutParams layoutDate =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					
					dateLabel.setId(1);
					dateLabel.setTextColor(Color.WHITE);
					dateLabel.setBackgroundColor(Color.TRANSPARENT);
					dateLabel.setGravity(Gravity.RIGHT);
					dateLabel.setTextSize(25);
					dateLabel.setPadding(0,0,model.dipScale(50),0);
			
					this.addView(dateLabel,layoutDate);
					
					// Tablet landscape: the panel and the icon are both dipScale(400) tall, and
					// the icon is 250 wide.
					RelativeLayout.LayoutParams layoutcView =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							model.dipScale(400));
					layoutcView.setMargins(model.dipScale(50),model.dipScale(10),
							model.dipScale(50),0);
					layoutcView.addRule(RelativeLayout.BELOW,1);
			
					cView.setBackgroundColor(Color.parseColor("#13222f"));
					this.addView(cView,layoutcView);
					
					RelativeLayout.LayoutParams layoutiIV =
					new RelativeLayout.LayoutParams(model.dipScale(250),
							model.dipScale(400));
					layoutiIV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					iconImageView.setId(2);
					cView.addView(iconImageView,layoutiIV);
					
					RelativeLayout.LayoutParams layoutTitle =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutTitle.addRule(RelativeLayout.RIGHT_OF,2);
					layoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutTitle.setMargins(model.dipScale(20), model.dipScale(10), 0, 0);
					
					titleLabel.setId(3);
					titleLabel.setTextColor(Color.WHITE);
					titleLabel.setBackgroundColor(Color.TRANSPARENT);
					titleLabel.setGravity(Gravity.LEFT);
					titleLabel.setTextSize(35);
					
					titleLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					cView.addView(titleLabel,layoutTitle);
					
					RelativeLayout.LayoutParams layoutIssue =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutIssue.addRule(RelativeLayout.RIGHT_OF,2);
					layoutIssue.addRule(RelativeLayout.BELOW,3);
					layoutIssue.setMargins(model.dipScale(20), 0, 0, 0);
					
					issueLabel.setId(4);
					issueLabel.setTextColor(Color.YELLOW);
					issueLabel.setBackgroundColor(Color.TRANSPARENT);
					issueLabel.setGravity(Gravity.LEFT);
					issueLabel.setTextSize(27);
					
					issueLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(issueLabel,layoutIssue);
					
					RelativeLayout.LayoutParams layoutDesc =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutDesc.addRule(RelativeLayout.RIGHT_OF,2);
					layoutDesc.addRule(RelativeLayout.BELOW,4);
					layoutDesc.setMargins(model.dipScale(20),0,model.dipScale(20), 0);
					
					descLabel.setId(5);
					descLabel.setTextColor(Color.WHITE);
					descLabel.setBackgroundColor(Color.TRANSPARENT);
					descLabel.setGravity(Gravity.LEFT);
					descLabel.setTextSize(25);
					
					descLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(descLabel,layoutDesc);
						
					RelativeLayout.LayoutParams layoutButton =
					new RelativeLayout.LayoutParams(model.dipScale(150),
							model.dipScale(55));
					layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
					layoutButton.addRule(RelativeLayout.BELOW,5);
					layoutButton.setMargins(model.dipScale(20), model.dipScale(20), model.dipScale(20), 0);
					
					actionButton.setId(6);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundColor(Color.parseColor("#478e00"));
					actionButton.setGravity(Gravity.CENTER);
					actionButton.setTextSize(25);
					actionButton.setPadding(0, 0, 0, 0);
					
					actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlphaAnimation aFadeOut = new AlphaAnimation(1.0f, 0.3f);
							AlphaAnimation aFadeIn = new AlphaAnimation(0.3f, 1.0f);
							aFadeOut.setDuration(1000);
							aFadeIn.setDuration(500);
							aFadeOut.setFillAfter(true);
							aFadeIn.setFillAfter(true);
							
							actionButton.startAnimation(aFadeIn);
							
							// The tablet landscape button grows from dipScale(150) to
							// dipScale(250) wide while downloading.
							if (!GetDownloadStatus()) {
								//Download comic
								RelativeLayout.LayoutParams layoutButton =
								new RelativeLayout.LayoutParams(model.dipScale(250),
										model.dipScale(55));
								layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
								layoutButton.addRule(RelativeLayout.BELOW,5);
								layoutButton.setMargins(model.dipScale(20), model.dipScale(10), model.dipScale(20), 0);
								actionButton.setLayoutParams(layoutButton);
								actionButton.setText("Downloading...");
								lockScreenOrientation();
								
								ProgressDialog mProgressDialog = new ProgressDialog(context);
								mProgressDialog.setMessage("Downloading...");
		                        mProgressDialog.setIndeterminate(false);
		                        mProgressDialog.setCancelable(false);
		                        mProgressDialog.setCanceledOnTouchOutside(false);
		                        mProgressDialog.setMax(100);
		                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                        
		                        DownloadFile df = new DownloadFile(self,mProgressDialog,
		                        		location.split("/")[1]);
								df.execute("http://www.comic-host.example/" + location);
			
							} else {
								//Read the comic
								model.tflipper.setVisibility(View.VISIBLE);
								model.mBitmapView = new BitmapView(context, null);
								model.mBitmapController = new BitmapViewController(model.mBitmapView, (Activity)context);
								model.mBitmapView.setController(model.mBitmapController);
								
								model.tflipper.addView(model.mBitmapView);
								
								CbzComic mComic = new CbzComic(
										model.context.getFileStreamPath("comic_" + id + ".xml").getParent() + "/" + location.split("/")[1].replace(".zip", "/"));
								
								Log.d("AndroidRuntime","Pages: " + Integer.toString(mComic.numPages()));
								model.mBitmapController.setComic(mComic, 0);
							}
						}
					});
					cView.addView(actionButton,layoutButton);	
				} else {
					//Landscape
					RelativeLayout.LayoutParams layoutDate =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					
					dateLabel.setId(1);
					dateLabel.setTextColor(Color.WHITE);
					dateLabel.setBackgroundColor(Color.TRANSPARENT);
					dateLabel.setGravity(Gravity.RIGHT);
					dateLabel.setTextSize(20);
					dateLabel.setPadding(0,0,model.dipScale(50),0);
			
					this.addView(dateLabel,layoutDate);
					
					// Phone landscape: a dipScale(200) panel with a 133-by-200 icon.
					RelativeLayout.LayoutParams layoutcView =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							model.dipScale(200));
					layoutcView.setMargins(model.dipScale(50),model.dipScale(10),
							model.dipScale(50),0);
					layoutcView.addRule(RelativeLayout.BELOW,1);
			
					cView.setBackgroundColor(Color.parseColor("#13222f"));
					this.addView(cView,layoutcView);
					
					RelativeLayout.LayoutParams layoutiIV =
					new RelativeLayout.LayoutParams(model.dipScale(133),
							model.dipScale(200));
					layoutiIV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					iconImageView.setId(2);
					cView.addView(iconImageView,layoutiIV);
					
					RelativeLayout.LayoutParams layoutTitle =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutTitle.addRule(RelativeLayout.RIGHT_OF,2);
					layoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutTitle.setMargins(model.dipScale(10), model.dipScale(10), 0, 0);
					
					titleLabel.setId(3);
					titleLabel.setTextColor(Color.WHITE);
					titleLabel.setBackgroundColor(Color.TRANSPARENT);
					titleLabel.setGravity(Gravity.LEFT);
					titleLabel.setTextSize(18);
					
					titleLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					cView.addView(titleLabel,layoutTitle);
					
					RelativeLayout.LayoutParams layoutIssue =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutIssue.addRule(RelativeLayout.RIGHT_OF,2);
					layoutIssue.addRule(RelativeLayout.BELOW,3);
					layoutIssue.setMargins(model.dipScale(10), 0, 0, 0);
					
					issueLabel.setId(4);
					issueLabel.setTextColor(Color.YELLOW);
					issueLabel.setBackgroundColor(Color.TRANSPARENT);
					issueLabel.setGravity(Gravity.LEFT);
					issueLabel.setTextSize(17);
					
					issueLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(issueLabel,layoutIssue);
					
					RelativeLayout.LayoutParams layoutDesc =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutDesc.addRule(RelativeLayout.RIGHT_OF,2);
					layoutDesc.addRule(RelativeLayout.BELOW,4);
					// Unlike the other branches, the description here has no right margin.
					layoutDesc.setMargins(model.dipScale(10),0,0, 0);
					
					descLabel.setId(5);
					descLabel.setTextColor(Color.WHITE);
					descLabel.setBackgroundColor(Color.TRANSPARENT);
					descLabel.setGravity(Gravity.LEFT);
					descLabel.setTextSize(14);
					
					descLabel.setTypeface(Typeface.createFromAsset(context.getAssets(),"arial.ttf"));
					cView.addView(descLabel,layoutDesc);
						
					RelativeLayout.LayoutParams layoutButton =
					new RelativeLayout.LayoutParams(model.dipScale(100),
							model.dipScale(35));
					layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
					layoutButton.addRule(RelativeLayout.BELOW,5);
					layoutButton.setMargins(model.dipScale(10), model.dipScale(10), model.dipScale(10), 0);
					
					actionButton.setId(6);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundColor(Color.parseColor("#478e00"));
					actionButton.setGravity(Gravity.CENTER);
					actionButton.setTextSize(16);
					actionButton.setPadding(0, 0, 0, 0);
					
					actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(),"arialblack.ttf"));
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlphaAnimation aFadeOut = new AlphaAnimation(1.0f, 0.3f);
							AlphaAnimation aFadeIn = new AlphaAnimation(0.3f, 1.0f);
							aFadeOut.setDuration(1000);
							aFadeIn.setDuration(500);
							aFadeOut.setFillAfter(true);
							aFadeIn.setFillAfter(true);
							
							actionButton.startAnimation(aFadeIn);
							
							// The phone landscape button grows from dipScale(100) to dipScale(160)
							// wide while downloading.
							if (!GetDownloadStatus()) {
								//Download comic
								RelativeLayout.LayoutParams layoutButton =
								new RelativeLayout.LayoutParams(model.dipScale(160),
										model.dipScale(35));
								layoutButton.addRule(RelativeLayout.RIGHT_OF,2);
								layoutButton.addRule(RelativeLayout.BELOW,5);
								layoutButton.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
								actionButton.setLayoutParams(layoutButton);
								actionButton.setText("Downloading...");
								lockScreenOrientation();
								
								ProgressDialog mProgressDialog = new ProgressDialog(context);
								mProgressDialog.setMessage("Downloading...");
		                        mProgressDialog.setIndeterminate(false);
		                        mProgressDialog.setCancelable(false);
		                        mProgressDialog.setCanceledOnTouchOutside(false);
		                        mProgressDialog.setMax(100);
		                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                        
		                        DownloadFile df = new DownloadFile(self,mProgressDialog,
		                        		location.split("/")[1]);
								df.execute("http://www.comic-host.example/" + location);
			
							} else {
								//Read the comic
								model.tflipper.setVisibility(View.VISIBLE);
								model.mBitmapView = new BitmapView(context, null);
								model.mBitmapController = new BitmapViewController(model.mBitmapView, (Activity)context);
								model.mBitmapView.setController(model.mBitmapController);
								
								model.tflipper.addView(model.mBitmapView);
								
								CbzComic mComic = new CbzComic(
										model.context.getFileStreamPath("comic_" + id + ".xml").getParent() + "/" + location.split("/")[1].replace(".zip", "/"));
								
								Log.d("AndroidRuntime","Pages: " + Integer.toString(mComic.numPages()));
								model.mBitmapController.setComic(mComic, 0);
							}
						}
					});
					cView.addView(actionButton,layoutButton);	
				}
			}
		}

	//A marker file exists once the comic has been downloaded
	public final boolean GetDownloadStatus()
	{
		// Only the file's existence matters; the '1' that DoneDownloading writes is never read.
		// With the default id of 0 this tests comic_0.xml. getContext() returns the same context
		// the constructor received.
		File f = getContext().getFileStreamPath("comic_" + id + ".xml");
		return f.exists();
	}
	
	/**
	 * Copies the fields into the views. Call it after setting them, and again after a download so
	 * the button label changes; for example, issue 7 shows as 'Issue #7'.
	 */
	public final void LoadGUI() 
	{
		dateLabel.setText(releasedate);
		titleLabel.setText(title);
		issueLabel.setText("Issue #" + Integer.toString(issue));
		descLabel.setText(description);
		
		// A null iconImage leaves whatever drawable was there before; AsyncDownloadCoverIcon sets
		// the icon later.
		if (iconImage != null)
			iconImageView.setBackgroundDrawable(new BitmapDrawable(iconImage));
		
		// The label is FREE before the marker exists and READ after it does. The click handler
		// makes the same test, so the label and the action agree.
		if (!GetDownloadStatus()) {
			actionButton.setText("FREE");
		} else {
			actionButton.setText("READ");
		}
	}

	/**
	 * Blocking network fetch of host plus icon, so it must run off the main thread, as
	 * AsyncDownloadCoverIcon does. It returns null for a malformed URL or an I/O error, and also
	 * when BitmapFactory cannot decode the data.
	 */
	public final Bitmap DownloadCoverIcon() {
		URL iconURL;
		try {
			iconURL = new URL("http://www.comic-host.example/" + icon);
			
			InputStream iconStream = iconURL.openStream();
		
			try {
				return BitmapFactory.decodeStream(iconStream);
			} finally {
				// The finally block closes the stream whether decoding returns or throws.
				iconStream.close();
			}

		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		
		return null;
	}
	
	/**
	 * Fetches the image in the background, then on the UI thread saves it as PNG and reloads it
	 * from disk, so the icon shown is the scaled copy that LoadCoverIconFromDisc makes.
	 */
	public final void AsyncDownloadCoverIcon() {
		AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void,Void,Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap b = null;
				try {
					// Any exception becomes a null result, including ones DownloadCoverIcon does
					// not catch itself.
					b = DownloadCoverIcon();
				} catch(Exception e) {}
				return b; 
			}
			
			@Override
			protected void onPostExecute(Bitmap b) {
				// A null bitmap leaves both the file and the view untouched.
				if (b != null) {
					try {
						// The file is named by issue, e.g. issue 7 writes comiccover7.png, which
						// is the name LoadCoverIconFromDisc reads back.
						FileOutputStream pFileOutputStream	= context.openFileOutput("comiccover" + Integer.toString(issue) + ".png",
									Context.MODE_PRIVATE);
						// PNG is lossless, so the quality argument of 100 has no effect here.
						b.compress(Bitmap.CompressFormat.PNG, 100, pFileOutputStream);
						pFileOutputStream.close();
					} catch(Exception e) {}
					
					// If the write above failed, its exception was swallowed, and this reads
					// whatever file is already there or returns false.
					LoadCoverIconFromDisc();
					if (iconImage != null)
						iconImageView.setBackgroundDrawable(new BitmapDrawable(iconImage));
				
					// Only requests a garbage collection, for example of the full-size downloaded
					// bitmap.
					System.gc();
				}
			}
		};
			
		// Passes three null Void arguments; doInBackground ignores its parameters.
		task.execute(null,null,null);
	}
	
	/**
	 * Returns true only when a scaled icon was produced. A missing file or any exception gives
	 * false and leaves iconImage unchanged.
	 */
	public final Boolean LoadCoverIconFromDisc()
	{
		Boolean result;
		try {
			FileInputStream fi = new FileInputStream(context.getFileStreamPath("comiccover" + Integer.toString(issue) + ".png"));
			// decodeStream returns null for data it cannot decode, and that null is passed on to
			// dipScaleBitmap.
			Bitmap b = BitmapFactory.decodeStream(fi);
			fi.close();
			
			// The decoded bitmap is passed through model.dipScaleBitmap with 162 and 250, and only
			// that result is kept.
			iconImage = model.dipScaleBitmap(b, 162, 250);
			result = iconImage != null;
		} catch(Exception e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Finishes a download: it writes the marker so GetDownloadStatus becomes true, deletes the
	 * downloaded archive, then notifies the model.
	 */
	public final void DoneDownloading()
	{
		FileOutputStream pFileOutputStream;
		try {
			//Mark the comic as downloaded
			pFileOutputStream = context.openFileOutput("comic_" + id + ".xml",
					Context.MODE_PRIVATE);

			OutputStreamWriter outWriter = new OutputStreamWriter(pFileOutputStream);
			// The content is just '1'; only the file's existence is checked.
			outWriter.write("1");
			outWriter.flush();
			outWriter.close();
		    pFileOutputStream.close();
		    
		    //Delete file
		    File f = new File(model.context.getFileStreamPath(location.split("/")[1]).getParent(),
		    		location.split("/")[1]);
		    f.delete();
		    
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		// Runs whether or not the marker was written.
		model.DoneDownloadingNewComic();
	}
}
