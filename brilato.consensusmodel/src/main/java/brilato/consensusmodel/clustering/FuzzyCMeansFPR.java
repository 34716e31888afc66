/*
 * Runs fuzzy c-means over the experts' fuzzy preference relations, seeded with one cluster per
 * alternative or with new clusters built from earlier ones. Each pass fills a matrix of membership
 * degrees from Minkowski distances to the centroids and moves every expert to the cluster whose id
 * matches its highest degree. While the mean change from the previous matrix exceeds EPSILON, it
 * recomputes the centroids of non-empty clusters with updateCentroidKMeans. The membership and
 * comparison methods are public and are reused by the Katsavounidis variant.
 */
package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.Cluster;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.consensusmodel.preferences.PreferenceConstants;
import brilato.fpr.FPR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;

public class FuzzyCMeansFPR {

    public static List<ClusterFPR> doClusteringFuzzyCMeansClusterForEachAlternative(String[] alternatives, String[] experts, FPR[] preferences, List<ClusterFPR> previousClusters, int parameterDist) {
        double EPSILON = Double.parseDouble(InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(PreferenceConstants.EPSILON, null));
        double variation = 1;
        List<ArrayList<ArrayList<Double>>> all_membership = new ArrayList<>();
        List<ClusterFPR> clusters = generateClustersForEachAlternative(alternatives, previousClusters);
        int iteration = 0;
        
        do {
            ArrayList<ArrayList<Double>> degreesMatrix = new ArrayList<>();

            for (String expert : experts) {

                ArrayList<Double> degreesList = new ArrayList<>();
                int expertID = ConsensusEngine.getExpertId(experts, expert);
                degreesList = computeExpertMembershipDegrees(expertID, preferences[expertID], parameterDist, clusters);
                degreesMatrix.add(degreesList);
                //Choose Bigger Values and Assign the Expert to the Cluster 
                double maxValue = 0;
                // idCluster starts at 0, so an expert whose degrees are all zero goes to the
                // cluster with id 0. Ties keep the first position.
                int idCluster = 0;
                for (int pos = 0; pos < degreesList.size(); pos++) {
                    double degree = degreesList.get(pos);
                    if (degree > maxValue) {
                        maxValue = degree;
                        idCluster = pos;
                    }
                }

                // Before the expert is added, it is removed from the first cluster that holds it,
                // so it moves rather than being duplicated. Nothing happens if the target cluster
                // already holds it.
                for (Cluster cluster : clusters) {
                    if (cluster.getId() == idCluster && cluster.containExpert(expertID) == false) {
                        boolean found = false;
                        Iterator iterOtherCluster;
                        for (iterOtherCluster = clusters.iterator(); iterOtherCluster.hasNext()
                                && !found;) {
                            Cluster otherCluster = (Cluster) iterOtherCluster.next();
                            if (otherCluster.containExpert(expertID)) {
                                otherCluster.removeExpertCluster(expertID);
                                found = true;
                            }
                        }
                        cluster.addExpertCluster(expertID, preferences[expertID]);
                    }
                }
            }

            // Rows follow expert order and columns follow cluster order; compareMembershipDegrees
            // needs this to pair entries between passes.
            all_membership.add(iteration, degreesMatrix);
            if (iteration > 0) {
                // Compute the variation of the partition matrices
                variation = compareMembershipDegrees(all_membership.get(iteration), all_membership.get(iteration - 1));
            }
            // Update the centroid for each cluster
            if (variation > EPSILON) {
                for (ClusterFPR cluster : clusters) {
                    if (!cluster.getExperts().isEmpty()) {
                        cluster.updateCentroidKMeans(alternatives.length);
                    }
                }
            }
            iteration++;
        } while (variation > EPSILON);

        return clusters;
    }

    /**
     * With no previous clusters, creates one cluster per alternative, in alternative order, from
     * its index. Otherwise builds a new ClusterFPR from each previous cluster, in order.
     */
    private static List<ClusterFPR> generateClustersForEachAlternative(String[] alternatives, List<ClusterFPR> previousClusters) {
        List<ClusterFPR> clusters = new LinkedList<>();
        if (previousClusters == null) {
            for (String alternative : alternatives) {
                int alternativeID = ConsensusEngine.getAlternativeId(alternatives, alternative);
                ClusterFPR cluster = new ClusterFPR();
                cluster.generateCluster(alternativeID, alternativeID, alternatives.length);
                clusters.add(cluster);
            }
            return clusters;
        }
        for (ClusterFPR c : previousClusters) {
            ClusterFPR cluster = new ClusterFPR(c);
            clusters.add(cluster);
        }
        return clusters;
    }

    /**
     * Compute PI values (membership degree) for expert (ex1) Pi = (1/distMi)^(1/(m-1)) / SUM((1/D(Pi, C))^(1/(m-1))),
     * i C {1..EK} (clusters)
     *
     * @param expert
     * @param preferences
     * @param parameter, parameter for Minkowski measure. Minkowski with parameter = 1 is Hamming measure. Minkowski
     * with parameter = 2 is Euclidean measure
     */
    public static ArrayList<Double> computeExpertMembershipDegrees(int expert, FPR preferences, int parameter, List<ClusterFPR> clusters) {

        // The denominator is rebuilt for every cluster from all centroid distances, so each degree
        // is divided by the same sum. With FUZZINESS 3 the exponent is 0.5: distances 1 and 4 give
        // terms 1 and 0.5, and degrees 2/3 and 1/3.
        double FUZZYNESS = Double.parseDouble(InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(PreferenceConstants.FUZZINESS, null));

        ArrayList<Double> degreesList = new ArrayList<>();
        double denominator, numerator;

        for (ClusterFPR cluster : clusters) {
            double dist_cluster = ConsensusEngine.distanceMinkowski(preferences, (FPR) cluster.getCentroid(), parameter);
            numerator = Math.pow((1 / dist_cluster), (1 / (FUZZYNESS - 1)));
            denominator = 0;

            for (ClusterFPR c : clusters) {
                double dist_c = ConsensusEngine.distanceMinkowski(preferences, (FPR) c.getCentroid(), parameter);
                denominator = denominator + Math.pow((1 / dist_c), (1 / (FUZZYNESS - 1)));
            }

            double degree_Pi;

            // A zero distance would give infinity over infinity, which is NaN, so the degree is
            // set to 1; the other clusters then get 0.
            if (dist_cluster == 0) {
                degree_Pi = 1;
            } else {
                degree_Pi = numerator / denominator;
            }
            degreesList.add(degree_Pi);
        }
        return degreesList;
    }


    /**
     * Compute the difference among two matrix of membership degrees
     *
     * @param current
     * @param previous
     */
    public static double compareMembershipDegrees(ArrayList<ArrayList<Double>> current, ArrayList<ArrayList<Double>> previous) {

        // Averages the absolute differences over all entries, reading each row up to the first
        // row's length. An empty matrix yields NaN, which ends the caller's loop.
        double sum = 0;
        int num = 0;

        for (int i = 0; i < current.size(); i++) {
            for (int j = 0; j < current.get(0).size(); j++) {
                sum += Math.abs(current.get(i).get(j) - previous.get(i).get(j));
                num++;
            }
        }
        return sum / num;
    }
}
