package brilato.cm;

/**
 * This class represents a Fuzzy Preference Relation. 
 *
 */
public class CM implements Cloneable {

	/**
	 * Matrix of preferences
	 */
	private Float[][] preferences;

	/**
	 * Constructor by size.
	 * Creates an identity Fuzzy Preference Relation.
	 * 
	 * @param n Size of the Fuzzy Preference Relation
	 */
	public CM(final int n) {
		// Only the diagonal is set to 1; every other cell stays null until setValue fills it, so
		// readers must expect nulls.
		preferences = new Float[n][n];
		for (int i = 0; i < n; i++) {
			preferences[i][i] = 1F;
		}// of for
	}// of constructor

	/**
	 * Sets float in preference[i][j]
	 * 
	 * @param i Row
	 * @param j Column
	 * @param value Float preference
	 */
	public void setValue(int i, int j, final Float value) {

		// Rounds to two decimals by integer division of the rounded hundredths, e.g. 0.456 gives
		// 46 and then 0.46.
		preferences[i][j] = (float) Math.round(value * 100) / 100;

		// Clamps the rounded value into the range 0 to 1, so 1.3 is stored as 1 and -0.2 as 0.
		if (preferences[i][j] > 1) {
			preferences[i][j] = 1f;
		}else if (preferences[i][j] < 0) {
			preferences[i][j] = 0f;
		}// of if

		// Writing one cell also writes its mirror, so the matrix stays symmetric; setting [i][j]
		// overwrites an earlier [j][i].
		if (i != j) {
			preferences[j][i] = new Float(preferences[i][j]);
		}// of if

	}// of setValue

	/**
	 * Value at position i,j
	 * 
	 * @param i row
	 * @param j col
	 * @return Float preference.
	 */
	public Float getValue(final int i, final int j) {
		return preferences[i][j];
	}// of getValue

	/**
	 * FP matrix in a CM way.
	 * 
	 * @return Matrix of preferences
	 */
	public Float[][] getCM() {
		// Returns the live array, so changes made by the caller change this relation.
		return preferences;
	}// of getCM

	/**
	 * Transform a CM in a string value
	 * 
	 * @return CM
	 */
	@Override
	public String toString() {
		// Rows are joined by ":" and cells by ",", so a 2x2 identity prints as
		// "1.0,null:null,1.0".
		StringBuilder result = new StringBuilder();
		final int length = preferences.length;
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < length; j++) {
				result.append(preferences[i][j]);
				if (j < length - 1) {
					result.append(",");
				}// of if
			}// of for j
			if (i < length - 1) {
				result.append(":");
			}// of if i
		}// of for i

		return result.toString();
	}// of toString

	/**
	 * Returns fpr in a Pretty Format
	 * 
	 * @return Pretty FPR
	 */
	public String prettyFormat() {

		StringBuilder result = new StringBuilder();
		final int length = preferences.length;
		for (int i = 0; i < length; i++) {
			result.append(" | ");
			for (int j = 0; j < length; j++) {
				result.append(preferences[i][j]);
				result.append("\t| ");
			}// of for
			if (i < length - 1) {
				result.append("\n");
			}// of if
		}// of for

		return result.toString();

	}// of formatPretty

	/**
	 * Clone method
	 */
	@Override
	public CM clone() throws CloneNotSupportedException {

		CM result = null;

		try {
			// Cloneable is implemented, so the super call cannot fail here.
			result = (CM) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error();
		}// of try-catch

		if (preferences != null) {
			final int length = preferences.length;
			// A zero-size matrix keeps the shared array from the shallow copy.
			if (length > 0) {
				result.preferences = new Float[length][length];
				for (int i = 0; i < length; i++) {
					for (int j = 0; j < length; j++) {
						// Null cells stay null in the copy.
						if (preferences[i][j] != null) {
							result.preferences[i][j] = new Float(preferences[i][j]);
						}// of if
					}// of for j
				}// of for i
			}// of if
		}// of if

		return result;

	}// of clone

}// of class
