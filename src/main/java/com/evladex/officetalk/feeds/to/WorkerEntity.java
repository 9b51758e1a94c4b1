/*
 * Bundles an integer code, four integer arguments and two untyped objects behind getters and
 * setters, with no logic of its own.
 */
package com.evladex.officetalk.feeds.to;

public class WorkerEntity {
	/**
	 * Package-private, so classes in this package can read or write the fields directly, bypassing
	 * the setters; unset ints read 0.
	 */
	int mWhat;
	int mArg1;
	int mArg2;
	int mArg3;
	int mArg4;

	/**
	 * Stored as Object, so readers must cast back to the type the writer stored; a wrong cast
	 * throws ClassCastException.
	 */
	Object mObj1;
	Object mObj2;


	public int getWhat() {
		return mWhat;
	}
	public void setWhat(int msg1) {
		this.mWhat = msg1;
	}
	public int getArg1() {
		return mArg1;
	}
	public void setArg1(int msg2) {
		this.mArg1 = msg2;
	}
	public int getArg2() {
		return mArg2;
	}
	public void setArg2(int msg3) {
		this.mArg2 = msg3;
	}
	public int getArg3() {
		return mArg3;
	}
	public void setArg3(int msg4) {
		this.mArg3 = msg4;
	}
	public int getArg4() {
		return mArg4;
	}
	public void setArg4(int msg5) {
		this.mArg4 = msg5;
	}
	public Object getObj1() {
		return mObj1;
	}
	public void setObj1(Object obj1) {
		this.mObj1 = obj1;
	}
	public Object getObj2() {
		return mObj2;
	}
	public void setObj2(Object obj2) {
		this.mObj2 = obj2;
	}


}
