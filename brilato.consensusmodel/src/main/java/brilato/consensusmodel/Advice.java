/*
 * Compares one expert's value for a pair of alternatives with the group's value and says which way
 * the expert should move. A value of -1 counts as unset, so getChange returns null until both
 * setters have run.
 */
package brilato.consensusmodel;

public class Advice {

	private int alternative1;
	private int alternative2;
	private float expertValue;
	private float groupValue = -1;

	public Advice() {
		expertValue = -1;
	}

	public Advice(int alternative1, int alternative2) {
		this();
		this.alternative1 = alternative1;
		this.alternative2 = alternative2;
	}

	public void setExpertValue(float value) {
		expertValue = value;
	}

	public void setGroupValue(float value) {
		groupValue = value;
	}

	public EChangeType getChange() {
		if(canComputeAdvice())
			return computeAdvice();
		return null;
	}

	private boolean canComputeAdvice() {
		if(expertValue != -1 && groupValue != -1)
			return true;
		return false;
	}

	private EChangeType computeAdvice() {
		// If the expert is below the group the advice is to raise, e.g. expert 0.3 against group
		// 0.5 gives Increase; equal values give NotChange.
		if(expertValue < groupValue)
			return EChangeType.Increase;
		else if(expertValue > groupValue)
			return EChangeType.Decrease;
		return EChangeType.NotChange;
	}

	public int getAlternative1() {
		return alternative1;
	}

	public int getAlternative2() {
		return alternative2;
	}

}
