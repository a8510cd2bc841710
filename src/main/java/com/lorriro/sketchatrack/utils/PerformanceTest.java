/*
 * Sums the wall-clock time and repeat count of named actions in one shared map, then logs them.
 * Callers pair beginAction and endAction for the same name, call printResult to log the totals,
 * and call clear to reset. A non-zero startTime marks an action as still running.
 */
package com.lorriro.sketchatrack.utils;

import java.util.HashMap;

/**
 * For detection of slow tasks and methods
 *
 * Usage:
 * PerformanceTest performanceTest = PerformanceTest.getInstance()
 * performanceTest.beginAction("NCEmptyDeparturesLoading");
 * //doSomething
 * performanceTest.endAction("NCEmptyDeparturesLoading");
 * performanceTest.printResult();
 * performanceTest.clear();
 */
public class PerformanceTest
{
	private static PerformanceTest instance;

	private boolean enabled = true;
	private HashMap<String, PerformanceAction> actions;

	private PerformanceTest()
	{
		this.actions = new HashMap<>();
	}

	private class PerformanceAction
	{
		public String name;
		public long startTime;
		public long duration;
		public long count;

		PerformanceAction(String name, long startTime, long duration){
			this.name = name;
			this.startTime = startTime;
			this.duration = duration;
			// The count starts at 0, so the first begin is not counted: three begin/end pairs
			// print a count of 2.
			this.count = 0;
		}
	}

	public static PerformanceTest getInstance()
	{
		if (PerformanceTest.instance == null)
		{
			PerformanceTest.instance = new PerformanceTest();
		}
		return PerformanceTest.instance;
	}

	/**
	 * Begins an action
	 */
	public void beginAction(String actionName)
	{
		if (!this.enabled)
		{
			return;
		}

		PerformanceAction action = this.actions.get(actionName);
		if (action != null)
		{
			// The action is still running, so this second begin is ignored and its original start
			// time is kept.
			if (action.startTime != 0)
			{
				Utils.log(Utils.LOG_TAG, "PerformanceTest: actionName already exists: " + actionName + ", call endAction before");
				return;
			}

			action.startTime = System.currentTimeMillis();
			action.count++;
		}
		else
		{
			this.actions.put(actionName, this.new PerformanceAction(actionName, System.currentTimeMillis(), 0));

		}
	}

	public void endAction(String actionName)
	{
		if (!this.enabled)
		{
			return;
		}

		PerformanceAction action = this.actions.get(actionName);
		if (action != null)
		{
			// Adds the time elapsed since the begin call, so a begin at 1000 and an end at 1250
			// add 250 ms. Resetting startTime to 0 lets the next beginAction start a new run.
			action.duration += System.currentTimeMillis() - action.startTime;
			action.startTime = 0;
		}
	}

	public void printResult()
	{
		if (!this.enabled)
		{
			return;
		}

		Utils.log(Utils.LOG_TAG, "PerformanceTest Results:");
		Utils.log(Utils.LOG_TAG, "-------------------------");
		for (String key : this.actions.keySet())
		{
			Utils.log(Utils.LOG_TAG, this.actions.get(key).name + ": " + this.actions.get(key).duration + "ms, count: " + this.actions.get(key).count);
		}
	}

	public void clear()
	{
		// Runs even when disabled and drops all actions with their totals.
		this.actions.clear();
	}
}
