/*
 * Checks EVariableTypes parsing of single values and of ";"-separated arrays into typed Java
 * objects. It also checks how Configuration.setValue stores a typed value and keeps an earlier one
 * when given no text.
 */
package brilato.consensusmodel.variable.definition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brilato.consensusmodel.Configuration;
import brilato.fpr.FPR;

import org.junit.jupiter.api.Test;

public class EVariableTypesTest {

	@Test
	public void valuesParseToTheirTypes() {
		assertEquals(true, EVariableTypes.parseValue(EVariableTypes.Boolean, "TRUE"));
		// Anything but a case-insensitive "true" parses to false, with no exception.
		assertEquals(false, EVariableTypes.parseValue(EVariableTypes.Boolean, "yes"));
		// "2.9" gives 2: the fraction is dropped, not rounded, and no exception is thrown.
		assertEquals(2, EVariableTypes.parseValue(EVariableTypes.Integer, "2.9"));
		assertEquals(0.25f, EVariableTypes.parseValue(EVariableTypes.Float, "0.25"));
		assertEquals("0.5,0.1:0.9,0.5", EVariableTypes.parseValue(EVariableTypes.FPR, "0.5,0.1:0.9,0.5").toString());
		assertThrows(NumberFormatException.class, () -> EVariableTypes.parseValue(EVariableTypes.Float, "high"));
	}

	@Test
	public void arraysSplitOnSemicolonIntoTypedArrays() {
		// The trailing ";" adds no element, leaving three weights.
		Object weights = EVariableTypes.parseArray(EVariableTypes.Float, "0.2;0.3;0.5;");
		assertArrayEquals(new Float[] { 0.2f, 0.3f, 0.5f }, (Float[]) weights);
		// "generate(3)" yields an FPR of three alternatives, beside the parsed two-alternative
		// one.
		FPR[] preferences = (FPR[]) EVariableTypes.parseArray(EVariableTypes.FPR, "0.5,0.4:0.6,0.5;generate(3)");
		assertEquals(2, preferences[0].getNumberOfAlternatives());
		assertEquals(3, preferences[1].getNumberOfAlternatives());
		// One bad element fails the whole array.
		assertThrows(NumberFormatException.class, () -> EVariableTypes.parseArray(EVariableTypes.Integer, "1;two"));
	}

	@Test
	public void configurationKeepsAnEarlierValueWhenGivenNone() {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, "e1;e2", true);
		// Null text leaves the earlier array in place.
		configuration.setValue("experts", EVariableTypes.String, null, true);
		assertArrayEquals(new String[] { "e1", "e2" }, (String[]) configuration.getValue("experts"));
		configuration.setValue("h_max", EVariableTypes.Integer, "4", false);
		// getType reports the Java class of the stored value; a name never set gives null.
		assertEquals(Integer.class, configuration.getType("h_max"));
		assertEquals(null, configuration.getType("nu"));
	}

}
