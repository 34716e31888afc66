/*
 * Checks the text form of FPR (cells split by ',', rows by ':') and that it round-trips, parsing
 * failures, the generate(n) form giving a reciprocal relation, and setValueSymmetrically rounding
 * a value and writing its mirror.
 */
package brilato.fpr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class FPRTest {

	@Test
	public void textFormRoundTrips() {
		FPR fpr = FPR.parseFPR("0.5,0.7,0.2:0.3,0.5,0.4:0.8,0.6,0.5");
		assertEquals(0.7f, fpr.getValue(0, 1));
		assertEquals(0.8f, fpr.getValue(2, 0));
		assertEquals("0.5,0.7,0.2:0.3,0.5,0.4:0.8,0.6,0.5", fpr.toString());
		assertArrayEquals(fpr.getFPR(), FPR.parseFPR(fpr.toString()).getFPR());
		assertEquals(3, fpr.getNumberOfAlternatives());
	}

	@Test
	public void unparsableCellIsNullAndMissingCellFails() {
		// A cell reading "null" parses to a null value, while a row shorter than the others, or a
		// non-numeric count inside generate, throws IllegalArgumentException.
		assertNull(FPR.parseFPR("0.5,null:0.5,0.5").getValue(0, 1));
		assertThrows(IllegalArgumentException.class, () -> FPR.parseFPR("0.5,0.4:0.6"));
		assertThrows(IllegalArgumentException.class, () -> FPR.parseFPR("generate(x)"));
	}

	@Test
	public void generatedRelationIsReciprocal() {
		FPR fpr = FPR.parseFPR("generate(5)");
		assertEquals(5, fpr.getNumberOfAlternatives());
		for (int i = 0; i < 5; i++) {
			assertEquals(0.5f, fpr.getValue(i, i));
			for (int j = 0; j < 5; j++) {
				// Each pair (i, j) and (j, i) must sum to 1 within 0.011.
				assertEquals(1f, fpr.getValue(i, j) + fpr.getValue(j, i), 0.011f);
			}
		}
	}

	@Test
	public void setValueSymmetricallyRoundsAndMirrors() {
		FPR fpr = new FPR(3);
		fpr.initialize();
		// The untouched cells read 0.5 after initialize; 0.333 is stored as 0.33 and its mirror as
		// 1 - 0.33 = 0.67.
		fpr.setValueSymmetrically(0, 2, 0.333f);
		assertEquals(0.33f, fpr.getValue(0, 2));
		assertEquals(0.67f, fpr.getValue(2, 0));
		assertEquals(0.5f, fpr.getValue(1, 2));
	}

}
