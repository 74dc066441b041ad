package com.elvetix.tppanic;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip kept in the app's private files directory into that same directory, which is the
 * parent of the zip's own path.
 */
public class Decompress { 
	 private String _zipFile; 
	 private String _location;
	 AppModel model;
	 
	  public Decompress(String zipFile, String location, AppModel appModel) { 
	   _zipFile = zipFile; 
	   _location = location;
	   model = appModel;
	 
	   // Makes sure the extraction directory exists before unzip() runs. An empty name resolves to
	   // the directory itself.
	   _dirChecker(""); 
	  } 
	  
	 
	  /**
	   * Each file entry is read fully into memory before it is written. Any exception stops the
	   * run, is logged and is thrown on to the caller; entries already written stay on disk.
	   */
	  public void unzip() throws IOException { 
	   try  { 
	     FileInputStream fin = new FileInputStream(model.context.getFileStreamPath(_zipFile)); 
	     BufferedInputStream bin = new BufferedInputStream(fin);  
	     ZipInputStream zin = new ZipInputStream(bin); 
	     ZipEntry ze = null; 
	     while ((ze = zin.getNextEntry()) != null) { 
	       Log.v("Decompress", "Unzipping " + ze.getName()); 

	       // Directory entries only create folders. File entries are written under the target
	       // path, with any folder in their name that no entry made.
	       if(ze.isDirectory()) { 
	        _dirChecker(ze.getName());
	       } else { 
	    	 ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	 byte[] buffer = new byte[1024];
	    	 int count;
	    	 while ((count = zin.read(buffer)) != -1)
	    	 {
	    		 baos.write(buffer, 0, count);
	    	 }
	    	 byte[] bytes = baos.toByteArray();
	    	 
	    	 
	    	  Log.d("AndroidRuntime",model.context.getFileStreamPath(_zipFile).getParent()+"/"+ze.getName());
	    	  
	    	  // The entry name is appended to the target directory, so names containing ".." or
	    	  // absolute parts are resolved by the check below.
	    	  File f = new File(model.context.getFileStreamPath(_zipFile).getParent()+"/"+ze.getName());
	    	  // skip entries whose path would land outside the target directory
	    	  if (!f.getCanonicalPath().startsWith(new File(model.context.getFileStreamPath(_zipFile).getParent()).getCanonicalPath() + File.separator)) {
	    		  zin.closeEntry();
	    		  continue;
	    	  }
	    	  f.getParentFile().mkdirs();
	    	  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
	    	  try {
	    	  bos.write(bytes);
	    	  
	          
	          bos.flush(); 
	    	  } finally {
	          bos.close();      
	    	  }
	    	  
	    	  zin.closeEntry(); 
	       }

	     } 
	     zin.close(); 
	    }  catch(Exception e) { 
	     Log.e("Decompress", "unzip", e); 
	     throw e;
	    }

	  } 

	 

	  /**
	   * Creates the directory and any missing parents under the zip's directory. An existing
	   * directory is left as is.
	   */
	  private void _dirChecker(String dir) { 
	   File f = new File(model.context.getFileStreamPath(_zipFile).getParent()+"/"+dir); 
	 
	   if(!f.isDirectory()) { 
	    f.mkdirs(); 
	   } 
	  } 
}
