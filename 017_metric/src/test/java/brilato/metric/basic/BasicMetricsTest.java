package brilato.metric.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Wu2012;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cost and quality metrics on the result of a real model, and on a result without their values.
 */
public class BasicMetricsTest {

	@Test
	@SuppressWarnings("unchecked")
	public void metricsOfAnExecution() {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, "e1;e2", true);
		configuration.setValue("alternatives", EVariableTypes.String, "a;b;c", true);
		configuration.setValue("preferences", EVariableTypes.FPR, "0.5,0.9,0.8:0.1,0.5,0.3:0.2,0.7,0.5;0.5,0.2,0.4:0.8,0.5,0.6:0.6,0.4,0.5", true);
		configuration.setValue("weights", EVariableTypes.Float, "0.5;0.5", true);
		configuration.setValue("ici_limit", EVariableTypes.Float, "0.05", false);
		configuration.setValue("nu", EVariableTypes.Float, "0.5", false);
		configuration.setValue("h_max", EVariableTypes.Integer, "4", false);
		Wu2012 model = new Wu2012();
		assertTrue(model.setConfiguration(configuration));
		Map<EResultElements, Object> result = model.execute();
		List<Map<ERoundResult, Object>> rounds = (List<Map<ERoundResult, Object>>) result.get(EResultElements.rounds_results);

		int required = (Integer) result.get(EResultElements.number_of_rounds_required);
		assertTrue(required >= 1 && required <= 4);
		assertEquals(required / 4.0, new RoundsRequiredMetric().execute(rounds, result));
		assertEquals(((Float) result.get(EResultElements.consensus_degree_achieved)).doubleValue(),
				new ConsensusAchievedMetric().execute(rounds, result));
	}

	@Test
	public void undefinedValuesAreNotApplicable() {
		Map<EResultElements, Object> result = new HashMap<EResultElements, Object>();
		for (EResultElements element : EResultElements.values())
			result.put(element, ConsensusModel.UNDEFINED);
		assertEquals(Double.NaN, new RoundsRequiredMetric().execute(null, result));
		assertEquals(Double.NaN, new ConsensusAchievedMetric().execute(null, result));
	}
}
