/*
 * Keeps one long-lived socket to the server's tunnel port and sends a single request line carrying
 * the session key, the heartbeat timeout and a reopen marker. It then reads newline-terminated
 * lines, decrypted with a key made from the session key. One shared instance is used: callers open
 * it, call readLine in a loop and send heartbeats. Read or heartbeat failures lead to reopen,
 * which waits longer each time closes come within three minutes of each other, then closes and
 * opens again; the next request line reports why the tunnel last closed.
 */
package com.sina.free.sm.pro.net;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.MxmlServer;
import com.sina.free.sm.pro.support.CipherUtil;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class TunnelConnection {
	private static final byte[] HEARTBEAT = "T\r\n".getBytes();
	public static final String TAG =TunnelConnection.class.getName();

	/**
	 * Counts failed connect attempts within one open call; open gives up after retryLimit of them.
	 */
	private byte retryCount;
	private final byte retryLimit = 3;

	/**
	 * Minutes to wait on the next quick reopen, capped at maxBackoffStep.
	 */
	private byte backoffStep;
	private final byte maxBackoffStep = 10; // 10 minutes

	private static TunnelConnection instance = null;

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private CipherInputStream cipherInput;

	/**
	 * Read from preferences once, when the class loads, and sent as the request's timeout value.
	 */
	public static int timeout = PreferenceStore.getHeartbeatInterval();
	/**
	 * Used as the session id in the request line and as the source of the decryption key; a line
	 * beginning 'C:error' clears it, so the next open tries to log in again.
	 */
	public static String sessionKey;

	private static String closeCause;

	private boolean connected = false;
	/**
	 * Makes the next request line send e=choke instead of e=none; connect clears it once sent,
	 * together with closeCause.
	 */
	private boolean reopenPending = false;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private static long lastCloseTime;

	private TunnelConnection() {
	}

	public static synchronized TunnelConnection getInstance() {
		if (instance == null) {
			instance = new TunnelConnection();
		}

		return instance;
	}

	/**
	 * Example: key k, timeout 300 and no cause give "GET
	 * /tunnel?sessionid=k&timeout=300&e=none\r\n"; a cause of "read = -1" instead ends the line
	 * with "&cause=read+%3D+-1\r\n". If encoding fails, the cause is left out.
	 */
	private String buildRequest(String[] nvSessionInfo) {
		String cause = null;

		if (closeCause != null) {
			try {
				cause = "&cause=" + URLEncoder.encode(closeCause, "utf-8")
						+ "\r\n"; // UTF-8
			} catch (UnsupportedEncodingException e) {
			}
		}

		String format = "GET /tunnel?"
				+ ("sessionid" + "=" + nvSessionInfo[0] + "&")
				+ ("timeout" + "=" + nvSessionInfo[1] + "&")
				+ ("e" + "=" + nvSessionInfo[2])
				+ (cause == null ? "\r\n" : cause);
		return format;
	}

	private synchronized void connect(String sessionKey) throws IOException {
		if (!connected) {
			MxmlServer server = AppUtils.getServerConfig();
			socket = new Socket(server.host, server.tunnelPort);

			// 保活
			socket.setKeepAlive(true);
			// A read timeout of 0 means readLine blocks for as long as the server stays silent.
			socket.setSoTimeout(0);

			Logger.debug(TAG, "Tunnel NodeServer host :" + server.host
					+ "port:" + server.tunnelPort);
			inputStream = socket.getInputStream();

			// If the cipher cannot be built, the error is only printed and cipherInput is not
			// replaced.
			try {
				cipherInput = new CipherInputStream(inputStream,
						createCipher(sessionKey));
			} catch (Exception e) {
				e.printStackTrace();
			}

			outputStream = socket.getOutputStream();

			String tunnelRequest = buildRequest(new String[] { sessionKey,
					timeout + "", reopenPending ? "choke" : "none" });
			reopenPending = false;
			closeCause = null;

			byte[] bytes = tunnelRequest.getBytes();
			outputStream.write(bytes);
			outputStream.flush();
			TrafficStats.addUploadedBytes(bytes.length);

			// connected becomes true only after the request is written, so a write failure leaves
			// open free to retry.
			connected = true;
			Logger.debug(TAG, "Tunnel connect Success!");
		}
	}

	private void checkError(String cmd) {
		if (cmd.startsWith("C:error")) {
			sessionKey = null;
		}
	}

	private Cipher createCipher(String sessionKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		SecretKey keySpec = CipherUtil.createKey(sessionKey);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher;
	}

	/**
	 * Reads one decrypted byte at a time until '\n' and returns the line trimmed, which also drops
	 * a '\r', decoded with the platform charset. End of stream, a read error, a missing cipher
	 * stream or a close that clears connected all end in an EOFException. Before throwing, it
	 * marks the next request as a reopen and runs checkError on any partial line still buffered.
	 */
	public String readLine(int timeout) throws EOFException {

		int read;

		while (connected) {
			if (cipherInput != null) {
				try {
					read = cipherInput.read();
					TrafficStats.addDownloadedBytes(1);
					if (-1 != read) {
						if (read == '\n') {
							byte[] data = buffer.toByteArray();
							String text = new String(data).trim();
							buffer.reset();

							checkError(text);

							return text;
						}
						buffer.write((byte) read);
					} else {
						break;
					}
				} catch (Exception e) {
					Logger.error(TAG, "ReadTunnelMessageException", e);
					Logger.warn(TAG,
							"Tunnel Reading Message Exception occurred Prepared Reopen");
					break;
				}

			} else {
				Logger.warn(TAG,
						">>>>>>>>>>>>>>Input NULL<<<<<<<<<<<<<<<<");
				break;
			}
		}

		reopenPending = true;
		closeCause = "read = -1";

		String tempBuffer = new String(buffer.toByteArray());
		Logger.debug(TAG, "un-handled buffer:" + tempBuffer+this);
		checkError(tempBuffer);

		buffer.reset();

		Logger.debug(TAG, "Begin throw EOFException");
		throw new EOFException("read = -1");
	}

	/**
	 * Example: with no close in the last three minutes the step resets and nothing waits; each
	 * later reopen within three minutes of the previous one waits 1, 2, 3 and so on up to 10
	 * minutes. lastCloseTime is taken after the wait, and an interrupt simply ends the wait early.
	 */
	public synchronized void reopen(String closeCause) throws IOException {
		long currentTimeMillis = System.currentTimeMillis();
		// 如果从上次关闭到现在小于180秒
		if ((currentTimeMillis - lastCloseTime) < 1000 * 60 * 3) {
			// 根据关闭次数将关闭时间设置在1、2、...、maxBackoffStep(10)分钟内
			try {
				if (backoffStep < maxBackoffStep) {
					backoffStep++;
				}
				// wait, unlike sleep, lets close and open run meanwhile
				wait(backoffStep * 60000);
			} catch (InterruptedException e) {
			}
		} else {// 将计数设置为0
			backoffStep = 0;
		}
		lastCloseTime = System.currentTimeMillis();

		this.reopenPending = true;
		TunnelConnection.closeCause = closeCause;
		close();
		open();
	}

	public synchronized void open() throws IOException {

		Logger.debug(TAG, "tunnel open " +
				this+ " ThreadName:"+">>>>>>>>>>>>>>>>>>"+Thread.currentThread().getName()+"<<<<<<<<<<<<<<<<<<<<<<<<");
		if (connected)
			return;

		retryCount = 0;
		boolean networkAvailable = false;

		// sessionKey在登录成功后会保存此变量，如为空则自动登录
		if (sessionKey == null) {
			try {
				// 自动登录
				boolean isAutoLoginSucess = SessionManager.autoLogin();
				// After a successful login, open starts over; a failed login is only logged, and
				// open returns without throwing and leaves the tunnel closed.
				if (isAutoLoginSucess)
					open();
			} catch (Exception e) {
				Logger.info(TAG, "login failed");
			}
			return;
		}

			// Each attempt sleeps 5 seconds and checks the network, and a failed connect closes
			// and then sleeps 10, 20 or 30 seconds; three failures take about 15 + 60 = 75
			// seconds. An interrupt during the 5-second sleep repeats the attempt without counting
			// it.
			while (true && retryCount < retryLimit) {
				try {
					Logger.debug(TAG, "Check Network State"+Thread.currentThread().getName());
					Thread.sleep(5000);
					networkAvailable = AppUtils.isNetworkConnected();
					if (networkAvailable) {
						Logger.debug(TAG, "Current network is connected.");
						Logger.debug(TAG,"Begin No."+retryCount+ " connectAndInit");
						connect(sessionKey);
						retryCount = 0;
						break;
					} else {
						Logger.warn(TAG,
								"Network is not connected");
						break;
					}
				} catch (IOException e) {
					close();

					try {
						int sleepTime = ++retryCount * 10000;// 休眠时间：10、20、30秒
						Thread.sleep(sleepTime);
					} catch (InterruptedException ie) {
						Logger.debug(TAG,"Interrupted"+Thread.currentThread().getName());
					}
				} catch (InterruptedException ex) {
					Logger.debug(TAG,"Interrupted"+Thread.currentThread().getName());
				}
			}

			// A nonzero count, including when the network dropped after a failed attempt, gives
			// the retry error; a zero count with no network gives the network error.
			if (!(retryCount == 0)) {
				throw new IOException(
						"During connectAndInit after retried "
								+ retryLimit + " times still have exception occur.");
			} else if (!networkAvailable) {
				throw new IOException(
						"Can't connect to the network." + "Tunnle open Failed ");
			}
		Logger.debug(TAG, "After connectAndInit.");
	}

	/**
	 * Not synchronized; a write failure or a closed tunnel calls reopen, which may block for the
	 * backoff wait.
	 */
	public void sendHeartbeat() throws IOException {
		if (connected) {
			try {
				outputStream.write(HEARTBEAT);
				TrafficStats.addUploadedBytes(HEARTBEAT.length);
			} catch (Exception e) {
				reopenPending = true;
				reopen("During send heartbeat msg error occur: "
						+ e.getLocalizedMessage());
			}
		} else {
			reopen("During send heartbeat current tunnel not connected begin reopen.");
		}
	}

	/**
	 * Clearing connected first makes a readLine loop stop at its next check; closing the socket
	 * also closes its input stream, and the fields stay set until connect replaces them.
	 */
	public synchronized void close() {

		Logger.warn(TAG, "Tunnel begin close at "+new Date());

		connected = false;

		if (cipherInput != null) {
			try {
				cipherInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}

	}

	public boolean isConnected() {
		return connected;
	}
}
