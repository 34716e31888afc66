/*
 * Loads /preferences.ini from the classpath and checks each default. Epsilon and the Hongbin
 * epsilon must lie in [0,1] and fuzziness in [0,8]. Costs and weights must be lists of equal
 * length, and the weights must sum to 1. The constant K must be digits only, the measurement flag
 * must be true or false, and the file must hold exactly seven keys.
 */
package brilato.consensusmodel.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class PreferencesDefaultsTest {

	@Test
	public void everyKeyHasADefaultTheDialogsAccept() throws IOException {
		Properties defaults = new Properties();
		// If the resource is absent the stream is null, and Properties.load then throws, failing
		// the test.
		try (InputStream in = getClass().getResourceAsStream("/preferences.ini")) {
			defaults.load(in);
		}
		double epsilon = Double.parseDouble(defaults.getProperty(PreferenceConstants.EPSILON));
		double fuzziness = Double.parseDouble(defaults.getProperty(PreferenceConstants.FUZZINESS));
		double epsilonHongbin = Double.parseDouble(defaults.getProperty(PreferenceConstants.EPSILON_HONGBIN));
		assertTrue(epsilon >= 0 && epsilon <= 1 && fuzziness >= 0 && fuzziness <= 8 && epsilonHongbin >= 0 && epsilonHongbin <= 1);
		String[] costs = defaults.getProperty(PreferenceConstants.COST_HONGBIN).split(";");
		String[] weights = defaults.getProperty(PreferenceConstants.WEIGHT_HONGBIN).split(";");
		assertEquals(costs.length, weights.length);
		// Each cost is parsed only for its exception: a non-number fails the test.
		Arrays.stream(costs).forEach(Float::parseFloat);
		// The 0.005 tolerance allows rounded weights, e.g. 0.333;0.333;0.333 sums to 0.999.
		assertEquals(1, Arrays.stream(weights).mapToDouble(Double::parseDouble).sum(), 0.005);
		assertTrue(defaults.getProperty(PreferenceConstants.CONSTANT_K).matches("[0-9]+"));
		assertTrue(defaults.getProperty(PreferenceConstants.MEASUREMENT_HONGBIN).matches("true|false"));
		// Counting keys catches a key added to the file without a check here.
		assertEquals(7, defaults.size());
	}
}
