/*
 * Groups experts' fuzzy preference relations with a crisp k-means loop. Clusters start one per
 * alternative or as copies of earlier clusters. Each pass moves every expert to the cluster whose
 * centroid is nearest by Euclidean distance, then recomputes the centroids of non-empty clusters.
 * Passes repeat until one pass moves no expert.
 */
package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.fpr.FPR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FuzzyKMeansFPR {
	
	public static List<ClusterFPR> doClusteringKMeans(String[] alternatives,
			String[] experts, FPR[] preferences,
			List<ClusterFPR> previousClusters) {

		List<ClusterFPR> clusters = new LinkedList<>();
		
		// For each alternative a cluster is generated
		if (previousClusters == null) {
			for (String alternative : alternatives) {
				ClusterFPR cluster = new ClusterFPR();
				cluster.generateCluster(ConsensusEngine.getAlternativeId(
						alternatives, alternative), ConsensusEngine
						.getAlternativeId(alternatives, alternative),
						alternatives.length);
				clusters.add(cluster);
			}
		} else {
			for (ClusterFPR c : previousClusters) {
				ClusterFPR cluster = new ClusterFPR(c);
				clusters.add(cluster);
			}
		}

		// Counts the experts moved in this pass; a count of zero ends the loop.
		int changes;
		do {

			changes = 0;
			for (String expert : experts) {
				ArrayList<Double> distances = new ArrayList<>();

				for (ClusterFPR cluster : clusters) {
					double dist = ConsensusEngine.distanceEuclidean(
							preferences[ConsensusEngine.getExpertId(experts,
									expert)], (FPR) cluster.getCentroid());
					distances.add(dist);
				}

				// Ties keep the earlier cluster, and at least one cluster is needed or get(0)
				// throws.
				double minValue = distances.get(0);
				int idCluster = 0;
				double dist;

				for (int pos = 1; pos < distances.size(); pos++) {
					dist = distances.get(pos);

					if (dist < minValue) {
						minValue = dist;
						idCluster = pos;
					}
				}

				for (ClusterFPR cluster : clusters) {
					// The list position idCluster is compared with cluster ids, so ids must equal
					// positions.
					if (cluster.getId() == idCluster) {
						// Only a real move counts as a change, and the expert leaves the first
						// other cluster holding it so that it stays in one cluster.
						if (!cluster.containExpert(ConsensusEngine.getExpertId(
								experts, expert))) {
							boolean found = false;
							Iterator<ClusterFPR> iterOtherCluster = clusters.iterator();

							while(iterOtherCluster.hasNext() && !found) {
								ClusterFPR otherCluster = iterOtherCluster.next();
								if(otherCluster.containExpert(ConsensusEngine.getExpertId(
										experts, expert))) {
										otherCluster.removeExpertCluster(ConsensusEngine.getExpertId(
												experts, expert));
										found = true;
								}
							}
							
							cluster.addExpertCluster(ConsensusEngine.getExpertId(experts, expert), preferences[ConsensusEngine.getExpertId(experts, expert)]);
							changes++;
						}
					}
				}

			}
			// A pass with no moves ends the loop with the centroids unchanged.
			if (changes != 0) {
				for (ClusterFPR cluster : clusters) {
					if(!cluster.getExperts().isEmpty()) {
						cluster.updateCentroidKMeans(alternatives.length);
					}
				}
			}

		} while (changes != 0);

		return clusters;
	}	

}
