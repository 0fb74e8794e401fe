// Stand-in for Google+ sign-in, which no registry here serves: only the names handed to the client.
package com.google.android.gms.plus;

public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
