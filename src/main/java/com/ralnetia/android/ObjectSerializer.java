package com.ralnetia.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns a Serializable object, such as an ArrayList of Purchases, into a string that can be kept
 * in the preferences, and back again.
 */
public class ObjectSerializer {
	
	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		// Base64 keeps the bytes as plain characters that the preferences file can hold
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
	
	public static Object deserialize(String str) throws IOException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} catch (IllegalArgumentException e) {
			// not Base64 text
			throw new IOException(e);
		}
	}
}
