/*
 * Encodes and decodes the call name pair of an AnalyseEnvelope. servantName goes at tag 0 and
 * funcName at tag 1, written and read in that same order.
 */
package com.tencent.viruskiller.model;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * Names the remote call: the servant (server) and the function to run on it.
 */
public final class AnalyseRequest extends JceStruct {
	public String servantName;
	public String funcName;

	/**
	 * The no-argument form sets empty names, which gives AnalyseEnvelope.defaultRequest non-null
	 * strings.
	 */
	public AnalyseRequest() {
		this.servantName = "";
		this.funcName = "";
	}

	public AnalyseRequest(String servantName, String funcName) {
		this.servantName = servantName;
		this.funcName = funcName;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.servantName, 0);
		out.write(this.funcName, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.servantName = in.readString(0, true);
		this.funcName = in.readString(1, true);
	}
}
