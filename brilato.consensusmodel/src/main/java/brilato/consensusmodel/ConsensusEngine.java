/*
 * Static numeric routines for a group decision over several experts' preference matrices. They
 * pool the matrices into a collective one (plain mean, weighted sum or OWA), measure how far
 * experts are from the collective or from each other, score and rank alternatives, and build
 * revised matrices. Many loops visit only pairs i<j. Several results are rounded to two decimals
 * with Math.round(x*100)/100f, so equality tests on differences depend on that rounding.
 * computeRoundsMDS is the one multi-step pipeline: it projects each round through the engine's
 * mds, centres every projection on its collective point, then rotates or mirrors each round to
 * match the round before.
 */
package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.dominance.AbstractDominanceRanking;
import brilato.dominance.AlternativeRanking;
import brilato.fpr.FPR;
import brilato.statisticalenvironment.IEngine;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConsensusEngine {

	private ConsensusEngine() { }

	/**
	 * Takes the plain mean per pair i<j, e.g. three experts with 0.2, 0.5 and 0.8 give 0.5. Only
	 * the first experts entries of preferences are read, so the array may hold more.
	 */
	public static FPR groupPreferences(Integer experts, Integer alternatives, FPR[] preferences) {

		FPR result = new FPR(alternatives);
		float aux;

		for(int i = 0;i < alternatives-1;i++) {
			for(int j = i+1;j < alternatives;j++) {
				aux = 0;
				for(int expert = 0;expert < experts;expert++)
					aux += preferences[expert].getValue(i, j); 
				aux = aux / experts;
				result.setValueSymmetrically(i, j, aux);
			}
		}

		return result;

	}

	/**
	 * Takes a weighted sum without dividing by the total weight, so it is a weighted mean only
	 * when the weights add to 1; e.g. weights 0.6 and 0.4 on 0.5 and 1.0 give 0.7.
	 */
	public static FPR groupPreferences(Integer experts, Integer alternatives, FPR[] preferences, Float[] weights) {

		FPR result = new FPR(alternatives);
		float aux;

		for(int i=0;i<alternatives-1;i++)
			for(int j=i+1;j<alternatives;j++) {

				aux = 0;

				for(int expert=0;expert<experts;expert++) {
					aux = aux + weights[expert]*preferences[expert].getValue(i,j);
				}
				result.setValueSymmetrically(i, j, aux);
			}

		return result;

	}

	/**
	 * For each pair it gathers every expert's value and passes them to owa, so weights apply by
	 * rank of value, not by expert. The weights may not outnumber the experts.
	 */
	public static FPR groupPreferencesOWA(Integer experts, Integer alternatives, FPR[] preferences, Float[] weights) {

		FPR result = new FPR(alternatives);

		for(int i = 0;i<alternatives;i++)
			for(int j = i+1;j<alternatives;j++) {
				Float[] values = new Float[experts];
				for(int expert=0;expert<experts;expert++) {
					values[expert] = preferences[expert].getValue(i,j);
				}
				result.setValueSymmetrically(i, j, owa(values, weights));
			}

		return result;

	}

	/**
	 * For each alternative i, aggregates all of row i with owa, including the diagonal cell (i,i).
	 * Reusing one values array across rows works because owa copies it into its own list before
	 * sorting.
	 */
	public static Float[] QGDD(Integer alternatives, FPR fpr, Float[] weights) {

		Float[] result = new Float[alternatives];
		Float[] values = new Float[alternatives];

		for(int i = 0;i<alternatives;i++) {
			for(int j = 0;j<alternatives;j++) {
				values[j] = fpr.getValue(i, j);
			}
			result[i] = owa(values, weights);
		}

		return result;

	}

	/**
	 * Turns the AlternativeRanking objects from computeRanking into plain positions, keeping the
	 * order of the array that call returns.
	 */
	public static Integer[] alternativesRanking(Float[] QGDD) {

		Integer[] result = new Integer[QGDD.length];
		AlternativeRanking[] ranking = AbstractDominanceRanking.computeRanking(QGDD);

		for(int j=0;j<ranking.length;j++) 
			result[j] = ranking[j].getPosition();

		return result;
	}

	/**
	 * Keeps the alternatives at position 0, the first of the zero-based positions of
	 * alternativesRanking; ties for first place put several indexes into the set.
	 */
	public static Set<Integer> solutionSet(Integer[] ranking) {

		Set<Integer> result = new HashSet<Integer>();

		for(int i = 0;i<ranking.length;i++) {
			if(ranking[i] == 0) {
				result.add(new Integer(i));
			}
		}

		return result;

	} 

	/**
	 * Computes one index per expert, each against the same collective matrix.
	 */
	public static Float[] calculateIndividualConsensusIndexes(Integer experts, Integer alternatives, FPR[] preferences, FPR groupPreferences) {

		Float[] result = new Float[experts];
		
		for(int i = 0;i < experts; i++) {
			result[i] =  calculateIndividualConsensusIndex(alternatives,preferences[i],groupPreferences);
		}

		return result;		
	}

	/**
	 * Mean absolute difference from the collective over the n(n-1)/2 pairs above the diagonal,
	 * where 0 means full agreement; e.g. three alternatives with gaps 0.1, 0.2 and 0.3 give 0.6/3
	 * = 0.2.
	 */
	public static Float calculateIndividualConsensusIndex(Integer alternativas, FPR preferenciasIndividuales,FPR preferenciasColectivas) {

		Float result = 0f;
		
		for(int i=0;i<alternativas-1;i++) {
			for(int j=i+1;j<alternativas;j++) {
				result = result + Math.abs(preferenciasColectivas.getValue(i, j) - preferenciasIndividuales.getValue(i, j));
			}
		}

		// Dividing by 2f keeps the pair count in float, e.g. 6 for 4 alternatives. With one
		// alternative the divisor is 0 and the result is NaN.
		result = result / (alternativas*(alternativas-1)/2f);

		return result;

	}

	/**
	 * Weighted sum of the individual indexes; weights needs at least icis.length entries.
	 */
	public static Float calculateGroupConsensusIndex(Float[] icis, Float[] weights) {

		Float result = 0f;
		
		for(int i = 0;i<icis.length;i++) {
			result = result + weights[i]*icis[i];
		}
	
		return result;
		
	}
	
	/**
	 * Blends the two matrices per pair: nu=1 keeps fpr1 and nu=0 gives fpr2, e.g. nu 0.25 on 0.8
	 * and 0.4 gives 0.2+0.3 = 0.5.
	 */
	public static FPR updatePreferencesBasedOnUpdateCoefficient(Integer alternatives, Float nu, FPR fpr1, FPR fpr2) {

		FPR result = new FPR(alternatives);
		
		for(int i = 0;i < alternatives-1;i++) {
			for(int j = i+1;j < alternatives;j++) {
				Float value = nu*fpr1.getValue(i, j) + (1-nu)*fpr2.getValue(i, j);
				result.setValueSymmetrically(i, j, value);
			}
		}

		return result;

	}

	/**
	 * Moves fpr1 toward fpr2 only where they differ most, e.g. rounded gaps 0.1, 0.33 and 0.2
	 * replace just the 0.33 pair.
	 */
	public static FPR updatePreferencesBasedOnBiggestDifference(FPR fpr1, FPR fpr2) {

		Float biggest = searchBiggestDifference(fpr1, fpr2);
		return replaceBasedOnBiggestDifference(fpr1, fpr2,biggest);

	}

	public static Float searchBiggestDifference(FPR fpr1, FPR fpr2) {

		Float result = 0f;
		int length =  fpr1.getNumberOfAlternatives();
		for(int i  = 0; i < length -1;i++)
			for(int j = i+1; j < length;j++) {
				// Rounding to two decimals here and in replaceBasedOnBiggestDifference lets the
				// exact == test there match, e.g. |0.73-0.4| gives 0.33 in both places. Starting
				// from 0, identical matrices give 0.
				Float value = (Math.round(Math.abs(fpr1.getValue(i, j) - fpr2.getValue(i, j))*100))/100f;
				if( value > result)
					result = value;
			}

		return result;
	}

	public static FPR replaceBasedOnBiggestDifference(FPR fpr1, FPR fpr2, Float biggest) {

		int length =  fpr1.getNumberOfAlternatives();
		FPR result = new FPR(length);
		result.initialize();

		for(int i  = 0; i < length -1;i++)
			for(int j = i+1; j < length;j++) {
				Float value1 = fpr1.getValue(i,j);
				Float value2 = fpr2.getValue(i,j);
				Float value = (Math.round(Math.abs(value1 - value2)*100))/100f;
				// Every pair tied at the largest gap takes fpr2's value; all other pairs keep
				// fpr1's.
				if( value.floatValue() == biggest.floatValue() )
					result.setValueSymmetrically(i, j, value2);
				else 
					result.setValueSymmetrically(i, j, value1);
			}

		return result;

	}

	/**
	 * Fills only result[i][j] for i<j; cells on and below the diagonal stay null, so callers index
	 * with the smaller FPR first.
	 */
	public static CM[][] agreementMatricesBetweenFPRS(FPR[] preferences, float alpha) {
		
		int length = preferences.length;
		CM[][] result = new CM[length][length];
		
		for(int i=0;i<length-1;i++)
			for(int j=i+1;j<length;j++) {
				result[i][j] = agreementMatrixBetweenFPRS(preferences[i], preferences[j], alpha);
			}

		return result;
		
	}
	
	public static CM agreementMatrixBetweenFPRS(FPR fpr1, FPR fpr2, float alpha) {

		int alternatives  = fpr1.getFPR().length;
		CM result = new CM(alternatives);
		
		//Se recorre la parte superior
		for(int i=0;i<alternatives-1;i++)
			for(int j=i+1;j<alternatives;j++) {
				float value_1 = fpr1.getValue(i,j);
				float value_2 = fpr2.getValue(i,j);
				float value = Math.round(Math.abs(value_1 - value_2)*100)/100f;
				// Writes 1 when the rounded gap is within alpha. For example, with alpha 0.1, 0.55
				// against 0.62 gives 0.07 and so 1, while 0.3 against 0.5 gives 0.2 and so 0.
				if( value <= alpha)
					result.setValue(i, j, 1f);
				else
					result.setValue(i, j, 0f); 
			}

		return result;

	}

	/**
	 * Swaps the indexing. Input has one matrix over alternatives per pair of FPRs; output has one
	 * matrix over FPRs per pair of alternatives. result[i][j] at (k,l) records whether FPRs k and
	 * l agree on pair (i,j).
	 */
	public static CM[][] agreementMatricesBetweenAlternatives(CM[][] agreementMatricesBetweenFPRS) {
		
		int fprs = agreementMatricesBetweenFPRS.length;
		// Entry [0][1] is the first cell the upper-triangle fill sets, so this needs at least two
		// FPRs.
		int alternatives = agreementMatricesBetweenFPRS[0][1].getCM().length; //Cojo cualquier posición
		CM[][] result = new CM[alternatives][alternatives];
		
		for(int i = 0;i < alternatives-1;i++)
			for(int j = i+1;j < alternatives;j++) {
				result[i][j] = new CM(fprs);
				for(int k=0;k < fprs-1;k++)
					for(int l = k+1;l< fprs;l++) {
						result[i][j].setValue(k, l, new Float(agreementMatricesBetweenFPRS[k][l].getValue(i, j))); //El cm de agreement es simétrico entonces es lo mismo
					}
			}

		return result;
				
	}

	public static FPR[] truncateFPRS(FPR[] input, int length) {

		FPR[] result = new FPR[length];

		for(int i=0;i < length;i++)
			try {
				// Clones the first length entries. A CloneNotSupportedException leaves that slot
				// null, and a length above input.length throws ArrayIndexOutOfBoundsException.
				result[i] = input[i].clone();
			}catch(CloneNotSupportedException e) { }

		return result;

	}

	//Utiliza OWA sobre los elementos del triángulo superior de una matriz
	//Utilizo los bounds a y b para generar los pesos.

	public static Float upperDiagonalOWA(Float[][] matrix, float a, float b) {

		Float result = 0f;
		// Collects the n(n-1)/2 values above the diagonal row by row, e.g. 6 for a 4×4 matrix, and
		// builds as many weights from a and b so owa gets arrays of equal length.
		int elements = matrix.length;
		List<Float> auxValues = new LinkedList<Float>();

		for(int i = 0;i<elements-1;i++)
			for(int j=i+1;j<elements;j++) {
				auxValues.add(matrix[i][j]);
			}

		Float[] values = new Float[auxValues.size()];

		for(int i=0;i<values.length;i++)
			values[i] = auxValues.get(i);

		Float[] weights = computeOWAWeights(values.length, a, b);
		result = owa(values, weights);

		return result;

	}

	/**
	 * Weight k is Q(k/n) - Q((k-1)/n), with both ratios rounded to two decimals. For n=4, a=0.3,
	 * b=0.8, Q at 0, .25, .5, .75 and 1 is 0, 0, 0.4, 0.9 and 1, so the weights are 0, 0.4, 0.5
	 * and 0.1.
	 */
	public static Float[] computeOWAWeights(int n, float a, float b) {

		Float[] result = new Float[n];
		// Caches Q per rounded ratio so each one is computed once; the Float keys match because
		// both lookups use the same rounding.
		Map<Float, Float> qValues = new HashMap<Float, Float>();

		for(int k = 1;k<=n;k++) {
			Float r1 = (Math.round((k/(float)n)*100))/100f;
			Float r2 = (Math.round(((k-1)/(float)n)*100))/100f;
			if(!qValues.containsKey(r1))
				qValues.put(r1, Q(r1,a,b));
			if(!qValues.containsKey(r2))
				qValues.put(r2, Q(r2,a,b));
			result[k-1] = (Math.round((qValues.get(r1)-qValues.get(r2))*100))/100f;
		}

		return result;

	}

	/**
	 * Gives 0 below a, 1 above b and a linear ramp between, rounded to two decimals. If a equals b
	 * and r equals both, the division is 0/0 and gives NaN.
	 */
	public static Float Q(float r, float a, float b) {

		if (r<a)
			return 0f;
		else if (r>b)
			return 1f;
		else
			return (Math.round(((r-a) / (b-a))*100))/100f;

	}

	/**
	 * Sorts a copy of the values in descending order so weights[0] multiplies the largest, and
	 * uses only the first weights.length sorted values. For example, values 0.2, 0.9, 0.5 with
	 * weights 0.5, 0.3, 0.2 give 0.45+0.15+0.04 = 0.64.
	 */
	public static float owa(Float[] values, Float[] weights) {

		List<Float> orderedValues = new LinkedList<Float>();

		for(Float value : values) {
			orderedValues.add(value);
		}

		Collections.sort(orderedValues);
		Collections.reverse(orderedValues);

		Float result = 0f;

		for(int i = 0;i < weights.length;i++) {
			result = result + orderedValues.get(i).floatValue()*weights[i];
		}

		return (float)Math.round(result*100)/100f;

	}

	/**
	 * Takes the cell-by-cell mean of the first numberOfFPRs matrices over the full matrix, rounded
	 * to two decimals, and sets the diagonal to 1.
	 */
	public static CM similarityAverageMatrix(Integer numberOfFPRs, Integer alternatives, CM[] proximityMatrices) {

		CM result = new CM(alternatives);

		for(int i=0;i<alternatives;i++)
			for(int j=0;j<alternatives;j++) {
				if(i!=j) {
					Float value = 0f;
					for(int k=0;k<numberOfFPRs;k++) {
						value = value + proximityMatrices[k].getValue(i, j);
					}
					value = value / numberOfFPRs;
					result.getCM()[i][j] = (float)Math.round(value * 100)/100f;
				}
				else
					result.getCM()[i][j] = 1f;

			}

		return result;

	}

	public static CM[] similarityMatricesRespectCollective(Integer numberOfFPRs, Integer alternatives, FPR[] preferences, FPR collective) {

		CM[] result = new CM[numberOfFPRs];

		for(int i=0;i<numberOfFPRs;i++)
			result[i] = similarityMatrix(alternatives, collective, preferences[i]);

		return result;

	}

	public static CM[][] similarityMatrices(Integer numberOfFPRs, Integer alternatives, FPR[] fprs) {

		CM[][] result = new CM[numberOfFPRs][numberOfFPRs];

		for(int i = 0; i< numberOfFPRs-1; i++)
			for(int j=i+1;j< numberOfFPRs;j++) {
				// Unlike the agreement matrices, [i][j] and [j][i] hold the same CM object, so a
				// change through one shows in the other; the diagonal stays null.
				result[i][j] = result[j][i] = similarityMatrix(alternatives,fprs[i],fprs[j]);
			}

		return result;

	}

	/**
	 * Similarity is 1 minus the absolute gap for each pair i<j, e.g. 0.7 against 0.4 gives 0.7.
	 * The value is not rounded and only upper cells are set.
	 */
	public static CM similarityMatrix(Integer alternatives, FPR fpr1, FPR fpr2){

		CM result = new CM(alternatives);

		for(int i=0; i<alternatives-1;i++) {
			for(int j=i+1;j<alternatives;j++) {
				if(i!=j)
					result.setValue(i, j, 1-Math.abs(fpr1.getValue(i, j)-fpr2.getValue(i,j)));
			}	
		}

		return result;
	}

	//Genera la matriz de consenso(c_p) a partir de la similaridad entre las FPRs
	public static CM consensusMatrixBasedOnSimilarityBetweenFPRs(Integer numberOfFPRs, Integer alternatives, CM[][] similarityMatrices) {

		// Averages over every FPR pair l<k, so count is n(n-1)/2, e.g. 3 for three FPRs. With
		// fewer than two FPRs, count stays 0 and the value is NaN.
		CM result = new CM(alternatives);

		for(int i=0;i<alternatives-1;i++) 
			for(int j=i+1;j<alternatives;j++) {
				int count = 0;
				Float value = 0f;
				for(int l = 0;l<numberOfFPRs-1;l++) {
					for(int k=l+1;k<numberOfFPRs;k++) {
						value = value + similarityMatrices[l][k].getValue(i, j);
						count++;
					}
				}
				value = value/count;
				result.setValue(i, j, value);
			}

		return result;	

	}

	/**
	 * Computes the same average, but each FPR pair counts with its weight from weightsSimilarity.
	 * A pair with a zero-weight member adds nothing, and if every pair weighs 0 the result is NaN.
	 */
	public static CM consensusMatrixBasedOnSimilarityBetweenFPRs(Integer numberOfFPRs, Integer alternatives, CM[][] sm_matrices, Float[] weights) {

		CM result = new CM(alternatives);
		Float[][] weightsSimilarity = weightsSimilarity(weights);

		for(int i=0;i<alternatives-1;i++) 
			for(int j=i+1;j<alternatives;j++) {
				Float count = 0f;
				Float value = 0f;
				Float weight = 0f;

				for(int l = 0;l<numberOfFPRs-1;l++) {
					for(int k=l+1;k<numberOfFPRs;k++) {
						weight = weightsSimilarity[l][k];
						value = value + weight * sm_matrices[l][k].getValue(i, j);
						count = count+weight;
					}
				}

				value = value/count;
				result.setValue(i, j, value);
			}

		return result;	

	}

	/**
	 * The pair weight is ab/(ab+(1-a)(1-b)), e.g. 0.6 and 0.5 give 0.3/(0.3+0.2) = 0.6 and two
	 * weights of 1 give 1. Any zero weight gives 0, and only cells with i<j are filled.
	 */
	public static Float[][] weightsSimilarity(Float[] weights) {

		Float[][] result = new Float[weights.length][weights.length];

		for(int i = 0;i< weights.length-1;i++) 
			for(int j = i+1;j<weights.length;j++) {
				Float a = weights[i];
				Float b = weights[j];
				if(a != 0 && b != 0) {
					Float product = a*b;
					result[i][j] = product/(product + (1-a)*(1-b));
				}
				else
					result[i][j] = 0f;
			}

		return result;

	}

	/**
	 * Takes the mean of row i without the diagonal, reading cells both above and below it, e.g.
	 * 0.8 and 0.6 with three alternatives give 0.7.
	 */
	public static Float[] alternativesConsensus(Integer alternatives, CM cm) {

		Float[] result = new Float[alternatives];

		for(int i=0;i<alternatives;i++) {
			result[i] = 0f;
			for(int j=0;j<alternatives;j++)
				if(i!=j)
					result[i] = result[i] + cm.getValue(i, j);
			result[i] = result[i] / (alternatives - 1) ; 
		}

		return result;
	}

	public static Float consensusBasedOnAlternativesConsensus(Integer alternatives, Float[] alternativesConsensus) {

		Float result = 0f;
		for(int i=0;i<alternatives;i++)
			result = result + alternativesConsensus[i];
		result = result / alternatives;
		return result;

	}

	/**
	 * Divides each value by the sum so results add to 1, e.g. 1 and 3 give 0.25 and 0.75. Zero
	 * entries stay 0, which also avoids 0/0 when all values are 0.
	 */
	public static Float[] normalize(Float[] values) {
		
		Float[] result = new Float[values.length];
		Float sum = 0f;
		for(Float value : values)
			sum = sum + value;
		for(int i=0;i<values.length;i++)
			result[i] = values[i] != 0?values[i]/sum:0;
		
		return result;
		
	}
	
	/**
	 * Centring comes before rotating because rotate turns points about the origin, so each round
	 * turns around its own collective point.
	 */
	public static List<double[][]> computeRoundsMDS(IEngine engine, List<Map<ERoundResult, Object>> roundsResults, int numberOfExperts, int numberOfAlternatives) {
		
		List<double[][]> roundsMDS = generateRoundsMDS(engine, roundsResults, numberOfExperts, numberOfAlternatives);
		centerRoundsMDSRespectCollective(roundsMDS);
		rotateRoundsMDS(roundsMDS);
		
		return roundsMDS;
		
	}
	
	/**
	 * The first round also adds a projection of its pre-round preferences, so the list has one
	 * more entry than roundsResults. That array's last slot is overwritten in place with the
	 * experts' mean, and the round map sees the change, because centring treats the last point as
	 * the collective.
	 */
	private static List<double[][]> generateRoundsMDS(IEngine engine, List<Map<ERoundResult, Object>> roundsResults, int numberOfExperts, int numberOfAlternatives) {
		
		List<double[][]> roundsMDS = new LinkedList<double[][]>();
		
		for(Map<ERoundResult, Object> roundResult : roundsResults) {
			if(roundsMDS.isEmpty()) {
				FPR[] initialPreferences = (FPR[]) roundResult.get(ERoundResult.pre_preferences);
				initialPreferences[initialPreferences.length-1] = groupPreferences(numberOfExperts, numberOfAlternatives, initialPreferences);
				roundsMDS.add(engine.mds(initialPreferences));
			}
			roundsMDS.add(engine.mds((FPR[]) roundResult.get(ERoundResult.pos_preferences)));
		}

		return roundsMDS;
		
	}
	
	/**
	 * Shifts each round so its last point sits at the origin. The point count comes from the first
	 * round, and an empty list throws IndexOutOfBoundsException.
	 */
	private static void centerRoundsMDSRespectCollective(List<double[][]> roundsMDS) {
	
		double[] collective = new double[2];
		int dots = roundsMDS.get(0)[0].length;
		for(int round = 0; round < roundsMDS.size(); round++) {
			double[][] mds = roundsMDS.get(round);
			collective[0] = mds[0][dots-1];
			collective[1] = mds[1][dots-1];
			for(int dot = 0; dot < dots; dot++) {
				mds[0][dot] = mds[0][dot] - collective[0];
				mds[1][dot] = mds[1][dot] - collective[1];
			}
		}
		
	}
	
	/**
	 * Aligns each round with the previous one after that round has itself been aligned, chaining
	 * from the unchanged first round. Results are copied into the existing arrays, so the list
	 * keeps its objects.
	 */
	private static void rotateRoundsMDS(List<double[][]> roundsMDS) {
		
		double[][] previousMds = null;
		double[][] roundMds = null;
		double[][] rotatedMds = null;
		int dots = roundsMDS.get(0)[0].length;
		
		for(int round = 1; round < roundsMDS.size(); round++) {
			
			if(previousMds == null)
				previousMds = roundsMDS.get(0);
			else
				previousMds = roundMds;
			roundMds = roundsMDS.get(round);
			
			rotatedMds = computeLowerRotationAngleMds(previousMds, roundMds, 1);
			for(int dot = 0; dot < dots; dot++) {
				roundMds[0][dot] = rotatedMds[0][dot];
				roundMds[1][dot] = rotatedMds[1][dot];
			}
		}
		
	}
	
	/**
	 * Tries every angle from 0 up to and including 360 in steps of increment degrees (361 angles
	 * for step 1), on both mds2 and its mirror image. It keeps whichever has the smallest summed
	 * point distance to mds1, and a later candidate replaces the best only when strictly closer.
	 */
	private static double[][] computeLowerRotationAngleMds(double[][] mds1, double[][] mds2, double increment) {

		double[][] lowerRotationMds = null;
		double[][] currentRotationMds = null;
		double[][] inverseRotationMds = null;
		
		double lowerDiff = -1;
		double currentDiff = -1;
		double currentAngle = -1;
		
		// Flipping y covers projections that differ from the previous round by a reflection as
		// well as a rotation.
		double[][] inverseMds = inverse(mds2);
		
		while(currentAngle < 360) {
			
			if(currentAngle < 0) {
				currentAngle = 0;
			} else {
				currentAngle = currentAngle + increment;
			}
			
			currentRotationMds = rotate(mds2, currentAngle);
			
			currentDiff = computeMdsDistance(mds1, currentRotationMds);
			if(lowerRotationMds == null) {
				lowerRotationMds = currentRotationMds;
				lowerDiff = currentDiff;
			} else {
				if(currentDiff < lowerDiff) {
					lowerDiff = currentDiff;
					lowerRotationMds = currentRotationMds;
				}
			}
			
			inverseRotationMds = rotate(inverseMds, currentAngle);
			currentDiff = computeMdsDistance(mds1, inverseRotationMds);
			if(currentDiff < lowerDiff) {
				lowerDiff = currentDiff;
				lowerRotationMds = inverseRotationMds;
			}
			
		}
		
		return lowerRotationMds;
		
	}
	
	private static double[][] inverse(double[][] mds) {

		int dots = mds[0].length;
		double[][] result = new double[2][dots];
		
		for(int dot = 0; dot < dots; dot++) {
			result[0][dot] = mds[0][dot];
			result[1][dot] = -1 * mds[1][dot];
		}
		
		return result;
		
	}
	
	
	
	private static double[][] rotate(double[][] mds, double angle) {
		
		int dots = mds[0].length;
		double[][] result = new double[2][dots];
		double[] dotVector = null;
		
		for(int dot = 0; dot < dots; dot++) {
			dotVector = rotate(mds[0][dot], mds[1][dot], angle);
			result[0][dot] = dotVector[0];
			result[1][dot] = dotVector[1];
		}
		
		return result;
		
	}
	
	/**
	 * Rotates counterclockwise about the origin, e.g. (1,0) at 90 degrees becomes about (0,1).
	 */
	private static double[] rotate(double x, double y, double angle) {
		
		double[] result = new double[2];
		
		double angleInRadians = degreesToRadians(angle);
		result[0] = x * Math.cos(angleInRadians) - y * Math.sin(angleInRadians);
		result[1] = x * Math.sin(angleInRadians) + y * Math.cos(angleInRadians);
		
		return result;
		
	}
	
	private static double degreesToRadians(double angle) {
			
		return angle * Math.PI / 180.0;
		
	}
	
	/**
	 * Sums Euclidean distances between matching points, so both projections must list their points
	 * in the same order.
	 */
	private static double computeMdsDistance(double[][] mds1, double[][] mds2) {
		
		double result = 0;
		int dots = mds1[0].length;
		
		for(int dot = 0; dot < dots; dot++) {
			result = result + distance(mds1[0][dot], mds1[1][dot], mds2[0][dot], mds2[1][dot]);
		}
		
		return result;
		
	}
	
	private static double distance(double x1, double y1, double x2, double y2) {
		
		return Math.sqrt( Math.pow((x1-x2),2) + Math.pow((y1-y2),2) );
		
	}
	
}
