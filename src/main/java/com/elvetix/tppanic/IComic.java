package com.elvetix.tppanic;

import android.graphics.Bitmap;

/**
	 * A comic made of page images.
	 */
	public interface IComic {
		/**
		 * get desired page.
		 */
		public abstract Bitmap getPage(int pageNumber);
		/**
		 * Number of pages the comic holds, which bounds the values passed to getPage.
		 */
		public abstract int numPages();
		/*
		 * thumbnail.
		 */
		public abstract Bitmap getPageAsThumbnail(int nHeight, int nWidth);
		/*
		 * release any open resources.
		 */
		public abstract void close();
		/**
		 * Display name of the comic.
		 */
		public abstract String getName();
	}
