/*
 * Named event that can carry one payload in data and an array in datum. The static equals helpers
 * test any object against a name, and the three-argument form also requires data to be the given
 * caller.
 */
package com.tortalin.ntuc.api;

public class Event {
	protected String mName;
	public Object data;
	public Object[] datum;

	public Event(String name) {
		this.mName = name;
	}
	
	public Event(Object obj, String name) {
		this.mName = name;
		this.data = obj;
	}

	public String getName() {
		return this.mName;
	}

	public static boolean equals(Object data, String event) {
		return (data instanceof Event && ((Event) data).getName().equals(event) ? true : false);
	}

	public static boolean equals(Object data, Object caller, String event) {
		// Caller is matched by reference identity, not by equals.
		return (data instanceof Event && ((Event) data).getName().equals(event) && caller == ((Event) data).data ? true : false); 
	}

	public Event withObjects(Object... obj) {
		datum = new Object[obj.length];
		for (int i = 0; i < obj.length; i++) {
			datum[i] = obj[i];
		}
		return this;
	}
		
	public Event withObject(Object obj) {
		data = obj;
		return this;
	}
}
