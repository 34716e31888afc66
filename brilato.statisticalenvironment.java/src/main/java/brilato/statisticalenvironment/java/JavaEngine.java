package brilato.statisticalenvironment.java;

import brilato.fpr.FPR;
import brilato.statisticalenvironment.IEngine;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * Engine of the Java statistical environment. rbinom and rnbinom draw as R's functions of the same
 * name do; mds is classical multidimensional scaling, as R's cmdscale(dist(M), k = 2) with one row
 * of M per FPR (all its cells).
 */
public class JavaEngine implements IEngine {

	private static final int DIMENSIONS = 2;

	/**
	 * Each engine gets its own generator with a different seed, so draws are not repeatable
	 * between runs.
	 */
	private final RandomGenerator random = new Well19937c();

	/**
	 * Nothing to release: the engine holds no external process.
	 */
	@Override
	public void end() {
	}

	/**
	 * R variables do not exist in a Java engine.
	 */
	@Override
	public void assign(String variableName, String variableValue) {
		throw new UnsupportedOperationException("The Java statistical environment does not evaluate R code");
	}

	/**
	 * R code cannot be evaluated by a Java engine.
	 */
	@Override
	public Object eval(String rCodeLine) {
		throw new UnsupportedOperationException("The Java statistical environment does not evaluate R code");
	}

	/**
	 * numberOfRandom Binomial(size, probability) counts; an empty array for 0.
	 */
	@Override
	public double[] rbinom(int numberOfRandom, int size, float probability) {
		double[] result = new double[numberOfRandom];
		if (numberOfRandom > 0) {
			// Commons Math throws here for a negative size or a probability outside 0 to 1.
			int[] sample = new BinomialDistribution(random, size, probability).sample(numberOfRandom);
			for (int i = 0; i < numberOfRandom; i++) {
				result[i] = sample[i];
			}
		}
		return result;
	}

	/**
	 * numberOfRandom counts of the failures before size successes, each of probability
	 * probability (size need not be an integer); an empty array for 0. As R: a Poisson draw
	 * whose mean is a Gamma(size, (1 - probability) / probability) draw.
	 */
	@Override
	public double[] rnbinom(int numberOfRandom, float size, float probability) {
		double[] result = new double[numberOfRandom];
		// A probability of 1 or a size of 0 would give Gamma a zero scale or shape, which Commons
		// Math rejects. Both mean no failures, so the zeros stay.
		if (numberOfRandom > 0 && probability != 1 && size != 0) {
			// The gamma mean is size(1-p)/p. For size 2.5 and p 0.4 that is 3.75, which is also
			// the mean count.
			GammaDistribution gamma = new GammaDistribution(random, size, (1 - (double) probability) / probability,
					GammaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY);
			for (int i = 0; i < numberOfRandom; i++) {
				double mean = gamma.sample();
				// a Poisson distribution of mean 0 cannot be built; its draws are all 0
				if (mean > 0) {
					result[i] = new PoissonDistribution(random, mean, PoissonDistribution.DEFAULT_EPSILON,
							PoissonDistribution.DEFAULT_MAX_ITERATIONS).sample();
				}
			}
		}
		return result;
	}

	/**
	 * Classical multidimensional scaling of the FPRs into 2 dimensions: result[0] holds the x and
	 * result[1] the y of each FPR, in the order given. A dimension the points do not span (fewer
	 * than 3 points, or points on a line) is left at 0.
	 */
	@Override
	public double[][] mds(FPR[] referencePoints) {
		int n = referencePoints.length;
		double[][] result = new double[DIMENSIONS][n];
		if (n == 0) {
			return result;
		}

		// squared distances between the FPRs, all cells flattened
		double[][] squared = new double[n][n];
		for (int a = 0; a < n; a++) {
			for (int b = a + 1; b < n; b++) {
				double sum = 0;
				// Assumes every FPR has as many alternatives as the first of the pair.
				int size = referencePoints[a].getNumberOfAlternatives();
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < size; j++) {
						double difference = referencePoints[a].getValue(i, j) - referencePoints[b].getValue(i, j);
						sum += difference * difference;
					}
				}
				squared[a][b] = sum;
				squared[b][a] = sum;
			}
		}

		// double centring: B = -1/2 J D² J
		double[] rowMeans = new double[n];
		double totalMean = 0;
		for (int a = 0; a < n; a++) {
			for (int b = 0; b < n; b++) {
				// squared is symmetric, so rowMeans also serves as the column means used below.
				rowMeans[a] += squared[a][b] / n;
			}
			totalMean += rowMeans[a] / n;
		}
		double[][] centred = new double[n][n];
		for (int a = 0; a < n; a++) {
			for (int b = 0; b < n; b++) {
				centred[a][b] = -0.5 * (squared[a][b] - rowMeans[a] - rowMeans[b] + totalMean);
			}
		}

		// coordinates along the eigenvectors of the largest eigenvalues, scaled by their roots
		EigenDecomposition decomposition = new EigenDecomposition(new Array2DRowRealMatrix(centred, false));
		double[] eigenvalues = decomposition.getRealEigenvalues();
		RealMatrix eigenvectors = decomposition.getV();
		boolean[] used = new boolean[n];
		// The search finds the largest unused eigenvalue each time, so it does not depend on the
		// order the decomposition returns them in.
		for (int k = 0; k < Math.min(DIMENSIONS, n); k++) {
			int largest = -1;
			for (int e = 0; e < n; e++) {
				if (!used[e] && (largest < 0 || eigenvalues[e] > eigenvalues[largest])) {
					largest = e;
				}
			}
			used[largest] = true;
			// Negative eigenvalues, from rounding or non-Euclidean distances, are taken as 0, so
			// that axis collapses to 0. Eigenvector signs may flip, which mirrors the points but
			// keeps their distances.
			double scale = Math.sqrt(Math.max(eigenvalues[largest], 0));
			for (int a = 0; a < n; a++) {
				result[k][a] = scale * eigenvectors.getEntry(a, largest);
			}
		}
		return result;
	}

}
