package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * MSR track selection.
 */
public class KDCMSRTrack {
	/**
	 * Only the last byte of the array holds the selection, one bit per MSRTrack ordinal. Earlier
	 * bytes are kept but never read or changed here.
	 */
	private byte[] _tracks;
	
	/**
	 * Null or empty input becomes a single zero byte, meaning no track is selected. A non-empty
	 * array is kept by reference, so Enable and Disable change the caller's array.
	 */
	public KDCMSRTrack(byte[] tracks) {
		if (tracks == null || tracks.length < 1) {
			_tracks = new byte[1];
			_tracks[0] = (byte)0;
		}	
		else {
			_tracks = tracks;	
		}
	}
	
	/**
	 * Enable all tracks
	 */
	public void EnableAll() {

		for ( KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()) {
			Enable(track);
		}
	}
	
	/**
	 * Disable all tracks
	 */
	public void DisableAll() {

		for ( KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()) {
			Disable(track);
		}
	}
	
	/**
	 * Get available tracks
	 * @return an array of tracks
	 */
	public ArrayList<KDCConstants.MSRTrack> GetAvailableTracks() {
		// A new list on each call, in MSRTrack declaration order.
		ArrayList<KDCConstants.MSRTrack> tracks = new ArrayList<KDCConstants.MSRTrack>();
		tracks.addAll(Arrays.asList(KDCConstants.MSRTrack.values()));	
		return tracks;
	}
	
	/**
	 * Get selected tracks
	 * @return an array of tracks
	 */
	public ArrayList<KDCConstants.MSRTrack> GetSelectedTracks() {

		ArrayList<KDCConstants.MSRTrack> tracks = new ArrayList<KDCConstants.MSRTrack>();
		
		for ( KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()) {
			if (IsEnabled(track)) {
				tracks.add(track);
			}
		}
		
		return tracks;
	}
	
	/**
	 * Check if track is enabled
	 * @param track
	 * @return
	 */
	public boolean IsEnabled(KDCConstants.MSRTrack track) {
		// Bit position follows the MSRTrack ordinal, so reordering the enum changes which bit
		// means which track.
		byte aBit = KDCConverter.MakeByteFromBitNumber(track.ordinal());
		return (((_tracks[_tracks.length-1] & aBit) > 0)? true:false);
	}
		
	/**
	 * Is Track 1 Enabled
	 * @return boolean
	 */
	public boolean IsTrack1Enabled() {
		return IsEnabled(KDCConstants.MSRTrack.TRACK1);
	}
	
	/**
	 * Is Track 2 Enabled
	 * @return boolean
	 */
	public boolean IsTrack2Enabled() {
		return IsEnabled(KDCConstants.MSRTrack.TRACK2);
	}
	
	/**
	 * Is Track 3 Enabled
	 * @return boolean
	 */
	public boolean IsTrack3Enabled() {
		return IsEnabled(KDCConstants.MSRTrack.TRACK3);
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
		
	/**
	 * Returns the internal array, not a copy.
	 */
	public byte[] GetTracks() {
		return _tracks;
	}
	
	/**
	 * Not checked: an empty array makes every later enable or test throw, and null gives a
	 * NullPointerException.
	 */
	public void SetTracks(byte[] tracks) {
		_tracks = tracks;
	}
}
