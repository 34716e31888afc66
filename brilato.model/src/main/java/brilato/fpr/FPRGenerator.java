package brilato.fpr;

import java.util.Random;

/**
 * This class allow construct a valid reflexive, transitive, consistent fuzzey preference relation.
 * 
 */
public class FPRGenerator {
	
	/**
	 * Generate a valid reflexive, transitive, consistent fuzzey preference relation, of size size.<p>
	 * Obs.: This method don't guarantee that the matrix is Fully Consistent on ranking.
	 * @param size Size of the preference relation (size x size)
	 * @return
	 */
	public static FPR generate(int size){
		FPR result = new FPR(size);
		Random r = new Random();
		
		//Generate the elements just above the diagonal.
		for (int i=1; i<=size-1; i++){
			int value = r.nextInt(100);
			if (value==0){
				value = 1; //0.01
			}
			float auxValue = value/100f;
			auxValue = Math.round(auxValue*100f)/100f;
			result.setValue(i-1, i, auxValue);
		}	
		
		//Generate the other elements using uninorm use method
		for (int l=1; l<size; l++){
			for (int k=l+2; k<=size; k++){
				float value = uninorm(result, l, k);
				result.setValue(l-1, k-1, value);
			}
		}

		return result;
	}
	
	/**
	 * Product of p over the chain divided by that product plus the product of 1-p. Example: 0.6
	 * and 0.7 give 0.42/(0.42+0.12)=0.78.
	 */
	private static float uninorm(FPR pref, int l, int k){
		float numerator = 1f;
		for (int i=l; i<k; i++){
			numerator = numerator * pref.getFPR()[i-1][i];
		}
		
		float denominator = 1f;
		for (int i=l; i<k; i++){
			denominator = denominator * (1f - pref.getFPR()[i-1][i]);
		}
		float result = (numerator) / (numerator + denominator);
		result = Math.round(result*100f)/100f;
		
		return result;
	}
}
