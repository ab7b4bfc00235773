/*
 * Holds one script's row id, name, command text, last run time and boot flag, with a getter and
 * setter for each and no logic of its own.
 */
package com.valdaza.busybox.installer;

/**
 * A row of the scripts table (ScripterDB).
 */
public class Script {

	private int mRowId;
	private String mName;
	private String mCommands;
	/**
	 * Stays -1 until setLastRunTime is called.
	 */
	private long mLastRunTime = -1;
	private boolean mSetOnBoot;

	public int getRowId() {
		return mRowId;
	}

	public void setRowId(int rowId) {
		mRowId = rowId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCommands() {
		return mCommands;
	}

	public void setCommands(String commands) {
		mCommands = commands;
	}

	public long getLastRunTime() {
		return mLastRunTime;
	}

	public void setLastRunTime(long lastRunTime) {
		mLastRunTime = lastRunTime;
	}

	public boolean isSetOnBoot() {
		return mSetOnBoot;
	}

	public void setSetOnBoot(boolean setOnBoot) {
		mSetOnBoot = setOnBoot;
	}
}
