// Stand-in for Cloud Firestore: documents kept in memory by collection and id.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore
{
	private static final FirebaseFirestore instance = new FirebaseFirestore();
	private final Map<String, CollectionReference> collections = new HashMap<>();

	public static FirebaseFirestore getInstance()
	{
		return instance;
	}

	public synchronized CollectionReference collection(String name)
	{
		// Any name is accepted here, unlike Firestore, which throws on a null or invalid
		// collection path.
		if(!collections.containsKey(name)) collections.put(name, new CollectionReference());
		return collections.get(name);
	}
}
