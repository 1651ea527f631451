/*
 * Single-method callback interface; implementers react when onCreateDBFinished is invoked.
 */
package com.brilara.utils.interfaces;

public interface ProgressBarCreateDB {
	void onCreateDBFinished();
}
