/*
 * Sets up the screen in a fixed order. The layout comes first, then the AppModel, which must exist
 * before the banner goes in because its flipper marks where the banner goes. Last, the model is
 * asked for the comic covers.
 */
package com.elvetix.tppanic;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

/**
 * The start: the list of comics, with the banner across its top and the reader's flipper over it.
 */
public class ToiletPaperPanicActivity extends Activity {
	AppModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		model = new AppModel(this);

		// the banner goes under the flipper, so that an open comic covers it
		ViewGroup root = (ViewGroup) model.tflipper.getParent();
		RelativeLayout.LayoutParams mvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Inserting at the flipper's own index moves the flipper one place later, so it is drawn
		// over the banner.
		root.addView(new MenuView(this, model), root.indexOfChild(model.tflipper), mvParams);

		model.AsyncGetComicsCovers();
	}
}
