/*
 * Finds the app's own annotated classes by opening the installed APK's dex file and loading each
 * class whose name starts with the package name. Both public methods share that one scan and
 * differ only in which annotation they keep. A failure to resolve the package or open the dex file
 * is logged, and the caller gets whatever was collected so far, possibly an empty list.
 */
package com.quaranex.orm.core.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaranex.orm.annotations.Entity;
import com.quaranex.orm.annotations.View;
import com.quaranex.orm.core.log.LoggingUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DexUtils {

	// scans the application's dex for classes of its own package carrying the given annotation
	private static List findClasses(Context context, Class c) {
		
		List l = new ArrayList();
		
		try {

			ApplicationInfo ai;
			// The sourceDir of the app's own ApplicationInfo is the path of the APK that holds its
			// dex code.
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			String s = ai.sourceDir;
			String n = context.getPackageName();

			DexFile df = new DexFile(s);
			try {
			
			for (Enumeration<String> iter = df.entries(); iter.hasMoreElements();) {
				String className = iter.nextElement();
				if (className == null)
					continue;
				// Only names under the app's package prefix are loaded, so library and framework
				// classes inside the same dex are skipped.
				if (className.startsWith(n)) {
					Class cx = null;
					try {
						// Passing true runs the static initializers of every matching class,
						// annotated or not. A class that cannot be found is logged and skipped,
						// and the scan goes on.
						cx = Class.forName(className, true, context.getClass().getClassLoader());
					} catch (ClassNotFoundException e) {
						LoggingUtils.e(e);
					}
					if (cx != null) {
						Class class1 = cx;
						Object classAnnotation = class1.getAnnotation(c);
						if (classAnnotation != null) 
							l.add(class1);
					}

				}
			}
			} finally {
				// Closing in finally releases the dex file even if loading a class throws an
				// unchecked error.
				df.close();
			}
		} catch (IOException e) {
			LoggingUtils.e(e);
		} catch (PackageManager.NameNotFoundException e) {
			LoggingUtils.e(e);
		}

		// The list is raw, so callers cast each element to Class.
		return l;
		
	}

	public static List findEntityClasses(Context ctx) {
		return findClasses(ctx, Entity.class);
	}

	public static List findViewClasses(Context ctx) {
		return findClasses(ctx, View.class);
	}
	
}
