/*
 * Scores each alternative by the strongest strict preference that any other alternative holds over
 * it. Every alternative then gets a rank built from those scores, and tied scores share a rank.
 */
package brilato.dominance;

import brilato.fpr.FPR;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DominanceRanking extends AbstractDominanceRanking {
	
	public DominanceRanking(FPR fpr) {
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
			// Scores are never negative because max starts at 0, so every round of the loop below
			// selects at least one alternative and the loop ends.
			values[i] = (Math.round(max*100f)/100f);
		}
		
		/////////////////////////////////////////
		///////////// RANKING
		/////////////////////////////////////////
		
		Map<Float, Integer> dominanceValues = new HashMap<Float, Integer>();
		Set<Integer> toSelect = new HashSet<Integer>();
		for (int i=0; i<alternatives;i++){
			toSelect.add(i);
		}
		
		int pos = 0;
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
					pos++;
				}
			}
			for (Integer alternative : selected){
				toSelect.remove(new Integer(alternative));
			}

			// The stored rank is the running count after this group, so a tie group gets its last
			// 1-based place. Example: scores {0.4, 0, 0.4} give ranks 2, 3, 2.
			dominanceValues.put(new Float(max), new Integer(pos));
		}
		
		pos = 0;
		float value = -1f;

		for (int i=0;i<alternatives; i++){
			value = values[i];
			pos = dominanceValues.get(value);
			AlternativeRanking alternativeRanking = new AlternativeRanking(pos,value);
			alternativesRanking.add(alternativeRanking);
		}
	}
	
}
