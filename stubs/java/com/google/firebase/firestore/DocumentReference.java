// Stand-in for Cloud Firestore's DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference
{
	private final CollectionReference collection;
	private final String id;

	DocumentReference(CollectionReference collection, String id)
	{
		this.collection = collection;
		this.id = id;
	}

	public Task<Void> set(Map<String, Object> data)
	{
		synchronized(collection)
		{
			// This is a shallow copy, so nested maps and lists stay shared with the caller, unlike
			// Firestore, which stores its own serialized copy.
			collection.documents.put(id, new HashMap<>(data));
		}
		return new Task<>(null, null);
	}

	public Task<DocumentSnapshot> get()
	{
		synchronized(collection)
		{
			Map<String, Object> data = collection.documents.get(id);
			return new Task<>(new DocumentSnapshot(data == null ? null : new HashMap<>(data)), null);
		}
	}
}
