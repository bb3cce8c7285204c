package com.a.b.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renmelor.codec.JceReader;
import com.renmelor.codec.protocol.JceException;
import com.tencent.viruskiller.model.AnalyseEnvelope;
import com.tencent.viruskiller.model.AnalyseRequest;
import com.tencent.viruskiller.model.protocol.Header;
import com.tencent.viruskiller.model.protocol.RawExtra;
import com.tencent.viruskiller.model.protocol.ScanEntry;
import com.tencent.viruskiller.model.protocol.ScanResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodecTest {

    @Test
    public void everyFieldKindSurvivesARoundTrip() {
        ScanResult sent = new ScanResult();
        sent.header = new Header("com.example.app", "示例", "1.0", 7, 2, 123456);
        sent.flags = -1;
        sent.count = 70000;
        sent.entries = new ArrayList<ScanEntry>(Arrays.asList(new ScanEntry(), new ScanEntry()));
        sent.enabled = true;
        sent.category = 300;
        char[] longLabel = new char[300];
        Arrays.fill(longLabel, 'x');
        sent.label = new String(longLabel);
        sent.summary = "";
        sent.codes = new ArrayList<Integer>(Arrays.asList(0, -5, Integer.MAX_VALUE));
        sent.extra = new RawExtra();
        sent.extra.name = "a.apk";
        sent.extra.state = -1;
        sent.extra.trusted = true;
        sent.data = new byte[256];
        for (int i = 0; i < 256; i++) {
            sent.data[i] = (byte) i;
        }
        f out = new f();
        sent.a(out);
        out.a(2.5f, 20);

        e in = new e(out.toByteArray());
        ScanResult got = new ScanResult();
        got.a(in);
        assertEquals("com.example.app", got.header.uniCode);
        assertEquals("示例", got.header.appName);
        assertEquals(7, got.header.versionCode);
        assertEquals(123456, got.header.fileSize);
        assertEquals(-1, got.flags);
        assertEquals(70000, got.count);
        assertEquals(2, got.entries.size());
        assertTrue(got.enabled);
        assertEquals(300, got.category);
        assertEquals(0, got.weight);
        assertEquals(sent.label, got.label);
        assertEquals("", got.summary);
        assertEquals(sent.codes, got.codes);
        assertEquals("a.apk", got.extra.name);
        assertEquals(-1, got.extra.state);
        assertTrue(got.extra.trusted);
        assertArrayEquals(sent.data, got.data);
        assertEquals(2.5f, in.b(0f, 20, true), 0f);

        // a map of named values, each encoded on its own, as the cloud call carries them
        AnalyseEnvelope call = new AnalyseEnvelope(6, new AnalyseRequest("server", "func"));
        call.requestData = new HashMap<String, Object>();
        call.requestData.put("names", new ArrayList<String>(Arrays.asList("a", "b")));
        call.requestData.put("feature", sent);
        out = new f();
        call.a(out);
        AnalyseEnvelope back = new AnalyseEnvelope();
        back.a(new e(out.toByteArray()));
        assertEquals(6, back.cmd);
        assertEquals("func", back.request.funcName);
        Map<?, ?> values = (Map<?, ?>) back.response;
        List<String> names = new ArrayList<String>(Arrays.asList(""));
        assertEquals(Arrays.asList("a", "b"), new e((byte[]) values.get("names")).d(names, 0, true));
        assertEquals(70000, ((ScanResult) new e((byte[]) values.get("feature")).d(new ScanResult(), 0, true)).count);
    }

    @Test
    public void absentTagsAndWrongTypes() {
        f out = new f();
        out.a(new Header(), 0);
        out.b(1, 1);
        out.b(2, 2);
        ScanResult got = new ScanResult();
        got.offset = 9;
        got.a(new e(out.toByteArray()));
        assertEquals(9, got.offset);
        assertNull(got.label);
        assertNull(got.entries);
        assertNull(got.extra);

        out = new f();
        out.a(new Header(), 0);
        out.b(2, 2);
        try {
            new ScanResult().a(new e(out.toByteArray()));
            fail("tag 1 is required");
        } catch (JceException expected) {
        }

        out = new f();
        out.d("seven", 3);
        try {
            new e(out.toByteArray()).b(0, 3, true);
            fail("a string is no int");
        } catch (JceException expected) {
        }
    }

    @Test
    public void inputEndingBeforeACountReadsAsNull() {
        assertNull(new JceReader(new byte[] {8}).readValue());
        assertNull(new JceReader(new byte[] {9}).readValue());
        assertNull(new JceReader(new byte[] {13, 0}).readValue());
    }
}
