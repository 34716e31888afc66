/*
 * Checks that a Configuration survives being written with toString and read back with
 * parseConfiguration. File, consensus model id, value ids and each value keep their type across
 * the round trip: string list, FPR array, Float, Integer and Boolean. Text that is not in the
 * configuration's marked form must raise an IOException.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.fpr.FPR;

import java.io.IOException;

import org.junit.jupiter.api.Test;

public class ConfigurationTest {

	@Test
	public void configurationRoundTripsThroughItsText() throws IOException {
		Configuration configuration = new Configuration();
		// Only the path string is stored and compared; nothing here reads or writes that file.
		configuration.setFile("/tmp/chiclana2008.cfg");
		configuration.setConsensusModel("brilato.consensusmodel.chiclana2008");
		configuration.setValue("experts", EVariableTypes.String, "e1;e2", true);
		configuration.setValue("preferences", EVariableTypes.FPR, "0.5,0.7:0.3,0.5;0.5,0.4:0.6,0.5", true);
		configuration.setValue("gamma", EVariableTypes.Float, "0.8", false);
		configuration.setValue("maxrounds", EVariableTypes.Integer, "10", false);
		configuration.setValue("consistency_control_module", EVariableTypes.Boolean, "false", false);

		// The text from toString is the sole input, so every checked value must be carried by that
		// text.
		Configuration read = Configuration.parseConfiguration(configuration.toString());

		assertEquals("/tmp/chiclana2008.cfg", read.getFile());
		assertEquals("brilato.consensusmodel.chiclana2008", read.getConsensusModel());
		assertEquals(configuration.getValues().keySet(), read.getValues().keySet());
		assertArrayEquals(new String[] { "e1", "e2" }, (String[]) read.getValue("experts"));
		FPR[] preferences = (FPR[]) read.getValue("preferences");
		assertEquals("0.5,0.7:0.3,0.5", preferences[0].toString());
		assertEquals("0.5,0.4:0.6,0.5", preferences[1].toString());
		// Values come back typed by their variable type: 0.8f as Float, 10 as Integer and false as
		// Boolean, which assertEquals checks through equals.
		assertEquals(0.8f, read.getValue("gamma"));
		assertEquals(10, read.getValue("maxrounds"));
		assertEquals(false, read.getValue("consistency_control_module"));
		// Writing the read configuration gives the same text, so a second round trip changes
		// nothing.
		assertEquals(configuration.toString(), read.toString());
	}

	@Test
	public void textThatIsNoConfigurationGivesAnIOException() {
		// A bare key=value line has no marks.
		assertThrows(IOException.class, () -> Configuration.parseConfiguration("gamma=0.8"));
		// The file mark is closed by the configuration mark instead of its own.
		assertThrows(IOException.class, () -> Configuration.parseConfiguration("<configuration><file>a</configuration>"));
	}
}
