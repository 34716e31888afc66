/*
 * Groups the experts' ELICIT preference relations with fuzzy c-means. It starts from one cluster
 * per alternative, or from new clusters built from earlier ones. Each pass computes every expert's
 * membership degree to each cluster from an averaged trapezoidal distance to its centroid, moves
 * the expert to the cluster with the highest degree, and then refreshes the centroids of non-empty
 * clusters. Passes repeat while the mean change between consecutive membership matrices exceeds
 * the EPSILON preference. EPSILON and FUZZINESS come from the instance preference node, and
 * Double.parseDouble throws if either key is missing.
 */
package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.ClusterELICITPR;
import brilato.consensusmodel.preferences.PreferenceConstants;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.function.types.TrapezoidalFunction;
import brilato.elicit.ELICIT;
import brilato.elicit.ELICITPR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;

public class FuzzyCMeansELICITPR {

    public static List<ClusterELICITPR> doClusteringFuzzyCMeansClusterForEachAlternative(String[] alternatives, String[] experts, ELICITPR[] preferences, List<ClusterELICITPR> previousClusters, float parameterDist) {
        double EPSILON = Double.parseDouble(InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(PreferenceConstants.EPSILON, null));
        double variation = 1;
        int iteration = 0;
        // The fuzzy domain is taken from the first expert's relation, so preferences must not be
        // empty; every cluster is built on this domain.
        FuzzySet domain = (FuzzySet) preferences[0].getDomain(null, null);
        List<ClusterELICITPR> clusters = generateClustersForEachAlternative(alternatives, previousClusters, domain);
        List<ArrayList<ArrayList<Double>>> all_membership = new ArrayList<>();
        // variation starts at 1, so the first pass never compares. With EPSILON below 1, that pass
        // always updates centroids and a second pass follows.
        do {
            ArrayList<ArrayList<Double>> expertsMembershipDegreeByCluster = new ArrayList<>();
            //MembershipDegrees (by expert and by cluster) and Assignment Experts to Clusters
            for (String expert : experts) {
                int expertID = ConsensusEngine.getExpertId(experts, expert);
                ArrayList<Double> expertMembershipDegreesByCluster = computeExpertMembershipDegrees(expertID, preferences[expertID], parameterDist, clusters);
                int clusterID = getClusterWithMaximumMembershipDegree(expertMembershipDegreesByCluster);
                assigExpertToCluster(clusterID, expertID, preferences, clusters);
                expertsMembershipDegreeByCluster.add(expertMembershipDegreesByCluster);
            }
            // Rows follow expert order and columns follow cluster order; compareMembershipDegrees
            // relies on this to pair entries across passes.
            all_membership.add(iteration, expertsMembershipDegreeByCluster);
            if (iteration > 0) {
                // Compute the variation of the partition matrices
                variation = compareMembershipDegrees(all_membership.get(iteration), all_membership.get(iteration - 1));
            }
            // Update the centroid for each cluster
            if (variation > EPSILON) {
                for (ClusterELICITPR cluster : clusters) {
                    if (!cluster.getExperts().isEmpty()) {
                        cluster.updateCentroid(alternatives.length);
                    }
                }
            }
            iteration++;
        } while (variation > EPSILON);
        return clusters;
    }

    /**
     * Without previous clusters, creates one cluster per alternative, in alternative order, each
     * generated from that alternative's index. Otherwise builds a new cluster on the given domain
     * from each previous cluster, keeping their order.
     */
    private static List<ClusterELICITPR> generateClustersForEachAlternative(String[] alternatives, List<ClusterELICITPR> previousClusters, FuzzySet domain) {
        List<ClusterELICITPR> clusters = new LinkedList<>();
        if (previousClusters == null) {
            for (String alternative : alternatives) {
                int alternativeID = ConsensusEngine.getAlternativeId(alternatives, alternative);
                ClusterELICITPR cluster = new ClusterELICITPR(domain);
                cluster.generateCluster(alternativeID, alternativeID, alternatives.length);
                clusters.add(cluster);
            }
            return clusters;
        }

        for (ClusterELICITPR c : previousClusters) {
            ClusterELICITPR cluster = new ClusterELICITPR(domain, c);
            clusters.add(cluster);
        }
        return clusters;
    }

    /**
     * Return the position in the list of the cluster with maximum value
     *
     * @param expertMembershipDegreesByCluster
     */
    private static int getClusterWithMaximumMembershipDegree(ArrayList<Double> expertMembershipDegreesByCluster) {
        // Only degrees strictly above zero count, and ties keep the earlier position. So [0.2,
        // 0.5, 0.5] gives 1, and an all-zero list gives -1, which leaves the expert unmoved unless
        // some cluster has id -1.
        double maxValue = 0;
        int clusterID = -1;
        for (int pos = 0; pos < expertMembershipDegreesByCluster.size(); pos++) {
            double degree = expertMembershipDegreesByCluster.get(pos);
            if (degree > maxValue) {
                maxValue = degree;
                clusterID = pos;
            }
        }
        return clusterID;
    }

