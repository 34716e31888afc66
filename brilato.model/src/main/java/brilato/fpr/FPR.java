package brilato.fpr;

/**
 * Represent a fuzzey preference relation.
 * 
 */
public class FPR implements Cloneable {
	
	/** Value use to denote a value for generate a random preference relation. */
	public static final String GENERATE = "generate";
	/** Default value for the diagonal of the preference matrix. */
	public static final Float INDIFERENCE = 0.5f;
	
	/** Preference relation store in matrix format. */
	private Float[][] preferences;
	
	/**
	 * Construct a FPR with the (i,i) elements set to INDIFERENCE and the rest left null.
	 * @param n
	 */
	public FPR(int n){
		// Only the diagonal is set; setValue on a null cell works, but getValue unboxing a null
		// into a float throws NullPointerException.
		this(n, false);
	}
	/**
	 * If init is set to true, this construct method set all elements to the default value ( INDIFERENCE )
	 * @param n - Dimension of the FPR array
	 * @param init - Indicates if all elements are set to INDIFERENCE; otherwise only the (i,i) elements are
	 */
	public FPR(int n, boolean init){

		preferences = new Float[n][n];
		
		if (!init) {
			for (int i=0; i<n; i++){
				preferences[i][i] = INDIFERENCE;
			}			
		} else {
			init();
		}

	}
	/**
	 * This method initialize all elements to the singleton INDIFERENCE.
	 */
	public void init() {
		for (int i=0; i<preferences.length; i++){
			for (int j=0; j<preferences.length; j++){
				preferences[i][j] = INDIFERENCE;
			}		
		}
	}
	
	/**
	 * Same as init: every element set to INDIFERENCE.
	 */
	public void initialize() {
		init();
	}
	
	/**
	 * Parses the text form of toString (or "generate(n)"), as the String constructor does.
	 */
	public static FPR parseFPR(String value) throws IllegalArgumentException {
		return new FPR(value);
	}
	
	/**
	 * Create a new FPR based on value.<br>
	 * If the value contains "generate", will create a valid preference matrix with the size indicated between "()", for example "generate(5)".<br>
	 * If the value not contains "generate", will create a FPR using the format ",", ":", where element are separate with "," and rows with ":".
	 * Also you can use "null" values for a element, that will converted internally to null values.
	 * @param value
	 * @throws IllegalArgumentException
	 */
	public FPR(String value) throws IllegalArgumentException {

		try {
			if (value != null){
				if (value.contains(GENERATE)){
					// The text between the first "(" and ")" must parse as an int; otherwise the
					// exception is rethrown as IllegalArgumentException below.
					int n = Integer.parseInt(value.substring(value.indexOf("(")+1, value.indexOf(")")));
					this.preferences = FPRGenerator.generate(n).getFPR();
				} else {
					String[] lines = value.split(":");
					int length = lines.length;
					// The matrix is square by the number of rows; a row with fewer columns throws
					// an index exception, which is wrapped.
					this.preferences = new Float[length][length]; 
					for(int i =0; i<length; i++) {
						String[] values = lines[i].split(",");
						for(int j =0; j<length; j++) {							
							try{
								// Only an unparsable entry, such as "null", becomes null; a
								// missing entry fails the whole parse.
								preferences[i][j] = Float.parseFloat(values[j]);
							} catch (NumberFormatException ex){
								preferences[i][j] = null;// Used this case a null value formats null or the cast is no possible
							}
						}
					}
				}
			}
		} catch (Exception ex){	
			throw new IllegalArgumentException(value + " is a invalid value.");
		}
	}
	
	/**
	 * Establish the value of the position (i,j), with the value val.<br>
	 * If i != j, will set the pos (j,i) to val (1-value)
	 * @param i
	 * @param j
	 * @param value
	 */
	public void setValue(int i, int j, Float value){
		// Both cells are rounded to two decimals. Example: 0.333 stores 0.33 and its mirror 0.67.
		preferences[i][j] = Math.round((value.floatValue()*100f))/100f;
		if (i != j) {
			preferences[j][i] = Math.round(((1- value.floatValue())*100f))/100f;
		}
	}
	
	/**
	 * Same as setValue: (i,j) is set to value and (j,i) to 1 - value.
	 */
	public void setValueSymmetrically(int i, int j, Float value){
		setValue(i, j, value);
	}
	
	/**
	 * Retrieve the value of the position (i,j).
	 */
	public Float getValue(int i, int j){
		return preferences[i][j];
	}
	
	/**
	 * Returns the internal array itself, so writes through it skip the rounding and mirroring of
	 * setValue.
	 */
	public Float[][] getFPR(){
		return preferences;
	}
	

	public int getNumberOfAlternatives(){
		return preferences.length;
	}
	
	/**
	 * This method will construct a string to introduce a matrix in a compressed way. Can be use the same constructor method for obtain the matrix again:<br>
	 * ej. 0.5,0.25,0.35:0.25,0.5,0.25:0.25,0.5,0.5
	 */
	public String toString(){
		StringBuilder result = new StringBuilder();
		int length = preferences.length;
		
		for(int i=0; i<length; i++){
			for(int j=0; j<length; j++){
				result.append(preferences[i][j]);
				if (j < length -1){
					result.append(",");
				}
			}
			if (i < length -1){
				result.append(":");
			}
		}
		
		return result.toString();
	}
	/**
	 * This method print a matrix format.<br>
	 * ej. <br>
	 * | 0.50 | 0.25 | 0.35 | <br>
	 * | 0.25 | 0.50 | 0.25 | <br>
	 * | 0.25 | 0.50 | 0.50 |
	 */

	public String prettyFormat(){
		StringBuilder result = new StringBuilder();
		int length = preferences.length;
		
		for(int i=0; i<length; i++){
			result.append(" | ");
			for(int j=0; j<length; j++){
				result.append(preferences[i][j]);
				result.append("\t| ");
			}
			if (i < length -1){
				result.append("\n");
			}
		}
		
		return result.toString();
	}
	
	@Override
	public FPR clone() throws CloneNotSupportedException {
		FPR result;
		
		try {
			result = (FPR) super.clone();
		} catch (CloneNotSupportedException ex){
			throw new Error();
		}

		// Null cells stay null in the copy; an empty matrix keeps the shared array reference.
		if ((preferences != null) && (preferences.length > 0)){
			int length = preferences.length;
			result.preferences = new Float[length][length];
			for (int i=0; i<length; i++){
				for(int j=0; j<length; j++){
					if (preferences[i][j] != null) {
						result.preferences[i][j] = new Float(preferences[i][j].floatValue());
					}
				}
			}
		}

		return result;
	}
	
}
