package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The queue of changes. execute replays them in the order they were added; the first failure
 * stops the replay.
 */

public class Commands {

	private List commands = new ArrayList();

	public void add(Command command) {
		commands.add(command);
	}

	public void execute(ServerConfiguration config) throws ServerException {
		for (Iterator i = commands.iterator(); i.hasNext();) {
			((Command) i.next()).execute(config);
		}
	}
}
