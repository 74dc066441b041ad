/*
 * Shows a short toast for a string resource id near the screen centre.
 */
package com.elvetix.tppanic;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Utility {
	
	public static void showToast(Context context, int messageID)
	{
		 Toast msg = Toast.makeText(context,
				 messageID, Toast.LENGTH_SHORT);
		 // Halves the default toast offsets.
		 msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
		 msg.show();
	}
}
