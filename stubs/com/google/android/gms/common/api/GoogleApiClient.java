// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds, and
// onConnected is delivered on the main thread, as with the real client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
	private boolean connecting;
	private volatile boolean connected;

	/** Runs on the main thread: marks the client connected, then tells every callback. */
	private final Runnable finishConnect = new Runnable() {
		public void run() {
			synchronized (GoogleApiClient.this) {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
			}
			for (ConnectionCallbacks cb : callbacks)
				cb.onConnected(null);
		}
	};

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks.addAll(callbacks);
	}

	/** The context the Builder was given (the Drive stand-in keeps its files under it). */
	public Context getContext() {
		return context;
	}

	/** Safe from any thread; a second call while connecting or connected does nothing. */
	public synchronized void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		mainHandler.post(finishConnect);
	}

	public synchronized void disconnect() {
		mainHandler.removeCallbacks(finishConnect);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.add(callback);
	}

	/** The stand-in never fails to connect, so failure listeners are never called. */
	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
		private boolean autoManage;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** The built client connects at once and stays connected for the activity's life. */
		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			autoManage = true;
			return this;
		}

		public GoogleApiClient build() {
			GoogleApiClient client = new GoogleApiClient(context, callbacks);
			if (autoManage)
				client.connect();
			return client;
		}
	}
}
