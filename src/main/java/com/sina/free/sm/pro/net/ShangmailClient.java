/*
 * Sends encrypted binary request packets to a mail server by HTTP POST and turns the decrypted
 * reply into a BaseResponse. Every request first makes sure a shared static session id exists,
 * getting one with an empty POST. That id is then sent as the JSESSIONID cookie, passed to the
 * packet builder and used as the key that decrypts the reply. Each HTTP call is tried through the
 * mobile APN proxy first and then directly, and any failure shuts down the single cached
 * HttpClient so the next attempt builds a fresh one. A reply that carries an x-session header
 * replaces the session id, and the request is sent again.
 */
package com.sina.free.sm.pro.net;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.model.Apn;
import com.sina.free.sm.pro.model.CenterServer;
import com.sina.free.sm.pro.model.MxmlServer;
import com.sina.free.sm.pro.model.ServerInfo;
import com.sina.free.sm.pro.parser.MailParser;
import com.sina.free.sm.pro.parser.xml.ParserResult;
import com.sina.free.sm.pro.parser.xml.XmlReader;
import com.sina.free.sm.pro.support.CipherUtil;
import com.sina.free.sm.pro.support.Decompressor;
import com.sina.free.sm.pro.support.TrafficStats;
import com.sina.free.sm.pro.update.request.XmlRequest;
import com.sina.free.sm.pro.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ShangmailClient {
	private static String TAG = ShangmailClient.class.getSimpleName();
	
	/**
	 * Shared by all requests: null means the next request fetches a new id first, and readMessage
	 * decrypts with whatever value this holds when it is called.
	 */
	private static String sessionId;
	/**
	 * Single client reused by all calls; whether it goes through the APN proxy is fixed when it is
	 * built, and it is rebuilt only after closeConnections sets this back to null.
	 */
	private static HttpClient httpClient;

	public static int count = 0;

	/**
	 * Holds the class lock for the whole exchange, so two requests cannot run at once and
	 * setSessionId cannot swap the id mid-request; the recursive resend below re-enters the same
	 * lock, which Java allows.
	 */
	public static synchronized BaseResponse sendRequest(XmlRequest request) {
		try {
			String url = null;

			try {
				MxmlServer server = AppUtils.getServerConfig();
				url = "http://" + server.host + ":" + server.port + "/mxml";

				BaseResponse response = new BaseResponse();

				obtainSessionId(server);

				HttpPost httpPost = new HttpPost(url);
				byte[] packet = request.buildPacket(sessionId);
				HttpEntity entity = new ByteArrayEntity(packet);

				httpPost.setEntity(entity);
				// setHeader replaces any earlier Cookie header, and Cookie2 is removed so only
				// this session cookie goes out.
				httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
				httpPost.removeHeaders("Cookie2");

				HttpResponse httpResponse = executeWithFallback(httpPost);

				// An x-session header means the server assigned a new session: the old id is
				// dropped, the new one is read from the headers, the body is drained to free the
				// connection, and the request is rebuilt and sent again; the new id is already
				// held, so the resend skips the session POST.
				if (hasSessionHeader(httpResponse)) {
					sessionId = null;

					extractSessionCookie(httpResponse);
					consume(httpResponse);
					response = sendRequest(request);
				} else {

					// The body of a non-200 reply is drained before throwing so its pooled
					// connection is released.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						consume(httpResponse);
						throw new NetworkException(
								9999,
								AppUtils.getString(R.string.error_unexpected_info));
					}

					entity = httpResponse.getEntity();
					TrafficStats.addDownloadedBytes(entity.getContentLength());

					response = readMessage(entity.getContent());
				}
				return response;
			} catch (SocketException e) {
				throw new NetworkException(504,
						AppUtils.getString(R.string.time_out));
			} catch (SocketTimeoutException e) {
				throw new NetworkException(504,
						AppUtils.getString(R.string.time_out));
			} catch (EOFException e) {
				throw new NetworkException(9999,
						AppUtils.getString(R.string.error_unexpected_info));
			} catch (IOException e) {
				throw new NetworkException(9999,
						AppUtils.getString(R.string.error_unexpected_info));
			} catch (Exception e) {
				throw new NetworkException(9999,
						AppUtils.getString(R.string.error_unexpected_info));
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Posts to server.path on the default central host and port, while the session id is fetched
	 * from the given server's own host and port; this overload does not react to an x-session
	 * header.
	 */
	public static synchronized BaseResponse sendRequest(XmlRequest request, CenterServer server) {
		try {
			try{
	            BaseResponse response = new BaseResponse();
	            
	            String url ="http://" + CenterServer.defaultHost + ":"+CenterServer.defaultPort+ server.path; 
	            
	            obtainSessionId(server);
	            HttpPost httpPost = new HttpPost(url);
	            
	            byte[] packet = request.buildPacket(sessionId);
	            HttpEntity entity = new ByteArrayEntity(packet);
	            httpPost.setEntity(entity);
	            httpPost.addHeader("Cookie", "JSESSIONID=" + sessionId);
	            
	            HttpResponse httpResponse = executeWithFallback(httpPost);
	            
	            if(httpResponse.getStatusLine().getStatusCode() != 200) {
	                consume(httpResponse);
	                throw new NetworkException(9999, AppUtils.getString(R.string.error_unexpected_info));
	            }
	            
	            entity = httpResponse.getEntity();
	            TrafficStats.addDownloadedBytes(entity.getContentLength());
	            
	            response = readMessage(entity.getContent());
	            return response;
	        }
	        catch(SocketException e){
	            throw new NetworkException(504, AppUtils.getString(R.string.time_out));
	        }
	        catch(IOException e){
	            // Here any IOException, not only a socket error, is reported as a 504 timeout, and
	            // anything else becomes a NetworkException built with no arguments.
	            throw new NetworkException(504, AppUtils.getString(R.string.time_out));
	        }
	        catch (Exception e) {
	           throw new NetworkException();
	        }
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * The decrypted stream must start with the bytes 'S' and 'M' and then a 4-byte total length;
	 * the || check stops after the first byte when that byte is wrong.
	 */
	public static BaseResponse readMessage(InputStream is) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		BaseResponse response = new BaseResponse();
		DataInputStream in = new DataInputStream(CipherUtil.decryptStream(is, sessionId));

		if (in.readByte() != 'S' || in.readByte() != 'M')
			throw new IOException("Not Shangmail Data!");

		in.readInt(); // total data length, not used

		ArrayList records = readRecords(response, in);

		in.close();
		response.attachments = records;
		return response;
	}

	/**
	 * Tries through the APN proxy first and, on any failure, tries once more directly; a failure
	 * of the direct attempt propagates unchecked.
	 */
	public static String obtainSessionId(ServerInfo server) {
		try{
			return obtainSessionId(server, true);
		}
		catch(Exception e){
			if (false) {
				throw sneakyThrow(e);
			}
			return obtainSessionId(server, false);
		}
	}

	/**
	 * Does nothing if an id is already held; otherwise it sends an empty POST to /mxml and takes
	 * the id from the reply's Set-Cookie or x-session header, leaving null if neither is present.
	 */
	public static String obtainSessionId(ServerInfo server, boolean withProxy) {
		try{
			if (sessionId == null) {
				String url = "http://" + server.host + ":" + server.port + "/mxml";
	
				HttpPost httpPost = new HttpPost(url);
				HttpClient client = getClient(withProxy);
	
				HttpResponse httpResponse = client.execute(httpPost);
	
				extractSessionCookie(httpResponse);
				consume(httpResponse);
			}
	
			return sessionId;
		}
		catch(Exception e){
			// Shutting the client down here is what makes the direct retry work: getClient then
			// builds a new client instead of reusing the proxied one.
			closeConnections();
			throw sneakyThrow(e);
		}
	}

	/**
	 * Each record header is a type short, a compression short, an ignored short and a 4-byte
	 * length, followed by that many bytes. A type-1 record is parsed as UTF-8 XML into
	 * response.root, so a later type-1 record replaces an earlier one; every other type is kept
	 * raw in the list, in stream order.
	 */
	private static ArrayList readRecords(BaseResponse response,
			DataInputStream dIn) throws IOException {
		int recordCount = dIn.readInt();
		// The value read is offset by 14 before it is stored: a 6 in the stream becomes
		// resultCount 20.
		int resultCount = dIn.readInt() + 14;
		
		response.resultCount = resultCount;

		ArrayList records = new ArrayList();

		for (int i = 0; i < recordCount; i++) {
			short recordType = dIn.readShort();
			short compressed = dIn.readShort();
			dIn.readShort();
			int recordLength = dIn.readInt();

			byte[] data = readRecordData(dIn, recordLength);

			// Only flag value 1 triggers decompression; any other value keeps the bytes as read.
			if (compressed == 1)
				data = Decompressor.decompress(data);

			if (recordType == 1) {
				ParserResult reader = new XmlReader();
				reader.setInput(new InputStreamReader(new ByteArrayInputStream(data),
						"utf-8"));
				MailParser mailParser = new MailParser();
				mailParser.parse(reader);

				response.root = mailParser.getResult();
			} else {
				records.add(data);
			}
		}

		return records;
	}

	// Reads a record of the given length, growing the buffer only as data arrives.
	private static byte[] readRecordData(DataInputStream dIn, int length)
			throws IOException {
		// A length of zero skips the loop and returns an empty array.
		if (length < 0)
			throw new IOException("Invalid record length: " + length);

		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			// Example: a length of 20000 reads at most 8192, 8192 and then 3616 bytes, possibly in
			// smaller pieces; end of stream before all 20000 bytes arrive throws EOFException.
			int n = dIn.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Executes the request through the proxy and falls back to a direct
	 * connection if that fails.
	 */
	private synchronized static HttpResponse executeWithFallback(HttpUriRequest request) {
		try{
			return execute(request, true);
		}
		catch(Exception e){
			if (false) {
				request.abort();
				throw sneakyThrow(e);
			}
			// execute already shut the client down, so this call builds a fresh direct client and
			// resends the same request object; that direct client stays cached until
			// closeConnections runs again.
			return execute(request, false);
		}
	}

	private synchronized static HttpResponse execute(HttpUriRequest request,
			boolean withProxy) {

		HttpClient client = getClient(withProxy);

		try {

			HttpResponse httpResponse = client.execute(request);
			// The cast requires an HttpPost; uploaded bytes are counted only after execute
			// returns, so failed attempts add nothing.
			HttpEntity entity = ((HttpPost) request).getEntity();
			TrafficStats.addUploadedBytes(entity.getContentLength());
			return httpResponse;
		} catch (Exception e) {

			closeConnections();
			throw sneakyThrow(e);
		}
	}

	/**
	 * The flag matters only when no client is cached; an existing client is returned as it was
	 * built, proxied or not.
	 */
	private synchronized static HttpClient getClient(boolean withProxy) {
		if (httpClient == null) {
			httpClient = createClient(withProxy);
		}

		return httpClient;
	}

	public synchronized static void closeConnections() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public synchronized static void setSessionId(String sessionId) {
		ShangmailClient.sessionId = sessionId;
	}

	/**
	 * Takes the first Set-Cookie header, strips a leading JSESSIONID= and cuts at the first ';',
	 * so 'JSESSIONID=ab12; Path=/' becomes 'ab12'; a value starting with ';' is kept whole because
	 * idx must be above 0.
	 */
	private static void extractSessionCookie(HttpResponse httpResponse) {
		Header[] headers = httpResponse.getAllHeaders();
		for (Header header : headers) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				sessionId = header.getValue().replaceFirst("JSESSIONID=(.*)",
						"$1");
				int idx = sessionId.indexOf(';');
				if (idx > 0) {
					sessionId = sessionId.substring(0, idx);
				}
				break;
			}
		}

		// An x-session header, parsed the same way, overrides the Set-Cookie value; with neither
		// header the id is left as it was.
		headers = httpResponse.getAllHeaders();
		for (Header header : headers) {
			if ("x-session".equalsIgnoreCase(header.getName())) {
				sessionId = header.getValue().replaceFirst("JSESSIONID=(.*)",
						"$1");

				int idx = sessionId.indexOf(';');
				if (idx > 0) {
					sessionId = sessionId.substring(0, idx);
				}
				break;
			}
		}
	}

	/**
	 * The pool allows 10 connections in all and 8 per route and waits up to 45 seconds for a free
	 * one; sockets time out after 60 seconds when connecting or reading.
	 */
	private synchronized static HttpClient createClient(boolean withProxy) {

		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 10);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(8));
		ConnManagerParams.setTimeout(params, 45000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);

		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		// This store ignores incoming cookies, so the session cookie is set by hand on each
		// request instead.
		client.setCookieStore(new SessionCookieStore());

		if (withProxy) {

			Apn apn = null;
			HttpHost proxy = null;
			// A proxy is used only on a connected non-Wi-Fi network whose current APN names a
			// non-blank proxy host; APN credentials are then added for any host and port when the
			// APN user is non-blank.
			if(AppUtils.isNetworkConnected() && !AppUtils.isWifiConnected()) {
				apn = AppUtils.getCurrentApn();
				if (apn != null && apn.proxy != null && apn.proxy.trim().length() > 0)
					proxy = new HttpHost(apn.proxy, apn.port);
			}

			if (proxy != null) {
				if (apn != null && apn.user != null
						&& apn.user.trim().length() > 0) {
					client.getCredentialsProvider().setCredentials(
							new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
							new UsernamePasswordCredentials(apn.user,
									apn.password));
				}

				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}
		}

		return client;
	}

	// Releases the pooled connection of a response whose body is not read.
	private static void consume(HttpResponse res) throws IOException {
		if (res.getEntity() != null)
			res.getEntity().consumeContent();
	}

	private static boolean hasSessionHeader(HttpResponse res) {
		Header[] headers = res.getHeaders("x-session");

		return headers != null && headers.length > 0;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the cast is unchecked and the
		// original throwable leaves unchanged; the return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}
}
