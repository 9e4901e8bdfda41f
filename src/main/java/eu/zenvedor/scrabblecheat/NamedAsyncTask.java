/*
 * Background task that carries a fixed name, set at construction and read through getName.
 */
package eu.zenvedor.scrabblecheat;

import android.os.AsyncTask;

public abstract class NamedAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
	private final String name;

	public NamedAsyncTask(String name) {
		super();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
}
