/*
 * Records one run of a consensus model: the configuration, model ID and result map given to the
 * constructor, plus the creation time in milliseconds since the epoch. Fields are assigned only
 * through private setters called from the constructor, and the only public methods are getters.
 * The references are stored as passed, so the caller still shares the configuration and the map.
 */
package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;

import java.util.Map;

/**
 * Represents the execution of a Consensus Model. This class is immutable.
 * 
 *
 */
public class Execution {
	
	private Configuration configuration;
	private String consensusModelId;
	private Long timeStamp;
	private Map<EResultElements,Object> result;
	
	@SuppressWarnings("unused")
	private Execution(){}
	
	public Execution(Configuration configuration, String consensusModelId, Map<EResultElements,Object> result) {
		this();
		setConfiguration(configuration);
		setConsensusModelId(consensusModelId);
		setResult(result);
		// The timestamp marks when this record was built, not when the model started running.
		setTimeStamp(System.currentTimeMillis());
	}

	private void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	private void setConsensusModelId(String consensusModelId) {
		this.consensusModelId = consensusModelId;
	}

	private void setResult(Map<EResultElements,Object> result) {
		this.result = result;
	}
	
	private void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public String getConsensusModelId() {
		return consensusModelId;
	}

	public Map<EResultElements,Object> getResult() {
		return result;
	}
	
	public Long getTimeStamp() {
		return timeStamp;
	}
}
