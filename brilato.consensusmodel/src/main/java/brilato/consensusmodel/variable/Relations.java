/*
 * Keeps a variable's relations in a hash set that drops duplicates. setRelations installs the
 * given set itself, so later adds through either reference are shared.
 */
package brilato.consensusmodel.variable;

import brilato.consensusmodel.variable.relation.Relation;

import java.util.HashSet;
import java.util.Set;

public class Relations {
	private Set<Relation> relations = new HashSet<Relation>();
	
	public void addRelation(Relation relation){
		this.relations.add(relation);
	}

	public void setRelations(Set<Relation> relations) {
		this.relations = relations;
	}

	public Set<Relation> getRelations() {
		return relations;
	}
}
