// Stand-in for the Facebook SDK 3.x GraphUser: the profile fields the app reads.
package com.facebook.model;

public interface GraphUser {
	String getFirstName();

	String getLastName();

	Object getProperty(String name);
}
