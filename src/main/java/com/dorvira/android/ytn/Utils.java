package com.dorvira.android.ytn;

/**
 * Small text helpers shared by the report screens.
 */
public class Utils {

	/**
	 * A byte count as short size text: "512B", "1.5KB", "12.3MB", "1.1GB".
	 */
	public static String convertSizeToString(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB"};
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.1f%s", value, units[unit]);
	}
}
