package com.tencent.viruskiller;

import android.content.Context;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import com.tencent.common.DeviceUtils;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.viruskiller.model.AnalyseEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Transport of the cloud check: posts an encoded AnalyseEnvelope to the endpoint set in
 * R.string.cloud_check_url and decodes the envelope that comes back. Also gives the caller's
 * identity (user info, phone type) sent with each call.
 */
public class UserInfoProvider {
	public static final int ERR_NETWORK = -1;
	public static final int ERR_HTTP = -2;
	public static final int ERR_CODEC = -3;

	private static final int CONNECT_TIMEOUT = 10000;
	/** Read timeout: a base plus a share per feature, since the server checks every feature. */
	private static final int READ_TIMEOUT = 15000;
	/**
	 * With 50 features the read timeout is 15000 + 50 * 100 = 20000 ms.
	 */
	private static final int READ_TIMEOUT_PER_FEATURE = 100;

	/**
	 * Who asks: the device id.
	 */
	public static class UserInfo extends JceStruct {
		public String imei = "";

		@Override
		public void writeTo(JceOutputStream out) {
			out.write(this.imei, 0);
		}

		@Override
		public void readFrom(JceInputStream in) {
			this.imei = in.readString(0, true);
		}
	}

	private Context mContext;

	public UserInfoProvider(Context context) {
		mContext = context;
	}

	public UserInfo getUserInfo() {
		UserInfo info = new UserInfo();
		// The imei field carries the device guid, not a hardware id.
		info.imei = DeviceUtils.getGuid(mContext);
		return info;
	}

	public Object getPhoneType() {
		return DeviceUtils.getPhoneModel();
	}

	/**
	 * Returns 0 and sets envelope.response when the server answered with an envelope, otherwise
	 * ERR_NETWORK, ERR_HTTP or ERR_CODEC.
	 */
	public int sendRequest(AnalyseEnvelope envelope, int featureCount) {
		HttpURLConnection conn = null;
		try {
			JceOutputStream out = new JceOutputStream();
			envelope.writeTo(out);
			byte[] body = out.toByteArray();
			conn = (HttpURLConnection) new URL(mContext.getString(R.string.cloud_check_url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// The read timeout grows with the feature count. The connect timeout stays fixed.
			conn.setReadTimeout(READ_TIMEOUT + featureCount * READ_TIMEOUT_PER_FEATURE);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The body length is known before sending, so it goes out as one fixed-length body.
			// This must be set before getOutputStream.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any status other than 200 gives ERR_HTTP, including other 2xx codes, and the body is
			// not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ERR_HTTP;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The reply length is not known up front, so the loop reads until end of stream.
			for (int n = is.read(buf); n != -1; n = is.read(buf)) {
				answer.write(buf, 0, n);
			}
			is.close();
			AnalyseEnvelope reply = new AnalyseEnvelope();
			reply.readFrom(new JceInputStream(answer.toByteArray()));
			// Only the named values are copied back. The reply's cmd and request are dropped.
			envelope.response = reply.response;
			return 0;
		} catch (IOException ex) {
			return ERR_NETWORK;
		} catch (RuntimeException ex) {
			return ERR_CODEC;
		} finally {
			// This runs on every path, including the early ERR_HTTP return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes the named value of a response like typeSample, or returns null when the response
	 * has no such name.
	 */
	public Object readResponseField(Object response, String name, Object typeSample) {
		// A null or non-map response gives null, like a missing name.
		if (!(response instanceof Map)) {
			return null;
		}
		// The values are the tag-0 encodings written by AnalyseEnvelope.writeTo.
		byte[] value = (byte[]) ((Map<?, ?>) response).get(name);
		if (value == null) {
			return null;
		}
		// typeSample fixes the decoded type. Tag 0 is required, so a value without it fails to
		// decode.
		return new JceInputStream(value).read(typeSample, 0, true);
	}
}
