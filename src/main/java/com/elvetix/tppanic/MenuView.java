/*
 * Shows one full-width banner image at the top of a relative layout, drawn from the banner2
 * drawable. Set as a background rather than image content, the drawable is stretched to the view's
 * bounds.
 */
package com.elvetix.tppanic;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class MenuView extends RelativeLayout {
	AppModel model;
	Context context;
	
	ImageView topbanner;
	
	public MenuView(final Context ctx, final AppModel appModel)
	{		
		super(ctx);
		model = appModel;
		context = ctx;

		topbanner = new ImageView(context);
		topbanner.setBackgroundResource(R.drawable.banner2);
		RelativeLayout.LayoutParams bpParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(topbanner,bpParams);
		
	}
}
