package brilato.parametervalueconverterhelper;

/**
 * A text that is not the marked form a helper reads, or a value a helper cannot convert.
 */
public class ParameterValueConverterHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterValueConverterHelperException(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the conversion exception wrapping this one can still reach it.
	 */
	public ParameterValueConverterHelperException(String message, Throwable cause) {
		super(message, cause);
	}
}
