/*
 * Converts a Configuration to and from marked text made of three fields: file, consensusModel and
 * a values map. Each map value is encoded and decoded by ValueParameterValueConverterHelper, which
 * stores the value's class name with it, so typed values such as Integer[] or FPR keep their type
 * through the round trip. The field names and the entry marks must stay identical in
 * convertToString and setElements, or the two directions stop matching.
 */
package brilato.consensusmodel.command.parameter;

import brilato.consensusmodel.Configuration;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelper;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelperException;

import java.util.Map;

public class ConfigurationParameterValueConverterHelper extends ParameterValueConverterHelper {
    
    /**
     * Names for the key part and the value part of each entry in the values map, used the same way
     * when writing and when reading.
     */
    public static final String KEY_MARK = "configurationValueKey";
    public static final String VALUE_MARK = "configurationValueValue";
    
    @Override
    public Object convertToObject(String parameterValue) throws ParameterValueConverterHelperException {
        Configuration result = new Configuration();
        this.setElements(result, parameterValue);
        return result;
    }

    private void setElements(Configuration configuration, String parameterValue) throws ParameterValueConverterHelperException {
        Map<String, String> fields = this.extractFieldsValue(parameterValue, new String[]{"file", "consensusModel", "values"});
        configuration.setFile(this.getString(fields, "file"));
        configuration.setConsensusModel(this.getString(fields, "consensusModel"));
        configuration.setValues(this.getObjectMap(fields, "values", this.singular("values"), KEY_MARK, VALUE_MARK, ValueParameterValueConverterHelper.class, Object.class));
    } 
    
    @Override
    public String convertToString(Object parameterValue) throws ParameterValueConverterHelperException {
        Configuration configuration = (Configuration)parameterValue;
        String file = this.marker(configuration.getFile(), "file");
        String consensusModel = this.marker(configuration.getConsensusModel(), "consensusModel");
        String values = this.markMap(configuration.getValues(), "values", this.singular("values"), KEY_MARK, VALUE_MARK, ValueParameterValueConverterHelper.class);
        return this.marker(new String[]{file, consensusModel, values}, "configuration");
    }
    
}
