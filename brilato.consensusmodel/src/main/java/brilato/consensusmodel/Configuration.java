/*
 * Holds one run's settings: a file name, a consensus model name, and a map of named values whose
 * Java objects EVariableTypes parses from text. Values go in through setValue and come out by key.
 * ConfigurationParameterValueConverterHelper turns the whole object into text and back, with
 * toString and parseConfiguration as the two directions.
 */
package brilato.consensusmodel;

import brilato.consensusmodel.command.parameter.ConfigurationParameterValueConverterHelper;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelperException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Configuration {
	
	private String file;
	private String consensusModel;
	private Map<String, Object> values;
	
	public Configuration() {
		values = new HashMap<String, Object>();
	}
	
	public void setValue(String key, EVariableTypes type, String value, boolean isArray) {
		// A null text leaves any earlier value for the key in place instead of removing it.
		if(value != null) {
			// Arrays and single values are parsed through different calls, so the class that
			// getType reports for a key depends on isArray.
			if(isArray)
				values.put(key, EVariableTypes.parseArray(type, value));
			else
				values.put(key, EVariableTypes.parseValue(type, value));
		}
	}
	
	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}
	
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public String getConsensusModel() {
		return consensusModel;
	}
	
	public void setConsensusModel(String consensusModel) {
		this.consensusModel = consensusModel;
	}
	
	/**
	 * Returns the live map, so writes through it change this configuration.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
	
	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
	
	/**
	 * A copy with its own map of the same values.
	 */
	public Configuration copy() {
		Configuration result = new Configuration();
		result.file = file;
		result.consensusModel = consensusModel;
		// The new map gets its own entries, but the value objects, such as parsed arrays, are
		// shared with the original.
		result.values.putAll(values);
		return result;
	}
	
	public Class<?> getType(String key) {
		Object obj = values.get(key);
		// An absent key and a key mapped to null both give null.
		if(obj != null)
			return obj.getClass();
		return null;
	}
	
	/**
	 * The text form of ConfigurationParameterValueConverterHelper (file, consensus model and typed
	 * values), which parseConfiguration reads back.
	 */
	@Override
	public String toString() {
		try {
			return new ConfigurationParameterValueConverterHelper().convertToString(this);
		} catch (ParameterValueConverterHelperException e) {
			// The converter's checked exception is wrapped because toString cannot declare it.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads the text form of toString; a text that is not that form gives an IOException.
	 */
	public static Configuration parseConfiguration(String text) throws IOException {
		try {
			return (Configuration) new ConfigurationParameterValueConverterHelper().convertToObject(text);
		} catch (ParameterValueConverterHelperException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
	
}
