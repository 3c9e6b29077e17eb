/*
 * Stand-in for a KDC barcode reader (a Bluetooth device, not part of this project): it answers the
 * SDK's commands over the link's two streams as the reader does. A wake-up "W" and each command
 * (code and parameters up to "#" or "\r") get their reply bytes and "@", or "!" when the reader
 * does not know the command. A software trigger ("D") reads the barcode placed in front of the
 * reader and sends it as a data packet, or "!" when there is none.
 */
package com.alvaza.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class KdcReaderStandIn {
    /** How long the reader takes to read a barcode after a trigger. */
    private static final long SCAN_TIME_MS = 150;
    private final InputStream mFromHost;
    private final OutputStream mToHost;
    private final String mSerialNumber;
    private final String mFirmware;
    private final ByteArrayOutputStream mCommand = new ByteArrayOutputStream();
    private final List<String> mCommands = new ArrayList<>();
    private String mBarcode;
    private int mDataFormat = 0;
    private boolean mBeepOn = true;
    private String mVolume = "high";
    private final List<String> mBeeps = new ArrayList<>();

    /**
     * serialNumber: ten characters, the third naming the model (e.g. "KDE" for a KDC350L).
     */
    public KdcReaderStandIn(InputStream fromHost, OutputStream toHost, String serialNumber, String firmware) {
        mFromHost = fromHost;
        mToHost = toHost;
        mSerialNumber = serialNumber;
        mFirmware = firmware;
    }

    public KdcReaderStandIn start() {
        Thread thread = new Thread("KdcReaderStandIn") {
            @Override
            public void run() {
                try {
                    int b;
                    while ((b = mFromHost.read()) >= 0) {
                        receive((byte) b);
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** The barcode the next trigger reads. */
    public synchronized void placeBarcode(String barcode) {
        mBarcode = barcode;
    }

    /** The commands received, in order, without their terminators. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(mCommands);
    }

    /** Each beep sounded: "success" or "failure", with the volume ("low" or "high"). */
    public synchronized List<String> getBeeps() {
        return new ArrayList<>(mBeeps);
    }

    private synchronized void receive(byte b) throws IOException {
        if (b == 'W' && mCommand.size() == 0) {
            reply("");
            return;
        }
        if (b != '#' && b != '\r') {
            mCommand.write(b);
            return;
        }
        String command = new String(mCommand.toByteArray(), StandardCharsets.ISO_8859_1);
        mCommand.reset();
        mCommands.add(command);
        handle(command);
    }

    private void handle(String command) throws IOException {
        switch (command) {
            case "M":
                reply(mSerialNumber);
                return;
            case "V":
                reply(mFirmware);
                return;
            case "bTV":
                reply("BT" + mFirmware);
                return;
            case "GnF":
                mToHost.write(mDataFormat);
                reply("");
                return;
            case "Gb0":
            case "Gb1":
                mBeepOn = command.endsWith("1");
                reply("");
                return;
            case "GbV0":
            case "GbV1":
                mVolume = command.endsWith("0") ? "low" : "high";
                reply("");
                return;
            case "GMB0":
            case "GMB1":
                if (mBeepOn) mBeeps.add((command.endsWith("1") ? "success" : "failure") + " " + mVolume);
                reply("");
                return;
            case "D":
                trigger();
                return;
            default:
                if (command.startsWith("w") && command.length() > 1) {
                    mDataFormat = Integer.parseInt(command.substring(1));
                    reply("");
                } else {
                    fail();
                }
        }
    }

    private void reply(String data) throws IOException {
        mToHost.write(data.getBytes(StandardCharsets.ISO_8859_1));
        mToHost.write('@');
        mToHost.flush();
    }

    private void fail() throws IOException {
        mToHost.write('!');
        mToHost.flush();
    }

    /**
     * A barcode packet: 0x03, the packet's length (3 bytes), the data length + 5, the symbology,
     * the data, a 4-byte time stamp, then a line feed.
     */
    private void trigger() throws IOException {
        try {
            Thread.sleep(SCAN_TIME_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (mBarcode == null) {
            fail();
            return;
        }
        byte[] data = mBarcode.getBytes(StandardCharsets.ISO_8859_1);
        mBarcode = null;
        int length = data.length + 9;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(0x03);
        packet.write(length >> 16);
        packet.write(length >> 8);
        packet.write(length);
        packet.write(data.length + 5);
        packet.write(0x00);
        packet.write(data, 0, data.length);
        packet.write(timeStamp(), 0, 4);
        packet.write(0x0A);
        mToHost.write(packet.toByteArray());
        mToHost.flush();
    }

    private static byte[] timeStamp() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2000, month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE), second = now.get(Calendar.SECOND);
        int pm = hour >= 12 ? 1 : 0;
        return new byte[]{
                (byte) ((year << 2) | (month >> 2)),
                (byte) (((month & 0x03) << 6) | (day << 1) | pm),
                (byte) (((hour % 12) << 4) | (minute >> 2)),
                (byte) (((minute & 0x03) << 6) | second)};
    }
}
