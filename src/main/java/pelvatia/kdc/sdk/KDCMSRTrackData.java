package pelvatia.kdc.sdk;

/**
 * MSR track data with its track separator and raw data.
 */
class KDCMSRTrackData {
	private KDCConstants.MSRTrackSeparator _trackSeparator;
	private byte[] _tracks;
	private byte[] _rawData;
	
	/**
	 * Defaults to separator NONE and an empty raw data array.
	 */
	public KDCMSRTrackData(byte[] tracks) {
		this(tracks, KDCConstants.MSRTrackSeparator.NONE, new byte[0]);
	}
	
	public KDCMSRTrackData(byte[] tracks, KDCConstants.MSRTrackSeparator trackSeparator) {
		this(tracks, trackSeparator, new byte[0]);
	}
	
	/**
	 * Null or empty tracks become one zero byte, and a non-empty array is held by reference. The
	 * separator and raw data are stored as given, null included.
	 */
	public KDCMSRTrackData(byte[] tracks, KDCConstants.MSRTrackSeparator trackSeparator, byte[] rawData) {
		if (tracks == null || tracks.length < 1) {
			_tracks = new byte[1];
			_tracks[0] = (byte)0;
		}	
		else {
			_tracks = tracks;	
		}
		_trackSeparator = trackSeparator;
		_rawData = rawData;
	}
	
	/**
	 * Check if track is enabled
	 * @param track
	 * @return
	 */
	public boolean IsTrack(KDCConstants.MSRTrack track) {
		// Tests only the last byte, with the bit chosen by the MSRTrack ordinal.
		byte aBit = KDCConverter.MakeByteFromBitNumber(track.ordinal());
		return (((_tracks[_tracks.length-1] & aBit) > 0)? true:false);
	}
	
	
	/**
	 * Is Track 1 Enabled
	 * @return boolean
	 */
	public boolean IsTrack1() {
		return IsTrack(KDCConstants.MSRTrack.TRACK1);
	}
	
	/**
	 * Is Track 2 Enabled
	 * @return boolean
	 */
	public boolean IsTrack2() {
		return IsTrack(KDCConstants.MSRTrack.TRACK2);
	}
	
	/**
	 * Is Track 3 Enabled
	 * @return boolean
	 */
	public boolean IsTrack3() {
		return IsTrack(KDCConstants.MSRTrack.TRACK3);
	}
	
	/**
	 * Disable a track
	 * @param track - track to disable
	 */
	public void Disable(KDCConstants.MSRTrack track) {
		Enable(track, false);
	}
	
	/**
	 * Enable a track
	 * @param track - track to enable
	 */
	public void Enable(KDCConstants.MSRTrack track) {
		Enable(track, true);
	}
	
	/**
	 * Enable or disable a track
	 * @param track
	 * @param enable - boolean
	 */
	public void Enable(KDCConstants.MSRTrack track, boolean enable) {
		if (enable)
			_tracks[_tracks.length-1] = (byte)((_tracks[_tracks.length-1]) | KDCConverter.MakeByteFromBitNumber(track.ordinal()));
		else {					
			_tracks[_tracks.length-1] = (byte)((_tracks[_tracks.length-1] & ~KDCConverter.MakeByteFromBitNumber(track.ordinal())));							
		}		
	} 
			
	public byte[] GetTracks() {
		return _tracks;
	}
	
	/**
	 * Not checked: an empty or null array makes later track calls throw.
	 */
	public void SetTracks(byte[] tracks) {
		_tracks = tracks;
	}

	public KDCConstants.MSRTrackSeparator GetTrackSeparator() {
		return _trackSeparator;
	}
	
	public void SetTrackSeparator(KDCConstants.MSRTrackSeparator separator) {
		_trackSeparator = separator;
	}
	
	public void SetRawData(byte[] rawData) {
		_rawData = rawData;
	}
	
	public byte[] GetRawData(byte[] rawData) {
		return _rawData;
	}
	
	
}
