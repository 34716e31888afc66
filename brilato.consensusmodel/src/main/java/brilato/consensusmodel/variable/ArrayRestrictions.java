/*
 * Collects the array restrictions of one variable in a hash set, so a restriction equal to one
 * already held is not added again. The setter makes the caller's set the live one rather than
 * copying it.
 */
package brilato.consensusmodel.variable;

import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;

import java.util.HashSet;
import java.util.Set;

public class ArrayRestrictions {
	private Set<ArrayRestriction> arrayRestrictions = new HashSet<ArrayRestriction>();
	
	public void addArrayRestriction(ArrayRestriction arrayRestriction){
		this.arrayRestrictions.add(arrayRestriction);
	}

	public void setArrayRestrictions(Set<ArrayRestriction> arrayRestrictions) {
		this.arrayRestrictions = arrayRestrictions;
	}

	public Set<ArrayRestriction> getArrayRestrictions() {
		return arrayRestrictions;
	}
}
