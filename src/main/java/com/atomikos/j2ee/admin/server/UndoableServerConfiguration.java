package com.atomikos.j2ee.admin.server;

/**
 * Enhances a ServerConfiguration by adding an undo option.
 * <p>
 * Instead of forcing the user to save everything,
 * we merely provide cancelling of all changes.
 * <p>
 * A consequence of this approach is that outside world changes, e.g.
 * due to changes in the server applicative configuration files, will
 * not be reloaded.
 * <p>
 * After a cancel operation, one should proceed as if the manager
 * is newly created, e.g. evaluate init, shutdown etc before working
 * with it.
 */

public interface UndoableServerConfiguration extends ServerConfiguration
{
	/**
	 * Drops all queued commands and cached state and reloads from the wrapped configuration. It
	 * also marks the instance uninitialized again.
	 */
	public void cancelChanges() throws ServerException; 
}
