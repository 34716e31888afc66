/*
 * Keeps a variable's restrictions in a hash set where an equal restriction is stored once.
 * setRestrictions makes the passed set the live one, so the caller and this object share it.
 */
package brilato.consensusmodel.variable;

import brilato.consensusmodel.variable.restriction.Restriction;

import java.util.HashSet;
import java.util.Set;

public class Restrictions {
	private Set<Restriction> restrictions = new HashSet<Restriction>();
	
	public void addRestriction(Restriction restriction){
		this.restrictions.add(restriction);
	}

	public void setRestrictions(Set<Restriction> restrictions) {
		this.restrictions = restrictions;
	}

	public Set<Restriction> getRestrictions() {
		return restrictions;
	}
}
