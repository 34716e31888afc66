/*
 * Sets the inherited helper field to a ConfigurationParameterValueConverterHelper, so the shared
 * converter base converts Configuration values through it.
 */
package brilato.consensusmodel.command.parameter;

import brilato.parametervalueconverterhelper.AbstractParameterValueConverterHelper;

public class ConfigurationParameterValueConverter extends AbstractParameterValueConverterHelper {
    
    public ConfigurationParameterValueConverter() {
        this.helper = new ConfigurationParameterValueConverterHelper();
    }
    
}
