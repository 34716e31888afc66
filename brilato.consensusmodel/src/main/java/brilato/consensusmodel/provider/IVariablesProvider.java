/*
 * Declares two operations, each mapping a consensus-model string to Variables.
 */
package brilato.consensusmodel.provider;

import brilato.consensusmodel.Variables;

public interface IVariablesProvider {
    
    Variables getVariables(String consensusModel);
    
    Variables createVariables(String consensusModel);
    
}
