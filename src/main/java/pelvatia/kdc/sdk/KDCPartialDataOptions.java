package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.PartialDataAction;

/**
 * Holds the start position, length and action of a partial-data setting. Values are stored as
 * given, with no range or null checks.
 */
public class KDCPartialDataOptions {
	
	private int _startingPosition;
	private int _length;
	private PartialDataAction _dataAction;
	
	public KDCPartialDataOptions(int startingPosition, int length, PartialDataAction dataAction) {
		_startingPosition = startingPosition;
		_length = length;
		_dataAction = dataAction;
	}
	
	/**
	 * @return the startingPosition
	 */
	public int GetStartingPosition() {
		return _startingPosition;
	}

	/**
	 * @param startingPosition the startingPosition to set
	 */
	public void SetStartingPosition(int startingPosition) {
		_startingPosition = startingPosition;
	}

	/**
	 * @return the length
	 */
	public int GetLength() {
		return _length;
	}

	/**
	 * @param length the length to set
	 */
	public void SetLength(int length) {
		_length = length;
	}

	/**
	 * @return the dataAction
	 */
	public PartialDataAction GetDataAction() {
		return _dataAction;
	}

	/**
	 * @param dataAction the dataAction to set
	 */
	public void SetDataAction(PartialDataAction dataAction) {
		_dataAction = dataAction;
	}
	
	@Override
	public String toString() {
		// Example: start 2 and length 5 give "Data Action: <action> Start position: 2 Length: 5".
		return "Data Action: " + _dataAction + " Start position: " + _startingPosition + " Length: " + _length;
	}

}
