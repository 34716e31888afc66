/*
 * Round-trips a Configuration through the string form of ConfigurationParameterValueConverter. It
 * also checks that unreadable text surfaces as a ParameterValueConversionException wrapping the
 * helper's exception. The round trip covers markup characters in the file name, a null value kept
 * as a key, and a nested Configuration stored as the string of another conversion.
 */
package brilato.consensusmodel.command.parameter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.Configuration;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelperException;

import java.util.Map;

import org.eclipse.core.commands.ParameterValueConversionException;
import org.junit.jupiter.api.Test;

public class ConfigurationParameterValueConverterTest {

	private final ConfigurationParameterValueConverter converter = new ConfigurationParameterValueConverter();

	@Test
	public void convertersRoundTripAConfigurationHoldingAnother() throws ParameterValueConversionException {
		Configuration empty = new Configuration();
		Configuration outer = new Configuration();
		// The name holds &, < and >, which the string form must escape to read back unchanged.
		outer.setFile("saved & <new>.cfg");
		outer.setConsensusModel("brilato.consensusmodel.xu2013");
		// The inner configuration is stored as its converted text, so one encoded form sits inside
		// another.
		outer.setValue("inner", converter.convertToString(empty));
		// The null value must survive as a present key, as containsKey and getValue check below.
		outer.setValue("nothing", null);

		Configuration read = (Configuration) converter.convertToObject(converter.convertToString(outer));

		assertEquals("saved & <new>.cfg", read.getFile());
		assertEquals("brilato.consensusmodel.xu2013", read.getConsensusModel());
		assertEquals(2, read.getValues().size());
		assertTrue(read.getValues().containsKey("nothing"));
		assertNull(read.getValue("nothing"));
		// The nested text converts on its own: an empty Configuration reads back with null file
		// and model and an empty value map.
		Configuration inner = (Configuration) converter.convertToObject((String) read.getValue("inner"));
		assertNull(inner.getFile());
		assertNull(inner.getConsensusModel());
		assertEquals(Map.of(), inner.getValues());

		ValueParameterValueConverter valueConverter = new ValueParameterValueConverter();
		Object values = valueConverter.convertToObject(valueConverter.convertToString(new Float[] { 0.25f, 0.75f }));
		assertArrayEquals(new Float[] { 0.25f, 0.75f }, (Float[]) values);
	}

	@Test
	public void brokenTextBecomesAConversionException() {
		ParameterValueConversionException e = assertThrows(ParameterValueConversionException.class,
				() -> converter.convertToObject("<configuration><file>a.cfg</file>"));
		assertInstanceOf(ParameterValueConverterHelperException.class, e.getCause());
	}
}
