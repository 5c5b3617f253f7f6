/*
 * Both click handlers have empty bodies, so calls do nothing unless a subclass overrides them.
 */
package com.draderio.core.entity;

public class OnListItemClick implements OnListItemClickInterface {
	@Override
	public void onClick(Object item) {

	}

	@Override
	public void onClick(Object item, Object data) {

	}

}
