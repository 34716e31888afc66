/*
 * Pairs a position with a score for one alternative and provides static helpers that reorder a
 * ranking array and print it. orderRanking reads an array indexed by alternative whose positions
 * are ranks. It returns an array sorted by rank in which the position field holds the alternative
 * index instead, which is the form orderedAlternativesRankingToString expects.
 */
package brilato.dominance;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AlternativeRanking {
	private Integer position;
	private Float value;
	
	AlternativeRanking(Integer position, Float value){
		this.position = position;
		this.value = value;
	}

	public Integer getPosition(){
		return position;
	}
	
	public Float getValue(){
		return value;
	}
	
	public String toString(){
		return new StringBuilder("(").append(position).append(",").append(value).append(")").toString();
	}
	
	public static AlternativeRanking[] orderRanking(AlternativeRanking[] in){
		AlternativeRanking[] result = new AlternativeRanking[in.length];
		Integer pos = 0;
		
		// Ranks are visited in ascending order, and within a rank the alternatives come in the set
		// iteration order of getAlternativesWithRankingPos. Example: [(1,0.3),(0,0.7)] gives
		// [(1,0.7),(0,0.3)], which prints as "x2 > x1".
		for (Integer ranking : AlternativeRanking.getRankingPositions(in)){
			for (Integer alternative : AlternativeRanking.getAlternativesWithRankingPos(in, ranking)){
				result[pos++] = new AlternativeRanking(alternative, in[alternative].getValue());
			}
		}
		
		return result;
	}
	
	/**
	 * Text of a ranking ordered by orderRanking, as "x3 > x1 = x2": alternatives named from 1, and
	 * "=" between alternatives of equal value.
	 */
	public static String orderedAlternativesRankingToString(AlternativeRanking[] orderedRanking){
		StringBuilder result = new StringBuilder();
		for (int i=0; i<orderedRanking.length; i++){
			if (i > 0){
				result.append(orderedRanking[i].getValue().equals(orderedRanking[i-1].getValue()) ? " = " : " > ");
			}
			result.append("x").append(orderedRanking[i].getPosition() + 1);
		}
		return result.toString();
	}
	
	/**
	 * Returns each distinct rank once, sorted ascending; an empty input gives an empty array.
	 */
	public static Integer[] getRankingPositions(AlternativeRanking[] in){
		Set<Integer> allPositionInRanking = new HashSet<Integer>();
		
		for (AlternativeRanking value : in){
			allPositionInRanking.add(new Integer(value.getPosition()));
		}
		
		List<Integer> auxRanking = new LinkedList<Integer>();
		for (Integer value : allPositionInRanking){
			auxRanking.add(new Integer(value));
		}
		Collections.sort(auxRanking);
		
		return auxRanking.toArray(new Integer[0]);
	}
	
	public static Integer[] getAlternativesWithRankingPos(AlternativeRanking[] ranking , int rankingPos){
		Set<Integer> alternativesPosition = new HashSet<Integer>(); 
		
		for (int i=0; i<ranking.length; i++){
			// Collects the array indexes, that is the alternatives, whose rank equals rankingPos;
			// the result is not sorted.
			if (ranking[i].getPosition() == rankingPos){
				alternativesPosition.add(new Integer(i));
			}
		}
		
		Integer[] result = new Integer[alternativesPosition.size()];
		
		int element = 0;
		for (Integer position : alternativesPosition){
			result[element++] = new Integer(position);
		}
		
		return result;
	}	
}
