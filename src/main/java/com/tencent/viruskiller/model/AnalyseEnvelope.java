package com.tencent.viruskiller.model;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * One remote call as it travels: command code, the call, and named parameters. Each parameter
 * value is encoded on its own (at tag 0), so the receiver decodes only the names it wants, with
 * its own type sample. requestData holds what this side sends; after readFrom, response holds the
 * named values the other side sent (name to encoded bytes).
 */
public final class AnalyseEnvelope extends JceStruct {
	/**
	 * These are type samples for readFrom only. The map's single entry fixes the decoded key and
	 * value types as String to byte[].
	 */
	static AnalyseRequest defaultRequest = new AnalyseRequest();
	static HashMap<String, byte[]> defaultData;
	public int cmd;
	public AnalyseRequest request;
	public Map<String, Object> requestData;
	public Object response;

	static {
		defaultData = new HashMap<String, byte[]>();
		defaultData.put("", new byte[0]);
	}

	public AnalyseEnvelope() {
		this.cmd = 0;
		this.request = null;
		this.requestData = null;
		this.response = null;
	}

	public AnalyseEnvelope(int cmd, AnalyseRequest request) {
		this();
		this.cmd = cmd;
		this.request = request;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.cmd, 0);
		out.write(this.request, 1);
		// With no requestData, tag 2 is left out, which the optional read below accepts.
		if (this.requestData != null) {
			HashMap<String, byte[]> data = new HashMap<String, byte[]>();
			for (Map.Entry<String, Object> entry : this.requestData.entrySet()) {
				JceOutputStream value = new JceOutputStream();
				// Each value is encoded alone at tag 0, which readResponseField expects.
				value.write(entry.getValue(), 0);
				data.put(entry.getKey(), value.toByteArray());
			}
			out.write(data, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.cmd = in.read(this.cmd, 0, true);
		// The request is required, so a reply without tag 1 fails to decode.
		this.request = (AnalyseRequest) in.read(AnalyseEnvelope.defaultRequest, 1, true);
		// This is optional. When present, it is a map from name to encoded bytes.
		this.response = in.read(AnalyseEnvelope.defaultData, 2, false);
	}
}
