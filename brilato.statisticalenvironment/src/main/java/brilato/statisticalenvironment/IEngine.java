/*
 * Declares engine operations: ending it, assigning named string values, evaluating a code line,
 * and returning double arrays from counts, probabilities or FPR points.
 */
package brilato.statisticalenvironment;

import brilato.fpr.FPR;

public interface IEngine {

	void end();

	void assign(String variableName, String variableValue);

	Object eval(String rCodeLine);

	double[] rbinom(int numberOfRandom, int size, float probability);

	double[] rnbinom(int numberOfRandom, float size, float probability);

	double[][] mds(FPR[] referencePoints);
}
