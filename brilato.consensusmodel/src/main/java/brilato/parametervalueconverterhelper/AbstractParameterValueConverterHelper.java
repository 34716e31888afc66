/*
 * Adapts a ParameterValueConverterHelper to the command framework's converter type. Each direction
 * calls the helper held in a protected field, and any helper exception is rethrown as
 * ParameterValueConversionException.
 */
package brilato.parametervalueconverterhelper;

import org.eclipse.core.commands.AbstractParameterValueConverter;
import org.eclipse.core.commands.ParameterValueConversionException;

/**
 * A command parameter converter that hands both directions to the helper its subclass assigns.
 */
public abstract class AbstractParameterValueConverterHelper extends AbstractParameterValueConverter {

	/**
	 * Must be assigned by the subclass, normally in its constructor, before any conversion. The
	 * base class never sets it.
	 */
	protected ParameterValueConverterHelper helper;

	@Override
	public Object convertToObject(String parameterValue) throws ParameterValueConversionException {
		try {
			return helper.convertToObject(parameterValue);
		} catch (ParameterValueConverterHelperException e) {
			// The message and the original exception both pass into the exception type the
			// framework declares.
			throw new ParameterValueConversionException(e.getMessage(), e);
		}
	}

	@Override
	public String convertToString(Object parameterValue) throws ParameterValueConversionException {
		try {
			return helper.convertToString(parameterValue);
		} catch (ParameterValueConverterHelperException e) {
			throw new ParameterValueConversionException(e.getMessage(), e);
		}
	}
}
