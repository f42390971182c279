/*
 * Declares a single no-argument update callback for updatable components.
 */
package com.velmelix.aeva;

public interface IUpdatable {
	public void update();
}
