/*
 * Sets the inherited helper field to a ValueParameterValueConverterHelper, so the shared converter
 * base converts single values through it.
 */
package brilato.consensusmodel.command.parameter;

import brilato.parametervalueconverterhelper.AbstractParameterValueConverterHelper;

public class ValueParameterValueConverter extends AbstractParameterValueConverterHelper {

    public ValueParameterValueConverter() {
        this.helper = new ValueParameterValueConverterHelper();
    }

}