    /**
     * The chosen position is matched against cluster ids, so the expert goes to the cluster whose
     * id equals it. If that cluster already holds the expert, nothing changes. Otherwise the
     * expert is removed from the first cluster that contains it and then added with its relation,
     * so it moves rather than being duplicated.
     */
    private static void assigExpertToCluster(int clusterID, int expertID, ELICITPR[] preferences, List<ClusterELICITPR> clusters) {
        for (ClusterELICITPR cluster : clusters) {
            if (cluster.getId() == clusterID && cluster.containExpert(expertID) == false) {
                boolean found = false;
                ClusterELICITPR otherCluster;
                for (Iterator<ClusterELICITPR> iterOtherCluster = clusters.iterator(); iterOtherCluster.hasNext() && !found;) {
                    otherCluster = iterOtherCluster.next();
                    if (otherCluster.containExpert(expertID)) {
                        otherCluster.removeExpertCluster(expertID);
                        found = true;
                    }
                }
                cluster.addExpertCluster(expertID, preferences[expertID]);
            }
        }
    }

    /**
     * Compute PI values (membership degree) for expert (ex1) Pi = (1/distMi)^(1/(m-1)) / SUM((1/D(Pi, C))^(1/(m-1))),
     * i C {1..EK} (clusters)
     *
     * @param expert
     * @param elicitPR
     * @param parameter, parameter for Minkowski measure. Minkowski with parameter = 1 is Hamming measure. Minkowski
     * with parameter = 2 is Euclidean measure
     */
    public static ArrayList<Double> computeExpertMembershipDegrees(int expert, ELICITPR elicitPR, float parameter, List<ClusterELICITPR> clusters) {
        // Each distance is computed once, and the denominator sums (1/d)^(1/(m-1)) over all
        // clusters. With FUZZINESS 2 and distances 1 and 3, the terms are 1 and 1/3, the
        // denominator is 4/3, and the degrees are 0.75 and 0.25.
        double FUZZYNESS = Double.parseDouble(InstanceScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(PreferenceConstants.FUZZINESS, null));
        double denominator = 0;
        List<Double> distancesToClusters = new LinkedList<>();
        double dist_c;
        for (ClusterELICITPR c : clusters) {
            dist_c = distance(elicitPR, (ELICIT[][]) c.getCentroid(), parameter);
            denominator = denominator + Math.pow((1 / dist_c), (1 / (FUZZYNESS - 1)));
            distancesToClusters.add(dist_c);
        }

        ArrayList<Double> expertMembershipDegreesByCluster = new ArrayList<>();
        for (Double d : distancesToClusters) {
            double dist_cluster = d;
            double numerator = Math.pow((1 / dist_cluster), (1 / (FUZZYNESS - 1)));
            double degree_Pi;
            // A zero distance makes both numerator and denominator infinite, and their ratio would
            // be NaN, so the degree is forced to 1. Every other cluster then gets a finite number
            // over infinity, which is 0.
            if (dist_cluster == 0) {
                degree_Pi = 1;
            } else {
                degree_Pi = numerator / denominator;
            }
            
            expertMembershipDegreesByCluster.add(degree_Pi);
        }
        return expertMembershipDegreesByCluster;
    }

    /**
     * Compute the difference among two matrix of membership degrees
     *
     * @param current
     * @param previous
     */
    private static double compareMembershipDegrees(ArrayList<ArrayList<Double>> current, ArrayList<ArrayList<Double>> previous) {

        // Every row is read up to the first row's length. With no experts, num stays 0 and the
        // result is NaN; the caller's loop then ends because NaN > EPSILON is false.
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

    /**
     * Uses each ELICIT value's beta function when it is set and its computeInverse result
     * otherwise; both must be TrapezoidalFunction instances for the casts to succeed.
     */
    public static double distance(ELICITPR elicitPR, ELICIT[][] centroid, float p) {
        double sum = 0;
        ELICIT elicit1;
        ELICIT elicit2;
        TrapezoidalFunction env1, env2;
        for (int i = 0; i < elicitPR.getNumberOfAlternatives() - 1; i++) {
            for (int j = i + 1; j < elicitPR.getNumberOfAlternatives(); j++) {
                elicit1 = elicitPR.getELICITValuation(i, j);
                elicit2 = centroid[i][j];
                if (elicit1.getBeta() != null) {
                    env1 = (TrapezoidalFunction) elicit1.getBeta();
                } else {
                    env1 = (TrapezoidalFunction) elicit1.computeInverse();
                }
                if (elicit2.getBeta() != null) {
                    env2 = (TrapezoidalFunction) elicit2.getBeta();
                } else {
                    env2 = (TrapezoidalFunction) elicit2.computeInverse();
                }
                sum += env1.distance(env2, p);
            }
        }
        // Divides by the number of pairs i<j that were visited: for 4 alternatives the sum is
        // divided by 6, and with p = 2 the square root of that mean is returned.
        sum = sum / (elicitPR.getNumberOfAlternatives() * (elicitPR.getNumberOfAlternatives() - 1.0) / 2.0);
        return Math.pow(sum, (1.0 / p));
    }
}
