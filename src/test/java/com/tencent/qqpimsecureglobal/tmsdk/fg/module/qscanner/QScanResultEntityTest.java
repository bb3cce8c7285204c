/*
 * Round-trips QScanResultEntity through an Android Parcel and through Java object streams.
 * extraCode and extraLevel must survive the parcel. A nested QScanAdPluginEntity list must survive
 * serialization, which needs both types, and the list, to be Serializable.
 */
package com.tencent.qqpimsecureglobal.tmsdk.fg.module.qscanner;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QScanResultEntityTest {

	@Test
	public void extraCodeSurvivesAParcel() {
		QScanResultEntity sent = new QScanResultEntity();
		sent.extraCode = 5;
		sent.extraLevel = 2;
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// Writing leaves the position at the end, so it must be reset to 0 before reading.
		p.setDataPosition(0);
		QScanResultEntity got = QScanResultEntity.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(5, got.extraCode);
		assertEquals(2, got.extraLevel);
	}

	@Test
	public void entityWithPluginsSerializes() throws Exception {
		QScanResultEntity sent = new QScanResultEntity();
		sent.plugins = new ArrayList<QScanAdPluginEntity>();
		sent.plugins.add(new QScanAdPluginEntity());
		sent.plugins.get(0).id = 3;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeObject throws NotSerializableException if any object reached from the entity is not
		// Serializable.
		new ObjectOutputStream(bytes).writeObject(sent);
		QScanResultEntity got = (QScanResultEntity) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(3, got.plugins.get(0).id);
	}
}
