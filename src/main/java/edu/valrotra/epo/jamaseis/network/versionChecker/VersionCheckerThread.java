/*
 * Runs version checks on one background thread shared through a singleton. It checks once at
 * start, then once a day while the daily option is on, and again whenever checkForUpdates is
 * called. Other threads reach the loop through volatile fields and the monitor. start begins the
 * loop and terminate ends it. Each result is shown at once if dialogs are allowed, or held until
 * setShowDialogFlag(true) shows it.
 */
package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.network.propertiesrequester.PropertiesRequester;
import edu.valrotra.epo.jamaseis.network.propertiesrequester.PropertiesRequesterResult;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Component;

public final class VersionCheckerThread implements Runnable, TimeConstants {
	private static final VersionCheckerThread checkVersionThread = new VersionCheckerThread();

	public static VersionCheckerThread getInstance() {
		return checkVersionThread;
	}

	private volatile boolean _manualCheckFlag;

	private volatile VersionCheckerResult _result;

	private volatile boolean _showDialogFlag = false;

	private volatile Thread _thread = new Thread(this);

	private volatile VersionCheckerDialogInfo _versionCheckerDialogInfo;

	private final Object monitor = new Object();

	private final JamaseisOptions options = JamaseisOptions.getInstance();
	private final Component parentComponent = null;
	private final PropertiesRequester propertiesRequester = new PropertiesRequester(
			options);
	private final VersionChecker versionChecker = new VersionChecker();

	private VersionCheckerThread() {
	}

	/**
	 * The flag is checked again under the monitor so that concurrent callers wake the loop only
	 * once, and a request already pending is not added twice.
	 */
	public void checkForUpdates() {
		if (!_manualCheckFlag) {
			synchronized (monitor) {
				if (!_manualCheckFlag) {
					_manualCheckFlag = true;
					monitor.notify();
				}
			}
		}
	}

	private void checkVersion() {
		_versionCheckerDialogInfo = null;
		VersionCheckerResult result = versionChecker.checkVersion(options);
		// A check that finishes after terminate is discarded without storing or showing anything.
		if (isTerminated()) {
			return;
		}
		_result = result;

		if (result.isCompatible()) {
			// Server properties are fetched only when the client is compatible.
			propertiesRequester.run();
		}

		// The flag is read before it is cleared so that the dialog knows whether the user asked
		// for this check.
		boolean manualCheckFlag = _manualCheckFlag;
		VersionCheckerDialogInfo versionCheckerDialogInfo = VersionCheckerDialogInfo
				.createInstance(result, manualCheckFlag);
		_manualCheckFlag = false;

		if (isShowDialogFlag()) {
			VersionCheckerDialog.showDialog(parentComponent, versionCheckerDialogInfo);
		} else {
			// The dialog info is held for setShowDialogFlag(true) to show later. Each new check
			// clears it first, so only the latest one is kept.
			_versionCheckerDialogInfo = versionCheckerDialogInfo;
		}
	}

	public PropertiesRequesterResult getPropertiesRequester() {
		return propertiesRequester.getPropertiesRequesterResult();
	}

	public VersionCheckerResult getVersionCheckerResult() {
		return _result;
	}

	public boolean isShowDialogFlag() {
		return _showDialogFlag;
	}

	private boolean isTerminated() {
		return _thread == null;
	}

	public void run() {
		if (isTerminated()) {
			return;
		}

		long nextCheckTime = 0L;
		checkVersion();
		while (true) {
			if (isTerminated()) {
				break;
			}

			if (_manualCheckFlag) {
				nextCheckTime = 0L;

				checkVersion();
				continue;
			}

			final long currentTime = System.currentTimeMillis();

			// Zero means no deadline is set. The next check is scheduled 86400000 ms (24 x 60 x 60
			// x 1000) after now.
			if (nextCheckTime <= 0L) {
				// check again in one day
				nextCheckTime = currentTime + 86400000L;
			}

			if (currentTime < nextCheckTime) {
				long timeout = nextCheckTime - currentTime;
				try {
					synchronized (monitor) {
						if (!_manualCheckFlag) {
							// The flag is checked again under the monitor so a notify sent just
							// before the wait is not missed. The wait ends early on notify or
							// interrupt.
							monitor.wait(timeout);
						}
					}
					continue;
				} catch (InterruptedException ie) {
					// terminate interrupts the wait, and continuing reaches isTerminated, which
					// leaves the loop.
					continue;
				}
			}

			nextCheckTime = 0L;

			// Once the day has passed the deadline is reset, but the check runs only if the daily
			// option is still enabled.
			if (options.isDailyVersionCheck()) {
				checkVersion();
			}
		}
	}

	public void setShowDialogFlag(boolean b) {
		if (isTerminated()) {
			return;
		}

		_showDialogFlag = b;
		if (b) {
			VersionCheckerDialogInfo versionCheckerDialogInfo = _versionCheckerDialogInfo;
			if (versionCheckerDialogInfo != null) {
				_versionCheckerDialogInfo = null;
				VersionCheckerDialog.showDialog(parentComponent, versionCheckerDialogInfo);
			}
		}
	}

	public void start() {
		Thread thread = _thread;
		if (thread != null) {
			thread.start();
		}
	}

	/**
	 * Clearing _thread first makes isTerminated true before the interrupt wakes the loop. A second
	 * call does nothing.
	 */
	public void terminate() {
		Thread thread = _thread;
		if (thread != null) {
			_thread = null;
			thread.interrupt();
		}
	}
}
