/*
 * Scores each alternative as 1 minus the strongest strict preference that any other alternative
 * holds over it. Every alternative then gets a 1-based rank from the highest score down, and tied
 * scores share a rank.
 */
package brilato.dominance;

import brilato.fpr.FPR;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NonDominanceRanking extends AbstractDominanceRanking {

	public NonDominanceRanking (FPR fpr) {
		super(fpr);

		for (int i=0; i<alternatives; i++){
			float max = 0f;
			for (int j=0; j<alternatives; j++){
				if (i != j){
					float value = this.fpr.getValue(j, i);
					if (value > max){
						max = value;
					}
				}
			}
			values[i] = (Math.round((1f-max)*100f)/100f);
		}
		
		/////////////////////////////////////////
		///////////// RANKING
		/////////////////////////////////////////
		Map<Float, Integer> ndValues = new HashMap<Float, Integer>();
		Set<Integer> toSelect = new HashSet<Integer>();
		for (int i=0; i<alternatives;i++){
			toSelect.add(i);
		}
		
		int nextPos = 0;
		int pos = 1;
		
		while (!toSelect.isEmpty()){
			float max = 0f;
			for (Integer alternative : toSelect){
				if (values[alternative] > max) {
					max = values[alternative];
				}
			}
			
			Set<Integer> selected = new HashSet<Integer>();
			
			for (Integer alternative : toSelect){
				if (values[alternative] == max) {
					selected.add(new Integer(alternative));
					nextPos++;
				}
			}
			
			for (Integer alternative : selected){
				toSelect.remove(new Integer(alternative));
			}
			
			// A tie group takes the first free place and the next group skips past it. Example:
			// scores {0.6, 1, 0.6} map 1 to rank 1 and 0.6 to rank 2, and a following group would
			// get 4.
			ndValues.put(new Float(max), new Integer(pos));
			pos = nextPos + 1;
		}
		

		pos = 0;
		float value = -1f;

		for (int i=0;i<alternatives; i++){
			value = values[i];
			// The keys of the map are values read from this same array, so each score finds its
			// rank.
			pos = ndValues.get(value);
			AlternativeRanking alternativeRanking = new AlternativeRanking(pos,value);
			alternativesRanking.add(alternativeRanking);
		}
	}

}
