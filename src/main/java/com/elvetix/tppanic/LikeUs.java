/*
 * Builds a promotional panel that asks the reader to like the comic's social page: a right-aligned
 * header line sits above a dark content box holding a centred message and a blue button. The
 * constructor picks one of four size sets from the model's orientation and tablet check; every set
 * builds the same view tree with the same ids and relative rules. Tapping the button plays a short
 * fade-in on it and opens a fixed web page through a view intent. The item fields only receive
 * zero or empty defaults here.
 */
package com.elvetix.tppanic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class LikeUs extends RelativeLayout {
	/**
	 * Context from the constructor; the click handler also uses it to start the web intent.
	 */
	Context context;
	/**
	 * Supplies the orientation, the tablet check and dipScale, which every margin, padding and box
	 * height passes through.
	 */
	AppModel model;
	/**
	 * Dark content box under the header and the parent of titleLabel and actionButton, so their
	 * relative rules resolve among its children.
	 */
	RelativeLayout cView;
	
	LikeUs self;
	
	boolean downloaded;
	
	TextView headerLabel;
	TextView titleLabel;
	
	TextView issueLabel;
	TextView descLabel;
	
	ImageView iconImageView;
	
	Bitmap iconImage;
	
	Button actionButton;

	int id;
	int issue;
	int filesize;
	String title;
	String description;
	String icon;
	String location;
	String releasedate;
	
	/**
	 * The layout is built once here; nothing in this class rebuilds it if the orientation changes
	 * later, so a new instance is needed to pick up another size set.
	 */
	public LikeUs(final Context ctx, final AppModel m)
	{
		super(ctx);
		this.context = ctx;
		this.model = m;
		
		this.id = 0;
		this.issue = 0;
		this.filesize = 0;
		this.title = "";
		this.description = "";
		this.icon = "";
		this.location = "";
		this.releasedate = "";
		
		this.self = this;
		
		
		// Every child view is created before the branch, so each branch only sets sizes, text and
		// rules and attaches them.
		cView = new RelativeLayout(this.context);
		
		headerLabel = new TextView(this.context);
		titleLabel  = new TextView(this.context);
		
		issueLabel  = new TextView(this.context);
		descLabel = new TextView(this.context);
		
		iconImageView = new ImageView(this.context);
		
		actionButton = new Button(this.context);
		
		//set our layout for portrait
		if (model.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			//tablet portrait
			if (model.isTablet())
			{
				// Any orientation other than portrait, including an undefined one, goes to the
				// landscape branches. Header id 1 is what the box's BELOW rule names;
				// RelativeLayout resolves such ids only among siblings in one parent, so header
				// and box must stay children of this view.
				headerLabel.setId(1);
				headerLabel.setTextColor(Color.WHITE);
				headerLabel.setBackgroundColor(Color.TRANSPARENT);
				headerLabel.setGravity(Gravity.RIGHT);
				// A bare number in setTextSize is read as scaled pixels, so text follows the
				// user's font scale, unlike the dipScale values.
				headerLabel.setTextSize(20);
				headerLabel.setPadding(0, 0, model.dipScale(20), 0);
				headerLabel.setText("Like us? Help us Succeed!");
				// Full width plus right gravity and right padding puts the header text at the
				// right edge, inset by the padding.
				RelativeLayout.LayoutParams hlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(headerLabel,hlParams);
				
				//content box below the header label
				RelativeLayout.LayoutParams vlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, model.dipScale(150));
				// Tablet portrait margins are 20 left, 5 top and 15 right; the box height stays
				// fixed at 150 units whatever the message length.
				vlParams.setMargins(model.dipScale(20),model.dipScale(5),model.dipScale(15),0);
				// Without this rule the box would sit at the top and overlap the header.
				vlParams.addRule(RelativeLayout.BELOW,1);
				cView.setBackgroundColor(Color.parseColor("#13222f"));
				addView(cView, vlParams);
				
				// Id 3 is the anchor for the button's BELOW rule inside the box.
				titleLabel.setId(3);
				titleLabel.setTextColor(Color.WHITE);
				titleLabel.setBackgroundColor(Color.TRANSPARENT);
				titleLabel.setGravity(Gravity.LEFT);
				titleLabel.setTextSize(18);
				// This later CENTER gravity replaces the LEFT set above, so the message is
				// centred.
				titleLabel.setGravity(Gravity.CENTER);
				titleLabel.setText("Hey guys! Rook here.  If you like this comic book please do consider liking us on Facebook!");
				RelativeLayout.LayoutParams tlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tlParams.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
				cView.addView(titleLabel,tlParams);
				
				actionButton.setBackgroundColor(Color.parseColor("#0d81e4"));
				actionButton.setTextColor(Color.WHITE);
				actionButton.setText("Like us on Facebook!");
				actionButton.setTextSize(20);
				RelativeLayout.LayoutParams abParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The button sits under the message and is centred across the box.
				abParams.addRule(RelativeLayout.BELOW,3);
				abParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				abParams.setMargins(model.dipScale(10),model.dipScale(25),0,0);
				cView.addView(actionButton,abParams);
			}
			//phone portrait
			else
			{
				// Phone portrait shrinks header and message text to 15 sp and the header padding
				// to 15 units; the box keeps the 150-unit height.
				headerLabel.setId(1);
				headerLabel.setTextColor(Color.WHITE);
				headerLabel.setBackgroundColor(Color.TRANSPARENT);
				headerLabel.setGravity(Gravity.RIGHT);
				headerLabel.setTextSize(15);
				headerLabel.setPadding(0, 0, model.dipScale(15), 0);
				headerLabel.setText("Like us? Help us Succeed!");
				RelativeLayout.LayoutParams hlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(headerLabel,hlParams);
				
				//content box below the header label
				RelativeLayout.LayoutParams vlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, model.dipScale(150));
				vlParams.setMargins(model.dipScale(15),model.dipScale(5),model.dipScale(15),0);
				vlParams.addRule(RelativeLayout.BELOW,1);
				cView.setBackgroundColor(Color.parseColor("#13222f"));
				addView(cView, vlParams);
				
				titleLabel.setId(3);
				titleLabel.setTextColor(Color.WHITE);
				titleLabel.setBackgroundColor(Color.TRANSPARENT);
				titleLabel.setGravity(Gravity.LEFT);
				titleLabel.setTextSize(15);
				titleLabel.setGravity(Gravity.CENTER);
				titleLabel.setText("Hey guys! Rook here.  If you like this comic book please do consider liking us on Facebook!");
				RelativeLayout.LayoutParams tlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tlParams.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
				cView.addView(titleLabel,tlParams);
				
				// No text size is set on the phone buttons, so they keep the Button default size.
				actionButton.setBackgroundColor(Color.parseColor("#0d81e4"));
				actionButton.setTextColor(Color.WHITE);
				actionButton.setText("Like us on Facebook!");
				RelativeLayout.LayoutParams abParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				abParams.addRule(RelativeLayout.BELOW,3);
				abParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				abParams.setMargins(model.dipScale(10),model.dipScale(25),0,0);
				cView.addView(actionButton,abParams);
			}
		}
		else
		{
			//tablet landscape
			if (model.isTablet())
			{
				// Tablet landscape enlarges everything: 30 sp header and message, 27 sp button
				// text, a 200-unit box and 50-unit side margins.
				headerLabel.setId(1);
				headerLabel.setTextColor(Color.WHITE);
				headerLabel.setBackgroundColor(Color.TRANSPARENT);
				headerLabel.setGravity(Gravity.RIGHT);
				headerLabel.setTextSize(30);
				headerLabel.setText("Like us? Help us Succeed!");
				headerLabel.setPadding(0, 0, model.dipScale(50), 0);
				
				RelativeLayout.LayoutParams hlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(headerLabel,hlParams);
				
				//content box below the header label
				RelativeLayout.LayoutParams vlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, model.dipScale(200));
				vlParams.setMargins(model.dipScale(50),model.dipScale(10),model.dipScale(50),0);
				vlParams.addRule(RelativeLayout.BELOW,1);
				cView.setBackgroundColor(Color.parseColor("#13222f"));
				addView(cView, vlParams);
				
				titleLabel.setId(3);
				titleLabel.setTextColor(Color.WHITE);
				titleLabel.setBackgroundColor(Color.TRANSPARENT);
				titleLabel.setGravity(Gravity.LEFT);
				titleLabel.setTextSize(30);
				titleLabel.setGravity(Gravity.CENTER);
				titleLabel.setText("Hey guys! Rook here.  If you like this comic book please do consider liking us on Facebook!");
				RelativeLayout.LayoutParams tlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tlParams.setMargins(model.dipScale(20), model.dipScale(10), model.dipScale(20), 0);
				cView.addView(titleLabel,tlParams);
				
				actionButton.setBackgroundColor(Color.parseColor("#0d81e4"));
				actionButton.setTextColor(Color.WHITE);
				actionButton.setText("Like us on Facebook!");
				actionButton.setTextSize(27);
				RelativeLayout.LayoutParams abParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				abParams.addRule(RelativeLayout.BELOW,3);
				abParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				abParams.setMargins(model.dipScale(10),model.dipScale(25),0,0);
				cView.addView(actionButton,abParams);
			}
			//phone landscape
			else
			{
				// Phone landscape keeps the 50-unit header padding and box margins but uses a
				// 130-unit box, the shortest of the four.
				headerLabel.setId(1);
				headerLabel.setTextColor(Color.WHITE);
				headerLabel.setBackgroundColor(Color.TRANSPARENT);
				headerLabel.setGravity(Gravity.RIGHT);
				headerLabel.setTextSize(20);
				headerLabel.setText("Like us? Help us Succeed!");
				headerLabel.setPadding(0, 0, model.dipScale(50), 0);
				
				RelativeLayout.LayoutParams hlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(headerLabel,hlParams);
				
				//content box below the header label
				RelativeLayout.LayoutParams vlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, model.dipScale(130));
				vlParams.setMargins(model.dipScale(50),model.dipScale(10),model.dipScale(50),0);
				vlParams.addRule(RelativeLayout.BELOW,1);
				cView.setBackgroundColor(Color.parseColor("#13222f"));
				addView(cView, vlParams);
				
				titleLabel.setId(3);
				titleLabel.setTextColor(Color.WHITE);
				titleLabel.setBackgroundColor(Color.TRANSPARENT);
				titleLabel.setGravity(Gravity.LEFT);
				titleLabel.setTextSize(18);
				titleLabel.setGravity(Gravity.CENTER);
				titleLabel.setText("Hey guys! Rook here.  If you like this comic book please do consider liking us on Facebook!");
				RelativeLayout.LayoutParams tlParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tlParams.setMargins(model.dipScale(10), model.dipScale(5), model.dipScale(10), 0);
				cView.addView(titleLabel,tlParams);
				
				actionButton.setBackgroundColor(Color.parseColor("#0d81e4"));
				actionButton.setTextColor(Color.WHITE);
				actionButton.setText("Like us on Facebook!");
				RelativeLayout.LayoutParams abParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				abParams.addRule(RelativeLayout.BELOW,3);
				abParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				abParams.setMargins(model.dipScale(10),model.dipScale(25),0,0);
				cView.addView(actionButton,abParams);
			}
		}
		
		// Attached after the branches, so the same handler serves all four layouts.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				AlphaAnimation anim1 = new AlphaAnimation(1, 0.3f);
				AlphaAnimation anim2 = new AlphaAnimation(0.3f, 1);
				anim1.setDuration(1000);
				anim2.setDuration(500);
				anim1.setFillAfter(true);
				anim2.setFillAfter(true);
				
				// anim2 raises the button from 30% to full opacity over 500 ms, and fill-after
				// holds the final alpha when it ends.
				actionButton.startAnimation(anim2);
				
				//Open the Facebook page
        		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
	            // The system picks which app handles the web address; startActivity throws
	            // ActivityNotFoundException if no app can.
	            context.startActivity(myIntent);
			}
        });
	}
}
