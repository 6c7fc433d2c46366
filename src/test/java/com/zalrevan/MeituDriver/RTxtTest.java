/*
 * Checks each line of aapt's R.txt, split into type, class, name and value, against the same
 * static field of the committed R class: a plain int, or an array for int[] lines.
 */
package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** Every resource aapt packs keeps the id the committed R.java gives it. */
public class RTxtTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] p = line.split(" ", 4);
			Object expected = Class.forName("com.zalrevan.MeituDriver.R$" + p[1]).getField(p[2]).get(null);
			// Braces and whitespace are stripped, so "{ 0x7f010000, 0x7f010001 }" becomes a comma
			// list for Integer.decode; an empty array leaves "".
			String v = p[3].replaceAll("[{}\\s]", "");
			if (p[0].equals("int[]")) {
				int[] ids = v.isEmpty() ? new int[0] : Arrays.stream(v.split(",")).mapToInt(Integer::decode).toArray();
				assertArrayEquals(line, (int[]) expected, ids);
			} else {
				assertEquals(line, expected, Integer.decode(v));
			}
		}
	}
}
