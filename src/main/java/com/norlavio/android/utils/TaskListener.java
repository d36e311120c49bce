/*
 * Callback contract with separate hooks for a task's failure and success.
 */
package com.norlavio.android.utils;

public interface TaskListener {

	public void onTaskError();

	public void onTaskSuccess();

}
