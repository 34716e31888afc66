package brilato.consensusmodel.preferences;

/**
 * Suppresses externalisation warnings, since these strings are preference keys and not
 * user-visible text.
 */
@SuppressWarnings("nls")
public interface PreferenceConstants {
	
	/**
	 * Preference node under which all the keys below are stored; changing it orphans values
	 * already saved.
	 */
	String NODEPATH = "brilato.consensusmodel"; //$NON-NLS-1$
	
    //EPSILON
    String EPSILON = "epsilon.consensusmodel.value"; //$NON-NLS-1$
    //FUZZINESS
    String FUZZINESS = "fuzziness.consensusmodel.value"; //$NON-NLS-1$
    
    //EPSILON HONGBIN
    String EPSILON_HONGBIN = "epsilonhongbin.consensusmodel.value"; //$NON-NLS-1$
    //COST
    String COST_HONGBIN = "costhongbin.consensusmodel.value"; //$NON-NLS-1$
    //WEIGHT
    String WEIGHT_HONGBIN = "weighthongbin.consensusmodel.value"; //$NON-NLS-1$
    //MEASUREMENT
    String MEASUREMENT_HONGBIN = "measurementhongbin.consensusmodel.value"; //$NON-NLS-1$
    //Constant K
    String CONSTANT_K = "khongbin.consensusmodel.value"; //$NON-NLS-1$
	
}
