/*
 * Topic strings and event field names for consensus model notifications. Full topics are
 * slash-separated paths under TOPIC_BASE, and CONSENSUS_MODELS_ALL ends in a wildcard that covers
 * every topic beneath it.
 */
package brilato.consensusmodel.service.events;

import brilato.consensusmodel.definition.EElements;

public interface IConsensusModelServiceEvents {

	// Base Topics

	public static final String TOPIC_BASE = "CONSENSUS_MODELS";

	// Other Topics

	public static final String CONSENSUS_MODEL_GROUP_UPDATES = "CONSENSUS_MODELS/GROUP_UPDATES";

	/**
	 * TOPIC_CONSENSUS_MODEL is a single segment, not a full topic; it appears inside the selection
	 * and configuration topics.
	 */
	public static final String TOPIC_CONSENSUS_MODEL = "CONSENSUS_MODEL";

	public static final String CONSENSUS_MODELS_ALL = "CONSENSUS_MODELS/*";

	public static final String CONSENSUS_MODEL_SELECTION_UPDATED = "CONSENSUS_MODELS/CONSENSUS_MODEL/SELECTION";

	public static final String CONSENSUS_MODEL_CONFIGURATION_UPDATED = "CONSENSUS_MODELS/CONSENSUS_MODEL/CONFIGURATION";
	
	public static final String CONSENSUS_MODELS_UPDATED = "CONSENSUS_MODELS/UPDATED";

	// Fields

	public static final String FIELD_ID = EElements.id.name();

	public static final String FIELD_GROUPED = "grouped";

}
