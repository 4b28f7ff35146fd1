// Stand-in for Google Play services' Task: a task that has already finished, with a result or an error,
// whose listeners run on the main looper as the real ones do.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
	private final T result;
	private final Exception error;

	public Task(T result, Exception error)
	{
		this.result = result;
		this.error = error;
	}

	public boolean isSuccessful()
	{
		return error == null;
	}

	/**
	 * Gives the result even after a failure, where Play services' Task throws
	 * RuntimeExecutionException.
	 */
	public T getResult()
	{
		return result;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
	{
		if(error == null) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener)
	{
		if(error != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
		return this;
	}
}
