/*
 * Makes one device named Echolot the only bonded device, so it is item 0 in the connect dialog,
 * and feeds its socket from a daemon thread until disconnected or interrupted.
 */
package de.prisavia.echolot;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stand-in for the echo sounder, a device that is not rebuilt here. On Robolectric's Bluetooth
 * shadow it is a paired device; once the app has connected, it writes a measurement line into
 * the app's socket every 20 ms: 240 values separated by ';', a low background (10) and the bottom
 * echo (200) from row bottomRow on. It stops when the app closes the connection.
 */
public class EchoSounderStandIn extends Thread {

	public static final String NAME = "Echolot";

	/** The row where the bottom echo starts; the caller may move it while it runs. */
	public volatile int bottomRow;
	/** Robolectric gives every device one shared socket: the one the app connects. */
	public final BluetoothSocket socket;

	public EchoSounderStandIn(int bottomRow) throws IOException {
		this.bottomRow = bottomRow;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		socket = device.createRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			while (!socket.isConnected())
				sleep(10);
			OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
			while (socket.isConnected()) {
				StringBuilder line = new StringBuilder();
				for (int row = 0; row < 240; ++row)
					line.append(row < bottomRow ? 10 : 200).append(row < 239 ? ";" : "\n");
				toApp.write(line.toString().getBytes());
				toApp.flush();
				sleep(20);
			}
		} catch (IOException | InterruptedException e) {
			// the app has gone
		}
	}
}
