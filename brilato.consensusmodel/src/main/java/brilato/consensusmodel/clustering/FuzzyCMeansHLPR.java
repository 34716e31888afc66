/*
 * Groups experts by a fuzzy c-means loop over their hesitant linguistic preference relations.
 * Clusters start one per alternative or as copies of earlier clusters. Each pass gives every
 * expert a membership degree to each cluster from its distance to that cluster's centroid, moves
 * the expert into the cluster of highest degree and records the degrees. Passes repeat,
 * recomputing the centroids of non-empty clusters, until the mean change in degrees between two
 * passes is at most epsilon.
 */
package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.ClusterHLPR;
import brilato.consensusmodel.preferences.PreferenceConstants;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.function.types.TrapezoidalFunction;
import brilato.hlpr.HLPR;
import brilato.hlpr.valuation.HesitantLinguisticValuation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class FuzzyCMeansHLPR {

	/**
	 * Clustering method: fuzzy c-means with one initial cluster per alternative,
	 * iterated until the variation of the membership degrees drops to epsilon.
	 */
	public static List<ClusterHLPR> doClusteringFuzzyCMeansClusterForEachAlternative(
			String[] alternatives, String[] experts, HLPR[] preferences,
			List<ClusterHLPR> previousClusters, float parameterDist) {
		
		double epsilon;
		// Starts at 1, so the first pass, which has nothing to compare with, goes on whenever
		// epsilon is below 1.
		double variation = 1;
		FuzzySet domain;

		List<ClusterHLPR> clusters;
		
		IEclipsePreferences store = InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH);
		epsilon = Double.parseDouble(store.get(PreferenceConstants.EPSILON, null));
		// Every cluster uses the domain of the first relation, so preferences must not be empty.
		domain = (FuzzySet)preferences[0].getDomain(null, null);
		
		clusters = generateClustersForEachAlternative(alternatives, 
				previousClusters, domain);
		
		int iteration = 0;
		// One entry per pass, holding each expert's degrees to every cluster.
		List<ArrayList<ArrayList<Double>>> all_membership = new ArrayList<>();

		do {

			ArrayList<ArrayList<Double>> expertsMembershipDegreeByCluster = new ArrayList<>();
			
			for (String expert : experts) {

				// Get expert ID
				int expertID = ConsensusEngine.getExpertId(experts, expert);
				
				// Compute membershipDegree to each centroid
				ArrayList<Double> expertMembershipDegreesByCluster = computeExpertMembershipDegrees(expertID,
						preferences[expertID], parameterDist, clusters);
				
				// Get clusterID with maximum membership of the expert
				int clusterID = getClusterWithMaximumMembershipDegree(expertMembershipDegreesByCluster);
				
				// Assign expert to the found cluster
				assigExpertToCluster(clusterID, expertID, preferences, clusters);
				
				// Keep track of membership degrees to all clusters
				expertsMembershipDegreeByCluster.add(expertMembershipDegreesByCluster);

			}

			all_membership.add(iteration, expertsMembershipDegreeByCluster);
			
			if (iteration > 0) {
				variation = compareMembershipDegrees(all_membership.get(iteration), all_membership.get(iteration - 1));
			}

			// Centroids change only if another pass follows, and empty clusters keep their old
			// centroid.
			if (variation > epsilon) {
				for (ClusterHLPR cluster : clusters) {
					if (!cluster.getExperts().isEmpty()) {
						cluster.updateCentroid(alternatives.length);
	
					}
				}
			}

			iteration++;
			
		} while (variation > epsilon);

		return clusters;
	}

	private static List<ClusterHLPR> generateClustersForEachAlternative(String[] alternatives,
			List<ClusterHLPR> previousClusters, FuzzySet domain) {

		List<ClusterHLPR> clusters = new LinkedList<>();
		
		// For each alternative a cluster is generated
		if (previousClusters == null) {
			for (String alternative : alternatives) {
				int alternativeID = ConsensusEngine.getAlternativeId(
						alternatives, alternative);
				ClusterHLPR cluster = new ClusterHLPR(domain);
				cluster.generateCluster(alternativeID, alternativeID,
						alternatives.length);
				clusters.add(cluster);
			}
			
		} else {
			
			for (ClusterHLPR c : previousClusters) {
				ClusterHLPR cluster = new ClusterHLPR(domain, c);
				clusters.add(cluster);
			}
			
		}
		
		return clusters;
	}

	/**
	 * Returns the position of the first strictly largest degree, or -1 if no degree exceeds 0; the
	 * position is matched against cluster ids, so ids must equal list positions.
	 */
	private static int getClusterWithMaximumMembershipDegree(
			ArrayList<Double> expertMembershipDegreesByCluster) {

		double maxValue = 0;
		int clusterID = -1;
		int pos;
		double degree;

		for (pos = 0; pos < expertMembershipDegreesByCluster.size(); pos++) {
			
			degree = expertMembershipDegreesByCluster.get(pos);

			if (degree > maxValue) {
				maxValue = degree;
				clusterID = pos;
			}
			
		}
		
		return clusterID;
	}

	/**
	 * If the expert is not already in the target cluster, it is removed from the first other
	 * cluster holding it and then added, so each expert sits in one cluster; if no cluster has
	 * that id, nothing changes.
	 */
	private static void assigExpertToCluster(int clusterID, int expertID,
			HLPR[] preferences, List<ClusterHLPR> clusters) {
		
		for (ClusterHLPR cluster : clusters) {
			if (cluster.getId() == clusterID) {
				if(!cluster.containExpert(expertID)) {
					boolean found = false;
					Iterator<ClusterHLPR> iterOtherCluster = clusters.iterator();

					while(iterOtherCluster.hasNext() && !found) {
						ClusterHLPR otherCluster = iterOtherCluster.next();
						if(otherCluster.containExpert(expertID)) {
								otherCluster.removeExpertCluster(expertID);
								found = true;
						}
					}
					
					cluster.addExpertCluster(expertID, preferences[expertID]);
					
				}
			}
		}
	}

	/**
	 * Degree k is (1/d_k)^(1/(m-1)) divided by the sum of that term over all clusters, with m the
	 * fuzziness preference, which must exceed 1; with m = 2 and distances 1 and 3 the degrees are
	 * 0.75 and 0.25.
	 */
	public static ArrayList<Double> computeExpertMembershipDegrees(int expert, HLPR hlpr,
			float parameter, List<ClusterHLPR> clusters) {

		double dist_c, numerator, denominator;
		double degree_Pi;
		double dist_cluster;

		double FUZZYNESS;
		
		IEclipsePreferences store = InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH);
		
		FUZZYNESS = Double.parseDouble(store.get(PreferenceConstants.FUZZINESS, null));
		
		denominator = 0;
		
		List<Double> distancesToClusters = new LinkedList<>();
		
		for (ClusterHLPR c : clusters) {
			
			dist_c = distance(hlpr, (TrapezoidalFunction[][])c.getCentroid(), parameter);

			denominator += Math.pow((1 / dist_c), (1 / (FUZZYNESS - 1)));

			// Keep the distances to all clusters
			distancesToClusters.add(dist_c);
		}
		
		ArrayList<Double> expertMembershipDegreesByCluster = new ArrayList<>();
		
		for (Double d : distancesToClusters) {
			
			dist_cluster = d;
			
			numerator = Math.pow((1 / dist_cluster), (1 / (FUZZYNESS - 1)));
			
			// 1/0 is infinite in double arithmetic, so the denominator is infinite, every cluster
			// at nonzero distance gets 0 and this one gets 1.
			if (dist_cluster == 0) {
				degree_Pi = 1;
			} else {
				degree_Pi = (numerator / denominator);
			}
			
			expertMembershipDegreesByCluster.add(degree_Pi);
		}
		
		return expertMembershipDegreesByCluster;
	}

	/**
	 * Mean absolute change per expert and cluster; previous rows [0.7, 0.3], [0.5, 0.5] against
	 * current rows [0.75, 0.25], [0.5, 0.5] give 0.1 / 4 = 0.025.
	 */
	private static double compareMembershipDegrees(
			ArrayList<ArrayList<Double>> current,
			ArrayList<ArrayList<Double>> previous) {

		double sum = 0;
		int num = 0;
		double result;
		
		for (int i = 0; i < current.size(); i++) {
			for (int j = 0; j < current.get(0).size(); j++) {
				sum += Math.abs((current.get(i).get(j))-previous.get(i).get(j));
				num++;
			}
		}
		
		result = sum / num;

		return result;
	}


	/**
	 * Only pairs with i < j count: each cell becomes a trapezoidal envelope, its p-distance to the
	 * centroid cell is averaged over the n(n-1)/2 pairs, and then the p-th root is taken; n = 3, p
	 * = 2 and distances 0.03, 0.04, 0.05 give 0.2.
	 */
	public static double distance(HLPR hlpr1, TrapezoidalFunction[][] centroid,
			float p) {
		
		double sum = 0;
		double result;
		
		for (int i = 0; i < hlpr1.getNumberOfAlternatives() - 1; i++) {
			for (int j = i + 1; j < hlpr1.getNumberOfAlternatives(); j++) {

				TrapezoidalFunction env1 = ConsensusEngine.calculateFuzzyEnvelope(
						(FuzzySet) hlpr1.getDomain(null, null),
						(HesitantLinguisticValuation) hlpr1.getValue(i, j));

				TrapezoidalFunction env2 = centroid[i][j];

				sum = sum + env1.distance(env2, p);

			}
		}
		sum = sum
				/ (((hlpr1.getNumberOfAlternatives() * (hlpr1
						.getNumberOfAlternatives() - 1)) / 2.0));
		
		result = Math.pow(sum, (1.0 / p));
		
		return result;
	}

}
