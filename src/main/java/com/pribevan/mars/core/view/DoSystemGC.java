package com.pribevan.mars.core.view;

import android.os.AsyncTask;

/**
 * Asks the VM to collect garbage off the UI thread.
 */
public class DoSystemGC extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void... params)
	{
		// Only a request; the VM may ignore it.
		System.gc();
		return null;
	}
}
