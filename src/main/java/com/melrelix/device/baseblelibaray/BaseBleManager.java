/*
 * Serializes Bluetooth LE GATT reads and writes for one or more devices, because each GATT
 * operation must finish before the next is issued. connect stores each BluetoothGatt by address,
 * and readCharacteristic or writeCharacteristic then look up the characteristic and add a
 * GattRequest to one shared FIFO queue. The head of that queue is the request in flight: enqueue
 * starts it when the queue was empty, and the completion callbacks in gattCallback remove it and
 * start the next. Every callback is also posted as an event on the default EventBus, and
 * disconnecting or reconnecting an address purges that address's queued requests.
 */
package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.events.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.events.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.events.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.events.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.events.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.events.ConnectionStateEvent;
import com.melrelix.device.baseblelibaray.events.RemoteRssiEvent;
import com.melrelix.device.baseblelibaray.events.ReliableWriteCompletedEvent;
import com.melrelix.device.baseblelibaray.events.ServicesDiscoveredEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The type Base ble manager.
 */
public class BaseBleManager {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static  BaseBleManager instance ;

    /**
     * The head is the request currently running on the radio and the rest wait behind it, so at
     * most one queued operation is outstanding across all devices.
     */
    private final Queue<GattRequest> requestQueue = new LinkedList<>();
    /**
     * Static map from device address to its open BluetoothGatt, written by connect and disconnect
     * and read whenever a request is started.
     */
    public static HashMap<String, BluetoothGatt> connectionsByAddress =new HashMap<>();


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static BaseBleManager getInstance(){

        if (instance==null){
            instance=new BaseBleManager();
        }
        return instance;
    }

    private BaseBleManager() {

    }

    /**
     * A new request starts at once only if the queue was empty before it was added (size 1
     * afterwards). Otherwise it waits until a completion callback reaches processNext2.
     */
    private synchronized void enqueue(GattRequest request) {
        requestQueue.add(request);
        if (requestQueue.size() == 1) {
            GattRequest nextRequest = requestQueue.peek();
            String address = nextRequest.deviceAddress;
            // The gatt is looked up when the request starts, not when it was queued, so the
            // request runs on whatever connection is stored for its address at that moment.
            nextRequest.execute(connectionsByAddress.get(address));
        }
    }

    /**
     * Removes the finished head and starts the next request. It runs from the completion
     * callbacks, and from execute when the stack refuses an operation. Calling it with an empty
     * queue throws. Because it is synchronized and Java monitors are reentrant, it can run inside
     * enqueue on the same thread.
     */
    private synchronized void processNext2() {

        if (requestQueue.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }
        requestQueue.remove();
        if (!requestQueue.isEmpty()) {
            GattRequest nextRequest = requestQueue.peek();
            String address = nextRequest.deviceAddress;
            nextRequest.execute(connectionsByAddress.get(address));
        }
    }


    /**
     * Removes every queued request for the address and starts the new head if the old one was
     * removed.
     */
    private synchronized void dropRequestsFor(String address) {
        // The head is saved before removal so the code can tell afterwards whether the running
        // request was dropped.
        GattRequest head = requestQueue.peek();
        Iterator<GattRequest> iterator = requestQueue.iterator();
        while (iterator.hasNext()) {
            if (address.equals(iterator.next().deviceAddress)) {
                iterator.remove();
            }
        }
        // The queue is restarted only if the running head was removed and something is left.
        // Example: [A1, B1, A2] with A dropped leaves [B1], the head changed, so B1 starts. [B1,
        // A1] with A dropped leaves [B1] with the same head, which is still running and is not
        // started again.
        if (head != null && head != requestQueue.peek() && !requestQueue.isEmpty()) {
            GattRequest nextRequest = requestQueue.peek();
            nextRequest.execute(connectionsByAddress.get(nextRequest.deviceAddress));
        }
    }

    /**
     * The enum Request type.
     */
    public enum RequestType {
        /**
         * Read characteristic request type.
         */
        READ_CHARACTERISTIC,
        /**
         * Read descriptor request type.
         */
        READ_DESCRIPTOR,
        /**
         * Write characteristic request type.
         */
        WRITE_CHARACTERISTIC,
        /**
         * Write descriptor request type.
         */
        WRITE_DESCRIPTOR
    }

    /**
     * The type Gatt request.
     */
// Holds all information for a GATT operation.
    public class GattRequest {
        /**
         * The Type.
         */
        final RequestType type;
        /**
         * The Characteristic.
         */
        BluetoothGattCharacteristic characteristic;
        /**
         * The Descriptor.
         */
        BluetoothGattDescriptor descriptor;
        /**
         * The value to write, set on the characteristic when the write runs.
         */
        byte[] value;
         /**
          * The address is the key into connectionsByAddress used when the request starts.
          */
         private String deviceAddress;
        /**
         * Instantiates a new Gatt request.
         *
         * @param type           the type
         * @param characteristic the characteristic
         * @param deviceAddress  the device address
         */
        public GattRequest(RequestType type, BluetoothGattCharacteristic characteristic,String deviceAddress) {
            this.type = type;
            this.characteristic = characteristic;
         this.deviceAddress = deviceAddress;
        }

