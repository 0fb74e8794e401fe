// Stand-in for Google Play services' GoogleApiClient, which no registry here serves: no sign-in
// service is reached; connect() answers on the main thread with onConnected, and the player counts
// as signed in until disconnect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		/**
		 * This stub drops the listener and never reports a failure, unlike the real client, which
		 * calls it when a connection fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}

	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private final Runnable answer = new Runnable() {
		public void run() {
			connecting = false;
			connected = true;
			callbacks.onConnected(null);
		}
	};

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Here connect always succeeds by posting onConnected to the main looper without reaching any
	 * service.
	 */
	public void connect() {
		if (!connected && !connecting) {
			connecting = true;
			handler.post(answer);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		handler.removeCallbacks(answer);
		connecting = false;
		connected = false;
	}
}
