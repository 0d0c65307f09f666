/*
 * Keeps a fixed array of MIDP media players, each addressed by its slot index as a byte.
 * setCapacity must be called first, because every other method does nothing, or returns -1 or
 * false, while the array is null. load fills the first empty slot with a realized MIDI player and
 * returns its index. prefetch, play and release then take that index. release and releaseAll close
 * players and empty their slots for reuse.
 */
package com.renrolia.games.common.midp20;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
* Gestiona la reproducción de sonido de bajo nivel, simplemente proporcionando un simple control _object_ para un conjunto de objetos Player.
* @see javax.microedition.media.Player
*/
public class SoundController {

	private Player[] players;


	/**
	 * Closes every current player before replacing the array, so resizing drops all loaded sounds.
	 * A capacity of zero leaves no slot free.
	 */
	public final void setCapacity( byte capacity ) {
		releaseAll();
		players = new Player[ capacity ];
	}


	/**
	 * Returns the slot index, or -1 when there is no array, no empty slot, or creating or
	 * realizing the player fails. On failure the slot is set back to null before returning.
	 */
	public final byte load( InputStream is ) {
		byte ret = -1;
		if ( players != null ) {

			boolean exception, success = false;

			// This first pass only checks that some slot is empty, so a full array returns -1
			// without the stream being read.
			for ( byte i = 0; i < players.length && !success; i++ ) {
				if ( players[ i ] == null )
					success = true;
			}

			if ( success ) {

				success = false;
				exception = false;

				for ( byte i = 0; i < players.length && !success; i++ ) {

					if ( players[ i ] == null ) {
						try {
							players[ i ] = Manager.createPlayer( is, "audio/midi" );
							players[ i ].realize();
							success = true;
							ret = i;
						} 
						catch ( Exception e ) {
							exception = true;
							players[ i ] = null;
						} 
						finally {
							if ( exception )
								return -1;
						}
					}
				}
			}
		}
		return ret;
	}


	public final boolean prefetch( byte player ) {
		boolean ret = false;
		if ( players != null ) {
			// Only acts on a loaded player still in the REALIZED state, so a second call after a
			// successful prefetch returns false.
			if ( player > -1 && player < players.length ) {
				if ( players[ player ] != null ) {
					if ( players[ player ].getState() == Player.REALIZED ) {

						try {
							players[ player ].prefetch();
							ret = true;
						} 
						catch ( Exception e ) {
							ret = false;
						}
					}
				}
			}
		}
		return ret;
	}


	public final boolean release( byte player ) {
		boolean ret = false;
		if ( players != null ) {
			if ( player > -1 && player < players.length ) {
				if ( players[ player ] != null ) {
					try {
						players[ player ].close();
						ret = true;
					} 
					catch ( Exception e ) {
						ret = false;
					} 
					finally {
						// The slot is emptied even when close throws, so a failed close still
						// frees it.
						players[ player ] = null;
					}
				}
			}
		}
		return ret;
	}


	public final boolean play( byte player ) {
		boolean ret = false;
		if ( players != null ) {
			if ( player > -1 && player < players.length ) {
				if ( players[ player ] != null ) {
					try {
						// A loop count of 1 plays the sound once per call.
						players[ player ].setLoopCount( 1 );
						players[ player ].start();
						ret = true;
					} 
					catch ( Exception e ) {
						ret = false;
					}
				}
			}
		}
		return ret;
	}


	public final void releaseAll() {
		if ( players != null ) {
			for ( int i = 0; i < players.length; i++ ) {
				if ( players[ i ] != null ) {
					players[ i ].close();
					players[ i ] = null;
				}
			}
		}
	}
}
