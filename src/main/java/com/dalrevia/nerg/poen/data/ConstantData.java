package com.dalrevia.nerg.poen.data;

import java.util.Locale;

public class ConstantData {

	/**
	 * A byte count as text. With si, units of 1000 (kB, MB, GB ...); without, units of 1024 (KiB,
	 * MiB, GiB ...). Below one unit the count is shown in whole bytes ("999 B"), above it with one
	 * decimal ("1.5 MB").
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		double value = bytes;
		int exp = 0;
		while (value >= unit && exp < 6) {
			value = value / unit;
			exp++;
		}
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", value, prefix);
	}
}
