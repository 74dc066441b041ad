/*
 * Lists the image files of one folder, sorted by path (so by name within the folder), and decodes
 * a page only when it is asked for. close only empties the list, so later calls see zero pages.
 */
package com.elvetix.tppanic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * A downloaded comic: the page images in the folder it was unpacked into, in name order.
 */
public class CbzComic implements IComic {
	private File mFolder;
	private File[] mPages;

	public CbzComic(String folder) {
		mFolder = new File(folder);
		mPages = mFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// The name is lowercased first, so 02.PNG matches too, and directories are skipped
				// even when named like an image.
				return f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)");
			}
		});
		// listFiles gives null when the folder is missing or unreadable; the empty array keeps
		// numPages at zero.
		if (mPages == null) {
			mPages = new File[0];
		}
		Arrays.sort(mPages);
	}

	public Bitmap getPage(int pageNumber) {
		// An index at or past the end gives null instead of throwing.
		return pageNumber < mPages.length ? BitmapFactory.decodeFile(mPages[pageNumber].getPath()) : null;
	}

	public int numPages() {
		return mPages.length;
	}

	public Bitmap getPageAsThumbnail(int nHeight, int nWidth) {
		return Bitmap.createScaledBitmap(getPage(0), nWidth, nHeight, true);
	}

	public void close() {
		mPages = new File[0];
	}

	public String getName() {
		return mFolder.getName();
	}
}
