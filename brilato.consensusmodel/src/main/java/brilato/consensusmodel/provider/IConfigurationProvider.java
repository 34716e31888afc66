/*
 * Declares a way to build a Configuration from a file string and a map of string values.
 */
package brilato.consensusmodel.provider;

import brilato.consensusmodel.Configuration;

import java.util.Map;

public interface IConfigurationProvider {
    Configuration createConfiguration(String file, Map<String, String> values);
}
