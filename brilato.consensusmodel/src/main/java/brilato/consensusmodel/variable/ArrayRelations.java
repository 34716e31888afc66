/*
 * Keeps the array relations of one variable in a hash set, so adding the same relation object
 * twice stores it once. setArrayRelations installs the caller's own set instead of copying it.
 */
package brilato.consensusmodel.variable;

import brilato.consensusmodel.variable.array_relation.ArrayRelation;

import java.util.HashSet;
import java.util.Set;

public class ArrayRelations {
	private Set<ArrayRelation> arrayRelations = new HashSet<ArrayRelation>();
	
	public void addArrayRelation(ArrayRelation arrayRelation){
		this.arrayRelations.add(arrayRelation);
	}

	public void setArrayRelations(Set<ArrayRelation> arrayRelations) {
		this.arrayRelations = arrayRelations;
	}

	public Set<ArrayRelation> getArrayRelations() {
		return arrayRelations;
	}
}
