package com.tencent.viruskiller.model;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * Names the remote call: the servant (server) and the function to run on it.
 */
public final class AnalyseRequest extends g {
	public String servantName;
	public String funcName;

	public AnalyseRequest() {
		this.servantName = "";
		this.funcName = "";
	}

	public AnalyseRequest(String servantName, String funcName) {
		this.servantName = servantName;
		this.funcName = funcName;
	}

	@Override
	public void a(f out) {
		out.d(this.servantName, 0);
		out.d(this.funcName, 1);
	}

	@Override
	public void a(e in) {
		this.servantName = in.j(0, true);
		this.funcName = in.j(1, true);
	}
}
