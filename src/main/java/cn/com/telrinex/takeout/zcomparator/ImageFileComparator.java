/*
 * Sorts image files whose names are a number followed by .jpg into ascending numeric order.
 */
package cn.com.telrinex.takeout.zcomparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名的排序
 */
public class ImageFileComparator implements Comparator<File>{
  
	@Override
	public int compare(File object1, File object2) {
		// Strips .jpg so a name such as 12.jpg parses to 12; any other name makes parseLong throw
		// NumberFormatException.
		long i1=Long.parseLong(object1.getName().replace(".jpg", ""));
		long i2=Long.parseLong(object2.getName().replace(".jpg", ""));
		return Long.compare(i1, i2);
	}
  
}
