/*
 * Extends Entity with a string id for entities that can be identified.
 */
package com.draderio.core.entity;

public interface IdentifyEntity extends Entity {

	public String getId();
}
