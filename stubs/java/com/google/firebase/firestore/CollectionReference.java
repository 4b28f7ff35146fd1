// Stand-in for Cloud Firestore's CollectionReference: the documents of one collection, by id.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class CollectionReference
{
	final Map<String, Map<String, Object>> documents = new HashMap<>();

	public DocumentReference document(String id)
	{
		return new DocumentReference(this, id);
	}
}
