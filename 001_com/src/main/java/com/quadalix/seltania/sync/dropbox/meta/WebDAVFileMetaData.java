package com.quadalix.seltania.sync.dropbox.meta;

import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSString;

public class WebDAVFileMetaData {
	public NSString path;
	public NSString name;
	public NSString parentPath;
	public NSString displayName;
	public boolean isDirectory;
	public NSDate createdDate;
	public NSDate modifiedDate;
	public NSString lastModifiedText;
	public double size;
	public NSString owner;
	public NSString etag;
	public NSString contentType;
	public NSString resourceId;
	public NSString href;
	/** The parts of a sync file name: object id, operation ("c"/"u"/"d"), entity tag ("tod", "col", ...), list and parent ids. */
	public NSString uid;
	public NSString opType;
	public NSString fileType;
	public NSString listId;
	public NSString parentId;
	public NSString revision;
	/** The file's name with its extension, the sync file it replaces (or ""), the modification time in seconds, and whether the server lists it as deleted. */
	public NSString fileName;
	public NSString overwrittenFile;
	public double timestamp;
	public boolean deleted;


	// builds a key of the form o_<user>_k_<alias>_p_<file>_i_<wst>_d_[.<ext>]
	public static String buildFileKey(String userId, String alias, String fileName, String wst, String ext) {
		  // This is only an initial capacity. The 15 covers the fixed separators, but userId and
		  // ext are not counted, so the builder may still grow.
		  int charCount = 0;
		  charCount += alias != null ? alias.length() : 0;
		  charCount += fileName != null ? fileName.length() : 0;
		  charCount += wst != null ? wst.length() : 0;
		  charCount += 15;
		  StringBuilder retVal = new StringBuilder(charCount);
		  retVal.append("o_");
		  // A null userId becomes "u". A null alias, fileName or wst leaves its slot empty but
		  // keeps its separator. For example, ("u1","a","f","w","txt") gives
		  // "o_u1_k_a_p_f_i_w_d_.txt".
		  retVal.append(userId != null ? userId : "u");					
		  retVal.append("_k_");
		  if (alias != null)
			  retVal.append(alias);
		  retVal.append("_p_");
		  if (fileName != null)
			  retVal.append(fileName);
		  retVal.append("_i_");
		  if (wst != null)
			  retVal.append(wst);
		  retVal.append("_d_");
		  // No dot is added when ext is null.
		  if (ext != null)
			  retVal.append("." + ext);
		  return retVal.toString();
	}
}
