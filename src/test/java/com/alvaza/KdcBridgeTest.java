/*
 * Drives the kemp.bluetooth bridge with model KDC350 through AppDriver, against Robolectric's
 * Bluetooth adapter and a KdcReaderStandIn that reads and writes the shadow socket's streams.
 * setUp resets KDC350's static instance, opens the home activity, binds EzVSPService into the
 * application by hand and registers one enabled but unbonded device named KDC350. The connect
 * helper bonds that device, sends connect, waits for the service's connection to open a socket and
 * attaches the reader to it. Only then does it read the answer, so each test that calls it works
 * over a live link.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import com.alvaza.core.hybrid.bridges.bluetooth.KDC350.KDC350;
import com.alvaza.standin.KdcReaderStandIn;
import com.alvaza.ui.AppActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pelvatia.kdc.sdk.EzVSPService;

/**
 * kemp.bluetooth with "model":"KDC350": the page's call through KDC350, KDCReader and the app's
 * VSP service to a reader on the Bluetooth socket (the reader stand-in on Robolectric's socket).
 */
@RunWith(RobolectricTestRunner.class)
public class KdcBridgeTest {
    private AppDriver driver;
    private AppActivity app;
    private EzVSPService service;
    private BluetoothDevice reader;

    @Before
    public void setUp() throws Exception {
        // The static field named instance outlives a test in the same JVM, so it is reset to null
        // before each test to start from the same state.
        ReflectionHelpers.setStaticField(KDC350.class, "instance", null);
        driver = new AppDriver();
        app = driver.home();
        // Android binds the app's own service for it; under Robolectric the test hands the binder on.
        service = Robolectric.setupService(EzVSPService.class);
        // This makes bindService on the application return this service's binder, so the bridge
        // talks to the same EzVSPService object whose connection field connect() later inspects.
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, EzVSPService.class), service.onBind(new Intent("intent.action.lionkorea.permission.BIND")));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is not bonded here; only connect() adds it to the bonded set, which is why
        // connectWithNoPairedReaderFails gets resultCode 1.
        reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("KDC350");
    }

    @After
    public void tearDown() {
        service.onDestroy();
        driver.stop();
    }

    private JSONObject bluetooth(String command) throws Exception {
        return driver.call(app, "kemp.bluetooth", new JSONObject().put("model", "KDC350").put("command", command));
    }

    private KdcReaderStandIn connect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        // send is used instead of call because the connect answer cannot arrive until a reader is
        // on the socket; the callback id is read after the reader starts.
        String callback = driver.send(app, "kemp.bluetooth", new JSONObject().put("model", "KDC350").put("command", "connect"));
        Object link = ReflectionHelpers.getField(service, "connection");
        // The service opens the socket in the background; reading _socket before it is set would
        // give null and no streams to attach the reader to.
        AppDriver.idleUntil("the socket", () -> ReflectionHelpers.getField(link, "_socket") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(link, "_socket");
        // The reader gets the socket's output sink to read what the app writes and its input
        // feeder to write its replies, plus the two identifying strings it reports.
        KdcReaderStandIn standIn = new KdcReaderStandIn(shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder(), "KDE0012345", "V2.1.0-000T").start();
        JSONObject answer = AppDriver.answer(app, callback);
        assertEquals("connect", answer.getString("command"));
        assertEquals(0, answer.getInt("resultCode"));
        return standIn;
    }

    @Test
    public void connectWithNoPairedReaderFails() throws Exception {
        assertEquals(1, bluetooth("isconnect").getInt("resultCode"));
        JSONObject answer = bluetooth("connect");
        assertEquals("connect", answer.getString("command"));
        assertEquals(1, answer.getInt("resultCode"));
    }

    @Test
    public void connectToThePairedReader() throws Exception {
        KdcReaderStandIn standIn = connect();
        assertTrue(standIn.getCommands().contains("M"));
        assertEquals(0, bluetooth("isconnect").getInt("resultCode"));
    }

    @Test
    public void scanSendsTheBarcodeToThePage() throws Exception {
        KdcReaderStandIn standIn = connect();
        // The barcode is placed on the reader before scan is called, so the scan answer carries it
        // under result.data.
        standIn.placeBarcode("8801234567893");
        JSONObject answer = bluetooth("scan");
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals("8801234567893", answer.getJSONObject("result").getString("data"));
    }

    @Test
    public void beep() throws Exception {
        KdcReaderStandIn standIn = connect();
        // The reader records each beep as its type and volume joined by one space.
        driver.send(app, "kemp.bluetooth", new JSONObject().put("model", "KDC350").put("command", "beep").put("type", "success").put("volume", "low"));
        assertEquals(Collections.singletonList("success low"), standIn.getBeeps());
    }

    @Test
    public void disconnect() throws Exception {
        connect();
        JSONObject answer = bluetooth("disconnect");
        assertEquals("disconnect", answer.getString("command"));
        assertEquals(0, answer.getInt("resultCode"));
    }
}
