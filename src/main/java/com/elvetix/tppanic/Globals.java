package com.elvetix.tppanic;

/**
 * Shared constants. TAG is meant to prefix log messages so their source is easy to spot in logcat.
 */
public class Globals {
	/*
	 * TAG
	 * 
	 * use TAG to make sure the person viewing the logcat can easily
	 * see where the message is coming from.  make up a string to prefix
	 * all logs for this scenario.
	 */
	public final static String TAG = "";
}
