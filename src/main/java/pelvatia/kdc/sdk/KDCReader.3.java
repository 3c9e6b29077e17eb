package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import java.util.Calendar;
import java.util.Date;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOffDelay;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOnDelay;
import pelvatia.kdc.sdk.KDCConstants.ButtonLockType;
import pelvatia.kdc.sdk.KDCConstants.DataFormat;
import pelvatia.kdc.sdk.KDCConstants.FontSize;
import pelvatia.kdc.sdk.KDCConstants.MemoryConfiguration;
import pelvatia.kdc.sdk.KDCConstants.MessageTextAttribute;
import pelvatia.kdc.sdk.KDCConstants.ModelConfig;
import pelvatia.kdc.sdk.KDCConstants.OperationMode;
import pelvatia.kdc.sdk.KDCConstants.SleepTimeout;
import pelvatia.kdc.sdk.KDCConstants.Volume;

//**********************************************************************************************
//*                                                                                            *
//*                             K D C    R e a d e r    C l a s s                              *
//*                                                                                            *
//**********************************************************************************************
public class KDCReader implements KDCConnectionObserver.ConnectionStateListener,
        KDCConnectionObserver.HandleDataListener {
//region Variables

    private BluetoothDevice _btDevice;
    private KDCConnection _connection;
    private boolean _disconnect;
    private boolean _doNotReconnect = false;
    private boolean _isActivated = false;

    private KDCDeviceInfo _kdcDeviceInfo;
    private boolean bIsSoftwareTrigger = false;
//endregion

    //region Connection

    //**********************************************
    //  Method:     connect (overload)
    //  Desc:       Connects to a BT Device,
    //              optionally forcing the
    //              disconnect first
    //**********************************************
    private void connect(BluetoothDevice btDevice, boolean bForce) {
        // bForce makes disconnect() stop the connection even when it does not report itself as
        // connected.
        Disconnect(bForce);
        synchronized (this) {
            _disconnect = false;
        }
        _btDevice = btDevice;
        _connection.connect(_btDevice);
    }

    //endregion

    //**********************************************
    //  Method:     Connect (overload)
    //  Desc:       Connects to the given
    //              BT Device
    //**********************************************
    public void Connect(BluetoothDevice btDevice) {
        Disconnect();

        // Must come after Disconnect(), which sets _disconnect to true. Left true, it would make
        // configureKDCReader stop at its first check.
        synchronized (this) {
            _disconnect = false;
        }

        _btDevice = btDevice;

        _connection.connect(_btDevice);
    }

    //region Listening for incoming connection
    public void Listen() {
        // Cleared before disconnecting, so configureKDCReader has no device to read a Bluetooth
        // name or address from while listening.
        _btDevice = null;

        Disconnect();

        synchronized (this) {
            _disconnect = false;
        }

        // Starts waiting for an incoming connection instead of connecting to a known device.
        _connection.start();
    }

    //endregion

    //region Private Connection Helper Methods
    private boolean configureKDCReader() {
        LogUtils.LOGD("KDCReader", "ConfigureKDCReader");
        int tryCount = 4;
        String serialNumber = null;
        // A cached device info is reused only if its model is known. An UNKNOWN one is dropped
        // from the cache and the device is queried again.
        if (_connection != null) {
            _kdcDeviceInfo = _connection.getCachedKDCDeviceInfo();
            if (_kdcDeviceInfo != null) {
                if (_kdcDeviceInfo.getModelConfig() == ModelConfig.UNKNOWN) {
                    //invalid device info
                    LogUtils.LOGD("KDCReader", "get Cached KDCDeviceInfo but invalid.");
                    _connection.setCachedKDCDeviceInfo(null);
                } else {
                    LogUtils.LOGD("KDCReader", "get Cached KDCDeviceInfo ");
                    return true;
                }
            }
        }

        // Up to 4 attempts to read the serial number. The state check runs under the lock before
        // each attempt, so a Disconnect from another thread ends the loop at the next pass.
        for (int i = 0; i < tryCount; i++) {
            synchronized (this) {
                if (_disconnect || !_isActivated) {
                    LogUtils.LOGD("KDCReader", "configuring KDCReader has failed disconnect: " + _disconnect + " activate: " + _isActivated);
                    return true; // config state is changed --> configure will be failed.
                }
            }
            // A null result means no usable reply and triggers another attempt.
            serialNumber = getSerialNumber();
            if (serialNumber != null) break;
        }

        // No serial number after all attempts counts as a configuration failure. So does a serial
        // number whose derived model is UNKNOWN (below); in that case _kdcDeviceInfo is reset to
        // null.
        if (serialNumber == null) return false;

        // The model config is derived from the serial number when this object is built.
        _kdcDeviceInfo = new KDCDeviceInfo(serialNumber);

        if (_kdcDeviceInfo.getModelConfig() == ModelConfig.UNKNOWN) {
            Log.e("KDCReader", "Detected as unknown device");
            _kdcDeviceInfo = null;
            return false;
        }

        // Only non-POS devices are reconfigured here: firmware version read, device switched to
        // packet data format, MSR set to packet data when present, NFC limited to UID. The device
        // is switched before _kdcDeviceInfo records PACKET_DATA.
        if (!IsPOSSupported()) {
            Log.d("KDCReader", "Non POS device");

            String firmware = getFirmwareVersion();
            if (_kdcDeviceInfo != null)
                _kdcDeviceInfo.setFirmwareVersion(firmware);

            setDataFormat(DataFormat.PACKET_DATA);

            if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsMSR())
                SetMSRDataType(KDCConstants.MSRDataType.PACKET);

            if (_kdcDeviceInfo != null) {
                _kdcDeviceInfo.setDataFormat(DataFormat.PACKET_DATA);
            }

            if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsNFC()) {
                EnableNFCUIDOnly(true);
            }

        } else {
            Log.d("KDCReader", "POS device");
        }

        // If _btDevice is null, as Listen() leaves it, the name and address calls throw. The catch
        // then stores empty strings instead of failing configuration.
        if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsBluetooth()) {
            try {
                _kdcDeviceInfo.setBluetoothName(_btDevice.getName());
                _kdcDeviceInfo.setBluetoothAddress(_btDevice.getAddress());
                if (!IsPOSSupported()) {
                    // bTV costs another round trip and is skipped for POS devices.
                    _kdcDeviceInfo.setBluetoothFirmware(GetBluetoothFirmwareVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
                _kdcDeviceInfo.setBluetoothName("");
                _kdcDeviceInfo.setBluetoothAddress("");
            }
        }

        // The result is cached so the next configure returns early. disconnect() clears this cache
        // when it stops the link.
        if (_connection != null) {
            _connection.setCachedKDCDeviceInfo(_kdcDeviceInfo);
        }

        return true;
    }

    //**********************************************
    //  Method:     IsConnected
    //  Desc:       Method to check if Reader is
    //              Connected
    //**********************************************
    public boolean IsConnected() {
        // With no connection object, the reader always reports not connected.
        if (_connection != null) return _connection.isConnected();
        return false;
    }

    //endregion

    //region Closing Connection
    public void Disconnect() {
        Disconnect(false);
    }

    /**
     * Sets the flag under the same lock configureKDCReader reads it with, before the connection is
     * stopped.
     */
    private void Disconnect(boolean bForce) {
        synchronized (this) {
            _disconnect = true;
        }
        disconnect(bForce);
    }

    /**
     * Stops the link only when forced or currently connected, but always clears _kdcDeviceInfo and
     * always calls sleep(1000), so every Connect, Listen and Disconnect pays that delay even when
     * nothing was open.
     */
    private void disconnect(boolean forced) {
        if (_connection != null && (forced || _connection.isConnected())) {
            // Set only when a connection is actually stopped. A Disconnect with nothing to stop
            // leaves _doNotReconnect unchanged.
            _doNotReconnect = true;// disconnected on purpose, do not reconnect

            _connection.stop();
            _connection.setCachedKDCDeviceInfo(null);
        }

        _kdcDeviceInfo = null;
        sleep(1000);
    }
    //endregion

    //region Commands

    //region Configuration Commands

    String getFirmwareVersion() {
        KDCCommandResult result = execCommand(new KDCCommand("V"));
        return result.getResult();
    }

    String getSerialNumber() {
        KDCCommandResult result = execCommand(new KDCCommand("M"));
        return result.getResult();
    }
    //endregion

    //region Lock/Unlock Commands
    public boolean EnableButtonLock(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand(isEnable ? "GB1" : "GB0"));
        return result.getStatus();
    }

    public boolean EnableScanButtonLock(boolean isEnable) {
        // The flag is inverted: enabling the lock sends false, matching LockButtons sending GNS 0.
        KDCCommandResult result = execCommand(new KDCCommand("GNS", !isEnable));
        return result.getStatus();
    }

    public boolean LockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult result = null;

        switch (buttonLockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB1"));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 0));
                break;
            case ALL_BUTTONS:
                result = execCommand(new KDCCommand("GB1"));
                // Both commands are sent, but only the status of the second (GNS) is returned. A
                // failed GB1 is not reported.
                result = execCommand(new KDCCommand("GNS", 0));
                break;
        }

        return result.getStatus();
    }

    public boolean UnlockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult result = null;

        switch (buttonLockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB0"));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 1));
                break;
            case ALL_BUTTONS:
                result = execCommand(new KDCCommand("GB0"));
                // Both commands are sent, but only the status of the second (GNS) is returned. A
                // failed GB0 is not reported.
                result = execCommand(new KDCCommand("GNS", 1));
                break;
        }

        return result.getStatus();
    }
    //endregion

    //region Device Commands
    public int GetBatteryLevel() {
        KDCCommandResult result = execCommand(new KDCCommand("B"));
        return KDCConverter.ToInt32(result.getRawResult());
    }

    public boolean SetTime(Date dateTime) {
        KDCCommandResult result = execCommand(new KDCCommand("C", dateTime));
        return result.getStatus();
    }

    public Date GetTime() {
        KDCCommandResult result = execCommand(new KDCCommand("c"));
        return KDCConverter.ToDateTime(result.getRawResult());
    }

    public boolean SyncSystemTime() {
        return SetTime(new Date(System.currentTimeMillis()));
    }

    public boolean ResetSystemTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so 1 - 1 selects January: 2000-01-01 00:00:00 in the
        // local time zone. MILLISECOND keeps its value from getInstance().
        calendar.set(2000, 1 - 1, 1, 0, 0, 0);
        return SetTime(calendar.getTime());
    }

    public void SoftwareTrigger() {
        // The flag is set before the command goes out. The command is sent without waiting, so no
        // status is available to return.
        bIsSoftwareTrigger = true;
        execCommandNoWait(new KDCCommand("D"), true);
    }

    public boolean EraseMemory() {
        KDCCommandResult result = execCommand(new KDCCommand("E"));
        return result.getStatus();
    }

    public boolean EraseLastData() {
        KDCCommandResult result = execCommand(new KDCCommand("e"));
        return result.getStatus();
    }

    public boolean SetFactoryDefault() {
        KDCCommandResult result = execCommand(new KDCCommand("F"));
        return result.getStatus();
    }

    public int GetMemoryLeft() {
        KDCCommandResult result = execCommand(new KDCCommand("GnS1"));
        return KDCConverter.ToInt32(result.getRawResult());
    }

    public SleepTimeout GetSleepTimeout() {
        KDCCommandResult result = execCommand(new KDCCommand("GnTG"));
        return SleepTimeout.GetSleepTimeout(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetSleepTimeout(SleepTimeout sleepTimeout) {
        KDCCommandResult result = execCommand(new KDCCommand("GnTS", sleepTimeout.GetSleepTimeout()));
        return result.getStatus();
    }

    public boolean EnableDisplayConnectionStatus(boolean displayConnectionStatusFlag) {
        // Same GC command as EnablePortConnectionStatusMessage; the two methods differ only in
        // name.
        KDCCommandResult result = execCommand(new KDCCommand("GC", displayConnectionStatusFlag));
        return result.getStatus();
    }

    public boolean LockDateTimeSetting(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GD", isEnable));
        return result.getStatus();
    }

    public OperationMode GetKDCMode() {
        KDCCommandResult result = execCommand(new KDCCommand("GKG"));
        return OperationMode.GetOperationMode(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetKDCMode(OperationMode operationMode) {
        KDCCommandResult result = execCommand(new KDCCommand("GKS", operationMode.GetMode()));
        return result.getStatus();
    }

    public boolean IsMenuBarcodeStateEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnBG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableMenuBarcodeState(boolean enabled) {
        KDCCommandResult result = execCommand(new KDCCommand("GnBS", enabled));
        return result.getStatus();
    }

    public int GetCurrentDBMemorySize() {
        KDCCommandResult result = execCommand(new KDCCommand("GFM"));
        return KDCConverter.ToInt32(result.getRawResult());
    }

    //endregion

    //region Keypad Commands
    public boolean EnableEnterKeyFunction(boolean enableEnterKeyFunction) {
        KDCCommandResult result = execCommand(new KDCCommand("GESE", enableEnterKeyFunction));
        return result.getStatus();
    }

    public boolean IsEnterKeyFunctionEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGE"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableExtendKeypad(boolean enableExtendKey) {
        KDCCommandResult result = execCommand(new KDCCommand("GESX", enableExtendKey));
        return result.getStatus();
    }

    public boolean IsExtendKeypadEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGX"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableKeypad(boolean enable) {
        KDCCommandResult result = execCommand(new KDCCommand("GkNS", enable));
        return result.getStatus();
    }

    public boolean IsKeypadEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GkNG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnablePortConnectionStatusMessage(boolean enablePortConnectionstatusDisplay) {
        KDCCommandResult result = execCommand(new KDCCommand("GC", enablePortConnectionstatusDisplay));
        return result.getStatus();
    }
    //endregion

    //region MemoryConfiguration Commands

    public MemoryConfiguration GetMemoryConfiguration() {
        // Devices without flash memory are not queried; this fixed layout is reported for them.
        if (!IsFlashSupported()) {
            return MemoryConfiguration.MEMORY_0P5M_3P5M;
        }

        KDCCommandResult result = execCommand(new KDCCommand("GFCG"));
        return MemoryConfiguration.GetMemoryConfiguration(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetMemoryConfiguration(MemoryConfiguration memoryConfiguration) {
        if (IsFlashSupported() && memoryConfiguration != null) {
            // GFCS is sent only after the GFCC confirmation succeeds. Without flash support, with
            // a null configuration, or with a refused confirmation, nothing changes and false is
            // returned.
            if (confirmMemoryConfigurationChange()) {
                KDCCommandResult result = execCommand(new KDCCommand("GFCS", memoryConfiguration.GetMemoryConfiguration()));
                return result.getStatus();
            }
        }
        return false;
    }

    private boolean confirmMemoryConfigurationChange() {
        KDCCommandResult result = execCommand(new KDCCommand("GFCC"));
        return result.getStatus();
    }

    //endregion

    //region Display Commands
    public boolean EnableDisplayScroll(boolean scrollStatus) {
        KDCCommandResult result = null;
        result = execCommand(new KDCCommand(scrollStatus ? "GL1" : "GL0"));
        return result.getStatus();
    }

    public boolean IsScrollingEnabled() {
        KDCCommandResult result = null;
        result = execCommand(new KDCCommand("GL2"));
        // Unlike the other boolean getters, the reply is checked against 0x31 instead of the
        // default form.
        return KDCConverter.ToBoolean(result.getRawResult(), 0x31);
    }

    public boolean SetDisplayPosition(int row, int column) {
        KDCCommandResult result = execCommand(new KDCCommand("GM", row, column));
        return result.getStatus();
    }

    public boolean ClearDisplay() {
        KDCCommandResult result = execCommand(new KDCCommand("GMC0"));
        return result.getStatus();
    }

    public boolean DisplayBitmap(int bitmapIndex) {
        KDCCommandResult result = execCommand(new KDCCommand("GMd", bitmapIndex));
        return result.getStatus();
    }

    public boolean DisplayBitmapWithClearScreen(int bitmapIndex) {
        KDCCommandResult result = execCommand(new KDCCommand("GMD", bitmapIndex));
        return result.getStatus();
    }

    public boolean SetDisplayMessageFontSize(FontSize fontSize) {
        // Sends the enum ordinal, so reordering FontSize changes the size the device receives.
        KDCCommandResult result = execCommand(new KDCCommand("GMf", fontSize.ordinal()));
        return result.getStatus();
    }

    public boolean SetDisplayMessageDuration(int messageDisplayDuration) {
        KDCCommandResult result = execCommand(new KDCCommand("GMS", messageDisplayDuration));
        return result.getStatus();
    }

    public boolean SetMessageTextAttribute(MessageTextAttribute messageTextAttribute) {
        KDCCommandResult result = execCommand(new KDCCommand("GMR", messageTextAttribute == MessageTextAttribute.REVERSE_TEXT ? "1" : "0"));
        return result.getStatus();
    }

    public boolean SetDisplayMessage(String messageToDisplay) {
        // Sent through execCommandWoTerminator, unlike every other command in this class.
        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("GMT", messageToDisplay));
        return result.getStatus();
    }

    public boolean EnablePartialDisplayMenuEntry(boolean partialDisplayMenuEntry) {
        KDCCommandResult result = execCommand(new KDCCommand(partialDisplayMenuEntry ? "Gpm1" : "Gpm0"));
        return result.getStatus();
    }

    public boolean SetPartialDataDisplayStartPosition(int partialDisplayStartPostion) {
        KDCCommandResult result = execCommand(new KDCCommand("Gps", partialDisplayStartPostion));
        return result.getStatus();
    }

    public boolean SetPartialDataDisplayLength(int partialDisplayDatalength) {
        KDCCommandResult result = execCommand(new KDCCommand("Gpl", partialDisplayDatalength));
        return result.getStatus();
    }
    //endregion

    //region Beeper Commands
    public Volume GetBeepVolume() {
        // Costs two round trips when sound is enabled. When it is disabled, the level is not
        // queried.
        if (IsBeepSoundEnabled())
            return getBeeperVolume();

        // If not, report as none
        return Volume.NONE;
    }

    public void SetBeepVolume(Volume volume) {
        if (volume == Volume.NONE) {
            // If none, disable beeper
            EnableBeepSound(false);
        } else {
            // Sound is enabled before the volume is set. Both results are ignored, so a failure is
            // not reported.
            EnableBeepSound(true);
            // Otherwise, set beeper volume
            setBeeperVolume(volume);
        }
    }

    Volume getBeeperVolume() {
        KDCCommandResult result = execCommand(new KDCCommand("Gb3"));
        // The raw reply is shifted by one before the lookup, so a reply of 0 looks up Volume 1.
        return Volume.GetVolume(KDCConverter.ToInt32(result.getRawResult()) + 1);
    }

    boolean setBeeperVolume(Volume volume) {
        // Only LOW sends GbV0. Every other value, HIGH included, sends GbV1.
        KDCCommandResult result = execCommand(new KDCCommand(volume == Volume.LOW ? "GbV0" : "GbV1"));
        return result.getStatus();
    }

    public boolean EnableHighBeepVolume(boolean isEnable) {
        Volume volume;

        if (isEnable) {
            volume = Volume.HIGH;
        } else {
            volume = Volume.LOW;
        }

        return setBeeperVolume(volume);
    }

    public boolean EnableBeepSound(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand(isEnable ? "Gb1" : "Gb0"));
        return result.getStatus();
    }

    public boolean IsBeepSoundEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("Gb2"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableBeepOnScan(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GbSS", isEnable));
        return result.getStatus();
    }

    public boolean IsBeepOnScanEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GbSG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableVibrator(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GbVS", isEnable));
        return result.getStatus();
    }

    public boolean IsVibratorEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GbVG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }
    //endregion

    //region Communication Commands with BlueTooth
    // Set BT AutoConnect function ON/OFF
    public boolean EnableBluetoothAutoConnect(boolean autoBTConnectON) {
        KDCCommandResult result = execCommand(new KDCCommand("bT3", autoBTConnectON));
        return result.getStatus();
    }

    public boolean IsAutoConnectEnabled() {
        // bT0 is also read by the other Bluetooth Is...Enabled getters, each passing its own
        // second value to ToBoolean: 0x01 toggle, 0x04 power-off message, 0x08 auto connect, 0x10
        // auto power on, 0x20 auto power off, 0x80 wakeup nulls. Reading several settings costs
        // one bT0 query each.
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x08);
    }

    // Set BT AutoPowerOn function ON/OFF
    public boolean EnableBluetoothAutoPowerOn(boolean autoBTPowerON) {
        KDCCommandResult result = execCommand(new KDCCommand("bT4", autoBTPowerON));
        return result.getStatus();
    }

    public boolean IsAutoPowerOnEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x10);
    }

    // Set BT AutoPowerOff function ON/OFF
    public boolean EnableBluetoothAutoPowerOff(boolean autoBTPowerOff) {
        KDCCommandResult result = execCommand(new KDCCommand("bT5", autoBTPowerOff));
        return result.getStatus();
    }

    public boolean IsBluetoothAutoPowerOffEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x20);
    }

    // Sets the BT Beep Warning function ON/OFF
    public boolean EnableBluetoothBeepWarning(boolean enableDisconnectionBeepWarning) {
        KDCCommandResult result = execCommand(new KDCCommand("bT6", enableDisconnectionBeepWarning));
        return result.getStatus();
    }

    public BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(new KDCCommand("bT70"));
        return BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay(KDCConverter.ToInt32(result.getRawResult()));
    }

    // bT71X ('X' is the timeout in minutes)
    public boolean SetBluetoothAutoPowerOffTimeout(BluetoothAutoPowerOffDelay bluetoothAutoPowerOffDelay) {
        // Minutes are sent as decimal text; a delay whose GetMinutes() is 10 passes "10".
        KDCCommandResult result = execCommand(new KDCCommand("bT71", "" + bluetoothAutoPowerOffDelay.GetMinutes()));
        return result.getStatus();
    }

    // Enable or disable reporting power-off of the scanner on Bluetooth
    public boolean EnableBluetoothPowerOffMessage(boolean btPowerMessageToHostOn) {
        KDCCommandResult result = execCommand(new KDCCommand(btPowerMessageToHostOn ? "bT81" : "bT80"));
        return result.getStatus();
    }

    public boolean IsPowerOffMessageEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x04);
    }

    public String GetBluetoothMACAddress() {
        KDCCommandResult result = execCommand(new KDCCommand("bT9"));
        return result.getResult();
    }

    public BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay() {
        KDCCommandResult result = execCommand(new KDCCommand("bTO0"));
        return BluetoothAutoPowerOnDelay.GetBluetoothAutoPowerOnDelay(KDCConverter.ToInt(result.getRawResult()));
    }

    // bTO1X ('X' aka. index of BluetoothAutoPowerOnDelay)
    public boolean SetBluetoothAutoPowerOnDelay(BluetoothAutoPowerOnDelay delay) {
        // Sends the enum ordinal, so reordering BluetoothAutoPowerOnDelay changes the value
        // written to the device.
        KDCCommandResult result = execCommand(new KDCCommand("bTO1", "" + delay.ordinal()));
        return result.getStatus();
    }

    // bTV - collect the bluetooth firmware version
    public String GetBluetoothFirmwareVersion() {
        KDCCommandResult result = execCommand(new KDCCommand("bTV"));
        return result.getResult();
    }

    //Set BT WakeupNull function ON/OFF
    public boolean EnableBluetoothWakeupNull(boolean BTWakeupNullON) {
        KDCCommandResult result = execCommand(new KDCCommand(BTWakeupNullON ? "bTW1" : "bTW0"));
        return result.getStatus();
    }

    public boolean IsWakeupNullsEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x80);
    }

    public boolean EnableBluetoothToggle(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("bTHA", isEnable));
        return result.getStatus();
    }

    public boolean IsBluetoothToggleEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x01);
    }

    // Allow or restrict the disconnect button to disconnect Bluetooth
    public boolean EnableBluetoothDisconnectButton(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("bTdS", isEnable));
        return result.getStatus();
    }

    public boolean IsBluetoothDisconnectButtonEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTdG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }
    //endregion

}
