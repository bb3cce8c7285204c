/*
 * Round-trip tests for the tagged binary codec. A ScanResult holding every kind of field is
 * written with JceOutputStream and read back with JceInputStream. The same struct is then nested
 * in an AnalyseEnvelope whose map values are each encoded on their own. A second test covers
 * absent optional tags, a missing required tag and a tag that holds the wrong type. A third feeds
 * JceReader short inputs that end too early.
 */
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
        // A non-ASCII appName checks that multi-byte text survives the round trip.
        sent.header = new Header("com.example.app", "示例", "1.0", 7, 2, 123456);
        // -1 and 70000 check a negative value and a value beyond the short range, so the int's
        // full width must come back intact.
        sent.flags = -1;
        sent.count = 70000;
        sent.entries = new ArrayList<ScanEntry>(Arrays.asList(new ScanEntry(), new ScanEntry()));
        sent.enabled = true;
        sent.category = 300;
        // A 300-character label and the empty summary cover a long string and a zero-length one.
        char[] longLabel = new char[300];
        Arrays.fill(longLabel, 'x');
        sent.label = new String(longLabel);
        sent.summary = "";
        sent.codes = new ArrayList<Integer>(Arrays.asList(0, -5, Integer.MAX_VALUE));
        sent.extra = new RawExtra();
        sent.extra.name = "a.apk";
        sent.extra.state = -1;
        sent.extra.trusted = true;
        // All 256 byte values, negatives included after the (byte) cast, must come back in order.
        sent.data = new byte[256];
        for (int i = 0; i < 256; i++) {
            sent.data[i] = (byte) i;
        }
        JceOutputStream out = new JceOutputStream();
        sent.writeTo(out);
        // Tag 20 is written after the struct and must still be readable from the same stream once
        // readFrom returns, so the struct read must not consume it.
        out.write(2.5f, 20);

        JceInputStream in = new JceInputStream(out.toByteArray());
        ScanResult got = new ScanResult();
        got.readFrom(in);
        assertEquals("com.example.app", got.header.uniCode);
        assertEquals("示例", got.header.appName);
        assertEquals(7, got.header.versionCode);
        assertEquals(123456, got.header.fileSize);
        assertEquals(-1, got.flags);
        assertEquals(70000, got.count);
        assertEquals(2, got.entries.size());
        assertTrue(got.enabled);
        assertEquals(300, got.category);
        // weight was never set on sent, so the default 0 is what comes back.
        assertEquals(0, got.weight);
        assertEquals(sent.label, got.label);
        assertEquals("", got.summary);
        assertEquals(sent.codes, got.codes);
        assertEquals("a.apk", got.extra.name);
        assertEquals(-1, got.extra.state);
        assertTrue(got.extra.trusted);
        assertArrayEquals(sent.data, got.data);
        assertEquals(2.5f, in.read(0f, 20, true), 0f);

        // a map of named values, each encoded on its own, as the cloud call carries them
        AnalyseEnvelope call = new AnalyseEnvelope(6, new AnalyseRequest("server", "func"));
        call.requestData = new HashMap<String, Object>();
        call.requestData.put("names", new ArrayList<String>(Arrays.asList("a", "b")));
        call.requestData.put("feature", sent);
        out = new JceOutputStream();
        call.writeTo(out);
        AnalyseEnvelope back = new AnalyseEnvelope();
        back.readFrom(new JceInputStream(out.toByteArray()));
        assertEquals(6, back.cmd);
        assertEquals("func", back.request.funcName);
        // response holds the decoded map. Each value is still the raw bytes of its own encoding,
        // hence the byte[] casts and the fresh input streams.
        Map<?, ?> values = (Map<?, ?>) back.response;
        // A one-element list holding "" is passed as the prototype for read. The list that read
        // returns is the one compared.
        List<String> names = new ArrayList<String>(Arrays.asList(""));
        assertEquals(Arrays.asList("a", "b"), new JceInputStream((byte[]) values.get("names")).read(names, 0, true));
        // The nested ScanResult is read from tag 0 of its own bytes, matching how the map encoded
        // each value alone.
        assertEquals(70000, ((ScanResult) new JceInputStream((byte[]) values.get("feature")).read(new ScanResult(), 0, true)).count);
    }

    @Test
    public void absentTagsAndWrongTypes() {
        JceOutputStream out = new JceOutputStream();
        // Only tags 0, 1 and 2 are written, so every later optional field is absent.
        out.write(new Header(), 0);
        out.write(1, 1);
        out.write(2, 2);
        ScanResult got = new ScanResult();
        // offset is preset to 9 to show that an absent optional tag leaves the field as it was
        // instead of zeroing it.
        got.offset = 9;
        got.readFrom(new JceInputStream(out.toByteArray()));
        assertEquals(9, got.offset);
        assertNull(got.label);
        assertNull(got.entries);
        assertNull(got.extra);

        out = new JceOutputStream();
        out.write(new Header(), 0);
        // Tag 1 is left out here, so readFrom must throw JceException.
        out.write(2, 2);
        try {
            new ScanResult().readFrom(new JceInputStream(out.toByteArray()));
            fail("tag 1 is required");
        } catch (JceException expected) {
        }

        out = new JceOutputStream();
        // A string at tag 3, read as a required int, must raise JceException instead of being
        // converted.
        out.write("seven", 3);
        try {
            new JceInputStream(out.toByteArray()).read(0, 3, true);
            fail("a string is no int");
        } catch (JceException expected) {
        }
    }

    @Test
    public void inputEndingBeforeACountReadsAsNull() {
        // Each input ends before the value it starts is complete, and readValue returns null
        // instead of throwing.
        assertNull(new JceReader(new byte[] {8}).readValue());
        assertNull(new JceReader(new byte[] {9}).readValue());
        assertNull(new JceReader(new byte[] {13, 0}).readValue());
    }
}