        /**
         * Execute.
         *
         * @param gatt the gatt
         */
        public void execute(BluetoothGatt gatt) {
            // If the stack accepts the operation, the queue advances later from the matching
            // gattCallback method. If it refuses a characteristic operation, no callback will
            // come, so processNext2 is called here. Several refusals in a row recurse through
            // processNext2 and execute.
            switch (type) {
                case READ_CHARACTERISTIC:
                    if (!gatt.readCharacteristic(characteristic))
                        processNext2();
                    break;
                case WRITE_CHARACTERISTIC:
                    // The value is applied only now because the characteristic object is shared.
                    // Two queued writes to the same characteristic therefore each send their own
                    // bytes. A null value sends whatever the characteristic already holds.
                    if (value != null)
                        characteristic.setValue(value);
                    if (!gatt.writeCharacteristic(characteristic))
                        processNext2();
                    break;
                // Unlike the characteristic cases, a refused descriptor operation throws instead
                // of advancing the queue.
                case READ_DESCRIPTOR:
                    if (!gatt.readDescriptor(descriptor))
                        throw new IllegalArgumentException("Descriptor is not valid");
                    break;
                case WRITE_DESCRIPTOR:
                    if (!gatt.writeDescriptor(descriptor))
                        throw new IllegalArgumentException("Characteristic is not valid");
                    break;
            }
        }
    }

    /**
     * One callback object serves every connection. The four read and write completions post their
     * event and then remove the queue head, whatever the status or the gatt they report. The other
     * callbacks only post events, because those operations never go through the queue.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            Log.e("tag", "onCharacteristicChanged");
            EventBus.getDefault().post(new CharacteristicChangedEvent(gatt, characteristic));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // The event is posted before processNext2, so it goes out before the next queued
            // request is issued.
            EventBus.getDefault().post(new CharacteristicReadEvent(gatt, characteristic, status));
            processNext2();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicWriteEvent(gatt, characteristic, status));
            processNext2();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connection changes are only published. Callers wait for this event, and for service
            // discovery, before reads or writes can resolve characteristics.
            EventBus.getDefault().post(new ConnectionStateEvent(gatt, status, newState));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorReadEvent(gatt, descriptor, status));
            processNext2();

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorWriteEvent(gatt, descriptor, status));
            processNext2();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            EventBus.getDefault().post(new RemoteRssiEvent(gatt, rssi, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ReliableWriteCompletedEvent(gatt, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ServicesDiscoveredEvent(gatt, status));
        }
    };


    /**
     * Connect.
     *
     * @param context    the context
     * @param macAddress the mac address
     */
    public synchronized void connect(Context context,String macAddress){

        // Opens a direct connection (autoConnect false) that reports to the shared gattCallback.
        BluetoothGatt   gatt =  BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                .connectGatt(context,false,gattCallback);
        // Connecting again to the same address replaces the stored gatt. The old one is closed,
        // and its queued requests are dropped because they hold characteristics taken from the old
        // connection.
        BluetoothGatt previous = connectionsByAddress.put(macAddress, gatt);
        if (previous != null) {
            previous.close();
            dropRequestsFor(macAddress);
        }


    }

    /**
     * Enqueue request.
     *
     * @param requestType    the request type
     * @param characteristic the characteristic
     * @param deviceAddress  the device address
     */
    public void enqueueRequest(RequestType requestType,BluetoothGattCharacteristic characteristic,String deviceAddress){
         // Not synchronized itself; the locking happens in enqueue.
         enqueue(new GattRequest(requestType,characteristic,deviceAddress));
    }

    /**
     * Disconnect.
     *
     * @param macAddress the mac address
     */
    public synchronized void disconnect(String macAddress) {
        // Unknown addresses are ignored.
        BluetoothGatt gatt = connectionsByAddress.get(macAddress);
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        gatt.close();
        // The entry is removed before purging, so a request for another address that becomes the
        // new head is started with its own gatt.
        connectionsByAddress.remove(macAddress);
        dropRequestsFor(macAddress);
    }

    /**
     * Read characteristic.
     *
     * @param macAddress            the mac address
     * @param serviceUUID           the service uuid
     * @param characteristicUUIDStr the characteristic uuid
     */
    public synchronized void readCharacteristic(String macAddress,UUID serviceUUID,UUID characteristicUUIDStr) {
        // Returns without queuing anything when the address has no connection, or when the service
        // or characteristic is not found. For example, getService finds nothing before service
        // discovery has completed.
        BluetoothGatt gatt = connectionsByAddress.get(macAddress);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUIDStr);
        if (characteristic == null) {
            return;
        }
        enqueueRequest(RequestType.READ_CHARACTERISTIC, characteristic,macAddress);

    }

    /**
     * Write characteristic.
     *
     * @param macAddress            the mac address
     * @param serviceUUID           the service uuid
     * @param characteristicUUID    the characteristic uuid
     * @param value                 the value
     */
    public synchronized void writeCharacteristic( String macAddress,UUID serviceUUID,UUID  characteristicUUID,byte[] value) {
        // Uses the same lookups and silent returns as readCharacteristic.
        BluetoothGatt gatt = connectionsByAddress.get(macAddress);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
        return;
        }
        // The value travels with the request and is set on the characteristic object when the
        // write runs.
        GattRequest request = new GattRequest(RequestType.WRITE_CHARACTERISTIC, characteristic, macAddress);
        request.value = value;
        enqueue(request);

    }

}
