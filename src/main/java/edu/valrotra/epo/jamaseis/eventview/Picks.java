package edu.valrotra.epo.jamaseis.eventview;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps distinct, non-negative pick times in insertion order. Every lookup is a linear scan of the
 * list.
 */
public final class Picks implements Iterable<Long> {

	private final ArrayList<Long> thePicks = new ArrayList<Long>();

	public Picks addAll(Iterable<Long> p) {
		for( Long aPick : p)
			addPick( aPick);
		return this;
	}

	/**
	 * Add a pick to the list of picks if it doesn't already exist.
	 * 
	 * @param thePickTime
	 *            The new pick.
	 * @return true if the pick was added, false otherwise.
	 */
	public boolean addPick( Long thePickTime) {
		// Null, negative and duplicate times are rejected, so the list never holds them. contains
		// compares by Long value.
		if ((thePickTime == null) || (thePickTime < 0) || thePicks.contains( thePickTime)) {
			return false;
		}
		return thePicks.add( thePickTime);
	}

	/**
	 * Get a pick within a specified range.
	 * 
	 * @param lower
	 *            Lower bound of the range (inclusive).
	 * @param upper
	 *            Upper bound of the range(exclusive).
	 * @return The pick if it exist, null otherwise.
	 */
	public Long getAPick( long lower, long upper) {
		// Returns the first pick in insertion order that lies in [lower, upper). When lower >=
		// upper nothing matches.
		for( Long pick : thePicks) {
			if ((lower <= pick) && (pick < upper)) {
				return pick;
			}
		}
		return null;
	}

	@Override
	public Iterator<Long> iterator() {
		// This is the list's own iterator, so its remove() deletes picks directly, and adding a
		// pick during iteration throws ConcurrentModificationException.
		return thePicks.iterator();
	}

	/**
	 * Move a pick from one location to another.
	 * 
	 * @param originalLoc
	 *            The pick to be moved.
	 * @param newLocation
	 *            The new location for the pick.
	 * @return true if the pick was moved, false otherwise(if the pick didn't
	 *         exist).
	 */
	public boolean movePickAtTime( Long originalLoc, Long newLocation) {
		// The old pick is removed first. If newLocation is null, negative or already present, the
		// old pick stays removed and false is returned.
		if (removeAPick( originalLoc)) {
			return addPick( newLocation);
		}

		return false;
	}

	/**
	 * Move a pick from a specific range to a specific time.
	 * 
	 * @param originalLocLower
	 *            Lower bound on the originating range (inclusive).
	 * @param originalLocUpper
	 *            Upper bound on the originating range (exclusive).
	 * @param newLocation
	 *            The destination for the pick to move to.
	 * @return True if the pick was moved successfully, false otherwise (if no
	 *         pick existed at old location).
	 */
	public boolean movePickInRange( long originalLocLower, long originalLocUpper, Long newLocation) {
		return movePickAtTime( getAPick( originalLocLower, originalLocUpper), newLocation);
	}

	/**
	 * 
	 * @param location
	 *            The time location to check.
	 * @return true if a pick exists at the location, false otherwise.
	 */
	public boolean pickIsAtTime( Long location) {
		return thePicks.contains( location);
	}

	/**
	 * 
	 * @param locationLower
	 *            Lower bound on the range (inclusive).
	 * @param locationUpper
	 *            Upper bound on the range (exclusive).
	 * @return true if the pick existed, false otherwise.
	 */
	public boolean pickIsInRange( long locationLower, long locationUpper) {
		return getAPick( locationLower, locationUpper) != null;
	}

	/**
	 * Remove a pick from the list.
	 * 
	 * @param toRemoveLower
	 *            Lower bound on the range (inclusive).
	 * @param toRemoveUpper
	 *            Upper bound on the range (exclusive).
	 * @return true if a pick was removed, false otherwise (if the pick didn't
	 *         exist).
	 */
	public boolean removeAPick( long toRemoveLower, long toRemoveUpper) {
		// If no pick is in range, getAPick yields null and this returns false.
		return removeAPick( getAPick( toRemoveLower, toRemoveUpper));
	}

	/**
	 * Remove a pick from the list.
	 * 
	 * @param pick
	 *            The pick to remove.
	 * @return true if a pick was removed, false otherwise(if the pick didn't
	 *         exist).
	 */
	public boolean removeAPick( Long pick) {
		if (pick != null) {
			// pick is a Long, so this calls remove(Object). A primitive long would call remove(int
			// index) instead.
			return thePicks.remove( pick);
		}
		return false;
	}

}
