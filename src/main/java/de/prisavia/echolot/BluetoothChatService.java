/*
 * Opens an RFCOMM client socket to the chosen device, reads its text lines on a background thread,
 * and posts each line to the handler as MESSAGE_READ. When no connection comes about, it posts
 * MESSAGE_FAILED instead. connect, stop and the two private helpers all lock on the instance. Each
 * reader thread compares its own socket with mSocket, so a thread whose socket was replaced by a
 * later connect or by stop neither changes the state nor closes the newer socket.
 */
package de.prisavia.echolot;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Verbindet sich als Client über das Serial Port Profile mit dem Echolot und gibt jede Zeile, die
 * es sendet, an den Handler der MainActivity. Zustände: 0 keiner, 1 listen, 2 verbindet,
 * 3 verbunden; eine fehlgeschlagene oder verlorene Verbindung führt zurück auf 0.
 */
public class BluetoothChatService {

	private static final String TAG = "BluetoothChatService";
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	static final int STATE_NONE = 0;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	static final int MESSAGE_READ = 1;		// obj: eine Zeile des Echolots
	static final int MESSAGE_FAILED = 2;	// keine Verbindung zustande gekommen

	private final Handler mHandler;
	/**
	 * volatile because getState reads it without the lock while the reader thread changes it
	 * through zustand and beenden.
	 */
	private volatile int mState = STATE_NONE;
	private BluetoothSocket mSocket;

	public BluetoothChatService(Handler handler) {
		mHandler = handler;
	}

	public int getState() {
		return mState;
	}

	// Verbindet im Hintergrund und liest dann Zeile für Zeile, bis die Verbindung endet
	public synchronized void connect(BluetoothDevice device) {
		// Closing an earlier socket makes that thread's blocked connect or read fail, so at most
		// one connection is live.
		stop();
		final BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			Log.e(TAG, "kein Socket", e);
			mHandler.obtainMessage(MESSAGE_FAILED).sendToTarget();
			return;
		}
		mSocket = socket;
		mState = STATE_CONNECTING;
		new Thread(TAG) {
			@Override
			public void run() {
				boolean verbunden = false;
				try {
					socket.connect();
					verbunden = true;
					zustand(socket, STATE_CONNECTED);
					BufferedReader leser = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (String zeile = leser.readLine(); zeile != null; zeile = leser.readLine())
						mHandler.obtainMessage(MESSAGE_READ, zeile).sendToTarget();
				} catch (IOException e) {
					// A lost connection sends nothing to the handler; only a connect that never
					// succeeded raises MESSAGE_FAILED.
					Log.e(TAG, verbunden ? "Verbindung verloren" : "Verbindung fehlgeschlagen", e);
					if (!verbunden) mHandler.obtainMessage(MESSAGE_FAILED).sendToTarget();
				}
				// Reached on end of stream and after an error alike; it resets the state only if
				// this socket is still the current one.
				beenden(socket);
			}
		}.start();
	}

	// Eine schon ersetzte Verbindung ändert den Zustand nicht mehr
	private synchronized void zustand(BluetoothSocket socket, int state) {
		if (socket == mSocket) mState = state;
	}

	private synchronized void beenden(BluetoothSocket socket) {
		if (socket == mSocket) stop();
	}

	public synchronized void stop() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			mSocket = null;
		}
		mState = STATE_NONE;
	}
}
