/*
 * Restriction kinds ArrayRestriction.check dispatches on: element bounds, sum equality or bounds,
 * count.
 */
package brilato.consensusmodel.variable.array_restriction.definition;

public enum EArrayRestrictionTypes {

	element_lower_limit, element_upper_limit, elements_sum_value, elements_sum_lower_limit, elements_sum_upper_limit, number_of_elements

}
