/*
 * Converts a fuzzy preference relation into a strict preference matrix and keeps the scores and
 * ranking entries that subclasses derive from it. A subclass constructor must fill values and add
 * one AlternativeRanking per alternative, in index order, to alternativesRanking, because
 * getAlternativesOrder, getAlternativesRanking and toString read that list by index.
 */
package brilato.dominance;

import brilato.fpr.FPR;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDominanceRanking {
	
	/** Preference matrix. */
	protected FPR fpr;
	/** Size of the FPR. */
	protected Integer alternatives;
	/** Ordered list of alternatives in the ranking. */
	protected List<AlternativeRanking> alternativesRanking = new LinkedList<AlternativeRanking>();
	/** List of alternatives contructed by the ranking (in index order for the alternative. */
	protected Float[] values;
	
	private AbstractDominanceRanking(){}
	
	public AbstractDominanceRanking(FPR fpr){
		
		alternatives = fpr.getFPR().length;
		
		this.fpr = new FPR(alternatives);
		values = new Float[alternatives];
		
		for (int i=0; i<alternatives; i++){
			this.fpr.setValue(i, i, 0f);
		}

		for (int i=0; i<alternatives-1; i++){
			for (int j=i+1; j<alternatives; j++){
				float value1 = fpr.getValue(i, j);
				float value2 = fpr.getValue(j, i);
				float value = value1 - value2;
				if (value > 0) {
					this.fpr.setValue(i, j, value);
					// Written straight into the array because setValue has just put 1 - value at
					// (j,i), and the strict matrix must hold zero against the winner. Example: 0.7
					// and 0.3 give 0.4 at (i,j) and 0 at (j,i).
					this.fpr.getFPR()[j][i] = 0f;
				} else {
					// Ties land here too, so a difference of 0 leaves both (i,j) and (j,i) at 0.
					this.fpr.setValue(j, i, -1 * value);
					this.fpr.getFPR()[i][j] = 0f;	
				}
			}
		}
	}
	
	public Integer[] getAlternativesOrder(){
		Integer[] result = new Integer[alternatives];
		for (int i=0; i<alternatives; i++){
			result[i]=(alternativesRanking.get(i).getPosition());
		}
		return result;
	}

	public Float[] getAlternativesValues(){
		return values;
	}
	
	public AlternativeRanking[] getAlternativesRanking(){
		AlternativeRanking[] result = new AlternativeRanking[alternatives];
		for (int i=0; i<alternatives; i++){
			result[i]=alternativesRanking.get(i);
		}
		return result;
	}
	
	public static AlternativeRanking[] computeRanking(Float[] values){
		AlternativeRanking[] result = new AlternativeRanking[values.length];
		List<Float> order = new LinkedList<Float>();
		
		for (int i=0; i<values.length; i++){
			order.add(values[i]);
		}
		
		// Sorted in descending order, so the index of the first equal entry is the 0-based rank
		// and tied values share it. Example: {0.3, 0.7, 0.3} sorts to [0.7, 0.3, 0.3] and gives
		// ranks 1, 0, 1.
		Collections.sort(order);
		Collections.reverse(order);
		
		for (int i=0; i<values.length; i++){
			int pos;
			boolean find = false;
			
			pos = 0;
			do {
				if (order.get(pos).floatValue() == values[i].floatValue()){
					find = true;
				} else {
					pos++;
				}
			} while (!find);
			
			result[i] = new AlternativeRanking(pos, values[i]); 
		}
		
		return result;
	}
	
	public String toString(){
		StringBuilder result = new StringBuilder("[");
		for (int i=0; i<alternatives; i++){
			if (i!=0){
				result.append(",");
			}
			result.append(alternativesRanking.get(i));
		}
		result.append("]");
		return result.toString();
	}
	
}
