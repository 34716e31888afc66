/*
 * Exercises ValueParameterValueConverterHelper, which turns a typed value into text and back. It
 * covers each scalar type, arrays of each, FPRs, nulls, empty values, text that looks like the
 * helper's own markup, and malformed input. Each assertion goes through roundTrip, so it checks
 * that convertToObject restores both the runtime type (through the casts) and the value that
 * convertToString wrote. The rejected inputs show the expected shape: a selfDescribedValue element
 * holding a configurationValueType with the Java class name (array form for arrays) and a
 * configurationValueStringValue.
 */
package brilato.consensusmodel.command.parameter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brilato.fpr.FPR;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelperException;

import org.junit.jupiter.api.Test;

public class ValueParameterValueConverterHelperTest {

	private final ValueParameterValueConverterHelper helper = new ValueParameterValueConverterHelper();

	private Object roundTrip(Object value) throws ParameterValueConverterHelperException {
		// The result comes back as Object, so the casts in the tests also check that the array
		// component type is restored.
		return helper.convertToObject(helper.convertToString(value));
	}

	@Test
	public void everyValueTypeRoundTrips() throws ParameterValueConverterHelperException {
		assertEquals(Boolean.TRUE, roundTrip(true));
		assertEquals(Integer.valueOf(-7), roundTrip(-7));
		assertEquals(Float.valueOf(0.1f), roundTrip(0.1f));
		// Extreme values, a tiny double in exponent form and the largest long, must come back
		// exactly through text.
		assertEquals(Double.valueOf(1.0E-10), roundTrip(1.0E-10));
		assertEquals(Long.valueOf(Long.MAX_VALUE), roundTrip(Long.MAX_VALUE));
		assertEquals("e1 e2", roundTrip("e1 e2"));
		// FPRs compare by their text form; cells written as null must stay null after the round
		// trip.
		assertEquals("0.5,0.33,null:0.67,0.5,0.2:null,0.8,0.5", roundTrip(FPR.parseFPR("0.5,0.33,null:0.67,0.5,0.2:null,0.8,0.5")).toString());

		assertArrayEquals(new Boolean[] { true, false }, (Boolean[]) roundTrip(new Boolean[] { true, false }));
		assertArrayEquals(new Integer[] { 1, -2 }, (Integer[]) roundTrip(new Integer[] { 1, -2 }));
		assertArrayEquals(new Float[] { 0.2f, 0.3f }, (Float[]) roundTrip(new Float[] { 0.2f, 0.3f }));
		// assertArrayEquals compares Double elements with equals, which treats NaN as equal to
		// NaN, so the element must come back as NaN.
		assertArrayEquals(new Double[] { 0.2, Double.NaN }, (Double[]) roundTrip(new Double[] { 0.2, Double.NaN }));
		assertArrayEquals(new Long[] { 3L }, (Long[]) roundTrip(new Long[] { 3L }));
		assertArrayEquals(new String[] { "e1", "e2" }, (String[]) roundTrip(new String[] { "e1", "e2" }));
		FPR[] fprs = (FPR[]) roundTrip(new FPR[] { FPR.parseFPR("0.5,0.1:0.9,0.5"), FPR.parseFPR("0.5,0.6:0.4,0.5") });
		assertEquals(2, fprs.length);
		assertEquals("0.5,0.1:0.9,0.5", fprs[0].toString());
		assertEquals("0.5,0.6:0.4,0.5", fprs[1].toString());
	}

	@Test
	public void nullsAndEmptyListsRoundTrip() throws ParameterValueConverterHelperException {
		// null comes back as null, kept apart from the empty string on the next line.
		assertNull(roundTrip(null));
		assertEquals("", roundTrip(""));
		// Empty arrays keep their component type, as the casts to Integer[] and FPR[] require.
		assertArrayEquals(new Integer[0], (Integer[]) roundTrip(new Integer[0]));
		assertArrayEquals(new FPR[0], (FPR[]) roundTrip(new FPR[0]));
		// Inside an array, a null element, an empty string and a single space must stay three
		// distinct values.
		assertArrayEquals(new String[] { null, "", " " }, (String[]) roundTrip(new String[] { null, "", " " }));
		// A one-element array holding "" must not collapse into an empty array.
		assertArrayEquals(new String[] { "" }, (String[]) roundTrip(new String[] { "" }));
	}

	@Test
	public void marksInsideValuesRoundTrip() throws ParameterValueConverterHelperException {
		// The text holds the helper's tag names, an entity and a bare <. All of it must be escaped
		// on write so it reads back literally.
		String markLike = "<configurationValueStringValue>&amp;</configurationValueStringValue><selfDescribedValue/>&lt; <";
		assertEquals(markLike, roundTrip(markLike));
		String[] elements = { "</configurationValueStringValueElement>", markLike, "<configurationValueStringValueElement/>" };
		assertArrayEquals(elements, (String[]) roundTrip(elements));
		// The encoded text of 7 is itself stored as a String value, so one encoding nests inside
		// another.
		String value = helper.convertToString(7);
		assertEquals(value, roundTrip(value));
	}

	@Test
	public void malformedTextIsRejected() {
		// Plain text without the selfDescribedValue markup is rejected.
		assertThrows(ParameterValueConverterHelperException.class, () -> helper.convertToObject("java.lang.Integer 7"));
		// The outer element is never closed.
		assertThrows(ParameterValueConverterHelperException.class,
				() -> helper.convertToObject("<selfDescribedValue><configurationValueType>java.lang.String</configurationValueType>"));
		// The elements close in the wrong order.
		assertThrows(ParameterValueConverterHelperException.class,
				() -> helper.convertToObject("<selfDescribedValue><configurationValueType>java.lang.String</selfDescribedValue></configurationValueType>"));
		// A bare & inside the string value is not a valid entity.
		assertThrows(ParameterValueConverterHelperException.class, () -> helper.convertToObject(
				"<selfDescribedValue><configurationValueType>java.lang.String</configurationValueType><configurationValueStringValue>a&b</configurationValueStringValue></selfDescribedValue>"));
		// A String array whose value holds an unexpected element instead of its element tags.
		assertThrows(ParameterValueConverterHelperException.class, () -> helper.convertToObject(
				"<selfDescribedValue><configurationValueType>[Ljava.lang.String;</configurationValueType><configurationValueStringValue><other>a</other></configurationValueStringValue></selfDescribedValue>"));
	}
}
