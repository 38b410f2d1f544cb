/*
 * Pins humanReadableByteCount at the unit boundaries: 1000 is one kB in SI but still 1000 B in
 * binary, where it is below 1024.
 */
package com.dalrevia.nerg.poen.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantDataTest {

	@Test
	public void siCountsInThousands() {
		assertEquals("999 B", ConstantData.humanReadableByteCount(999, true));
		assertEquals("1.0 kB", ConstantData.humanReadableByteCount(1000, true));
		assertEquals("1.5 MB", ConstantData.humanReadableByteCount(1500000, true));
		assertEquals("2.0 GB", ConstantData.humanReadableByteCount(2000000000L, true));
	}

	@Test
	public void binaryCountsInKibibytes() {
		assertEquals("1000 B", ConstantData.humanReadableByteCount(1000, false));
		assertEquals("1.0 KiB", ConstantData.humanReadableByteCount(1024, false));
		// 1536 × 1024 = 1572864 bytes; divided by 1024 twice this gives 1.5, so MiB.
		assertEquals("1.5 MiB", ConstantData.humanReadableByteCount(1536 * 1024, false));
		assertEquals("2.0 GiB", ConstantData.humanReadableByteCount(2L * 1024 * 1024 * 1024, false));
	}
}
