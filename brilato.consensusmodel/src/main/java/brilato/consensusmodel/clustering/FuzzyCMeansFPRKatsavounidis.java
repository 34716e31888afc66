/*
 * Clusters the experts' fuzzy preference relations with fuzzy c-means, starting from seeded
 * centroids. The preferences array holds one relation per expert followed by a global relation,
 * which becomes the centroid of cluster 0. The expert farthest from that global relation seeds
 * cluster 1. Each further cluster, up to one per alternative, is seeded with the unused expert
 * whose distance to its nearest centroid is largest. The iteration then reuses FuzzyCMeansFPR for
 * membership degrees and variation, moves experts to their best cluster, and updates every
 * centroid except cluster 0 until the variation is at most EPSILON.
 */
package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.Cluster;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.consensusmodel.preferences.PreferenceConstants;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Fuzzy C-Means clustering of FPRs with Katsavounidis initialization of the centroids.
 */
public class FuzzyCMeansFPRKatsavounidis {

    public static List<ClusterFPR> doClusteringFuzzyCMeansKatsavounidis(String[] alternatives, String[] experts, Structure[] preferences, int parameterDist) {

        double EPSILON = Double.parseDouble(InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(PreferenceConstants.EPSILON, null));
        double variation = 1;
        List<ClusterFPR> clusters = new LinkedList<ClusterFPR>();
        List<ArrayList<ArrayList<Double>>> all_membership = new ArrayList<>();
        List<Integer> expertsAsigns = new LinkedList<>();

        //Place the Global Centroid in the first Cluster
        ClusterFPR cluster1 = new ClusterFPR();
        cluster1.setId(0);
        // preferences must hold experts.length + 1 entries; the last entry is the global relation
        // and must be an FPR.
        cluster1.setCentroid((FPR) preferences[experts.length]);
        clusters.add(cluster1);

        //Place the less similar expert to the Global Centroid in the second Cluster
        double maxDist = 0;
        double dist = 0;
        // The strict comparison from 0 keeps the first expert found at the largest distance, and
        // keeps expert 0 if every distance is 0.
        int furtherExpert = 0;

        for (int i = 0; i < experts.length; i++) {
            dist = ConsensusEngine.distanceMinkowski((FPR) preferences[i], (FPR) preferences[experts.length], parameterDist);
            if (maxDist < dist) {
                furtherExpert = i;
                maxDist = dist;
            }
        }

        ClusterFPR cluster2 = new ClusterFPR();
        cluster2.setId(1);
        cluster2.setCentroid((FPR) preferences[furtherExpert]);
        clusters.add(cluster2);
        // expertsAsigns only records experts already used as seeds; it does not place them in any
        // cluster.
        expertsAsigns.add(furtherExpert);

        //Place the rest of clusters until you obtain K clusters with K = |I|
        for (int i = 2; i < alternatives.length; i++) {
            Map<Integer, Double> minDistanceExperts = new HashMap<>();
            // For each cluster, finds the nearest expert not yet used as a seed. Results are keyed
            // by expert, so when two clusters share a nearest expert, only the later distance is
            // kept. With no unused expert left, the entry becomes expert 0 at Double.MAX_VALUE.
            for (int j = 0; j < clusters.size(); j++) {
                int nearestExpert = 0;
                double minDistance = Double.MAX_VALUE;
                double distance = 0;
                for (int k = 0; k < experts.length; k++) {
                    if (ConsensusEngine.existExpert(expertsAsigns, k) == false) { //The expert is not assigned to any cluster yet
                        distance = ConsensusEngine.distanceMinkowski((FPR) preferences[k], (FPR) clusters.get(j).getCentroid(), parameterDist); 
                        if (minDistance > distance) {
                            minDistance = distance;
                            nearestExpert = k;
                        }
                    }
                }
                minDistanceExperts.put(nearestExpert, minDistance);
            }

            //Choose the Expert with the maximum distance among all centroids of the clusters as r(C_i)
            double max = Double.MIN_VALUE;
            int nearExpertFar = 0;
            for (Integer key : minDistanceExperts.keySet()) {
                if (max < minDistanceExperts.get(key)) {
                    max = minDistanceExperts.get(key);
                    nearExpertFar = key;
                }
            }

            //and Create a New Cluster
            ClusterFPR clusterN = new ClusterFPR();
            clusterN.setId(i);
            clusterN.setCentroid((FPR) preferences[nearExpertFar]);
            clusters.add(clusterN);
            expertsAsigns.add(nearExpertFar);
        }

        int iteration = 0;

        do {
            ArrayList<ArrayList<Double>> degreesMatrix = new ArrayList<>();

            for (String expert : experts) {

                ArrayList<Double> degreesList = new ArrayList<>();
                // The expert id is looked up by name; it indexes both the relation and the expert
                // handed to the clusters.
                degreesList = FuzzyCMeansFPR.computeExpertMembershipDegrees((ConsensusEngine.getExpertId(experts, expert)),
                        (FPR) preferences[ConsensusEngine.getExpertId(experts, expert)], parameterDist, clusters);
                degreesMatrix.add(degreesList);
                //Choose Bigger Values and Assign the Expert to the Cluster 
                double maxValue = 0;
                // Ties keep the earlier cluster, and all-zero degrees fall back to cluster 0.
                // Cluster 0 takes part in membership and assignment like any other cluster.
                int idCluster = 0;
                for (int pos = 0; pos < degreesList.size(); pos++) {
                    double degree = degreesList.get(pos);
                    if (degree > maxValue) {
                        maxValue = degree;
                        idCluster = pos;
                    }
                }

                // Before the expert is added to the target, it is removed from the first cluster
                // that holds it, so it moves rather than being duplicated.
                for (ClusterFPR cluster : clusters) {
                    if (cluster.getId() == idCluster && cluster.containExpert(ConsensusEngine.getExpertId(experts, expert)) == false) {
                        boolean found = false;
                        Iterator iterOtherCluster;
                        for (iterOtherCluster = clusters.iterator(); iterOtherCluster.hasNext()
                                && !found;) {
                            Cluster otherCluster = (Cluster) iterOtherCluster.next();
                            if (otherCluster.containExpert(ConsensusEngine.getExpertId(experts, expert))) {
                                otherCluster.removeExpertCluster(ConsensusEngine.getExpertId(experts, expert));
                                found = true;
                            }
                        }
                        cluster.addExpertCluster(ConsensusEngine.getExpertId(experts, expert), (FPR) preferences[ConsensusEngine.getExpertId(experts, expert)]);
                    }
                }
            }

            all_membership.add(iteration, degreesMatrix);
            if (iteration > 0) {
                // Compute the variation of the partition matrices
                variation = FuzzyCMeansFPR.compareMembershipDegrees(all_membership.get(iteration), all_membership.get(iteration - 1));
            }
            // Update the centroid for each cluster
            if (variation > EPSILON) {
                // Cluster 0 keeps the global relation as its centroid throughout, while every
                // other non-empty cluster is recomputed from the whole membership matrix.
                for (int i = 1; i < clusters.size(); i++) { //Skip the Global Centroid cluster, i = 1
                    if (!clusters.get(i).getExperts().isEmpty()) {
                        clusters.get(i).updateCentroidFuzzyCMeans(degreesMatrix, alternatives.length);
                    }
                }
            }
            iteration++;
        } while (variation > EPSILON);

        return clusters;
    }
}
