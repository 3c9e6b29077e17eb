/*
 * Adapts the SDK connection interface to a remote IEzVSPService reached through an IBinder. Each
 * command forwards to the service when one is set, and prints any RemoteException. Commands return
 * false or null when no service is set or a call fails. Remote callbacks arrive on binder threads
 * and go to two HandlerThreads, one for connection changes and one for received data. A
 * received-data callback blocks its binder thread until the data thread has run the listener.
 * setService(null) and release() share a lock, condition and wake generation with that wait so
 * they can end it.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class KDCServiceConnection implements KDCConnection
{
    private static final String TAG                         = "KDCServiceConn";
    private static final String TAG_COND                     = "KDCServiceConn Cond";
    private static final String NAME_HANDLE_RECEIVED_DATA_THREAD    = "HandleReceivedData";
    private static final String NAME_CONNECTION_CHANGE_THREAD       = "ConnectionChange";

    /**
     * Both listeners are set to null by release(), so the posted runnables check for null before
     * calling them.
     */
    private KDCConnectionObserver.ConnectionStateListener _stateListener;
    private KDCConnectionObserver.HandleDataListener      _dataListener;

    /**
     * _lock guards the handshake between a binder thread waiting in onHandleReceivedData and the
     * data handler thread that runs the listener.
     */
    private final ReentrantLock _lock = new ReentrantLock();
    private final Condition _handledCond = _lock.newCondition();
    /**
     * Incremented under _lock by setService(null) and release(). A waiter whose captured value no
     * longer matches stops waiting, even if its queued runnable was discarded and will never set
     * its handled flag.
     */
    private int _wakeGeneration;

    /**
     * Read when a posted runnable runs, not when it is posted, so turning a listener off also
     * silences events already queued.
     */
    private boolean _isConnectionListenerEnabled   = true;
    private boolean _isDataListenerEnabled         = true;

    private HandlerThread _connHandlerThread;
    private HandlerThread _dataHandlerThread;

    private Handler     _connHandler;
    private Handler     _dataHandler;

    private IEzVSPService _service;
    private IEzVSPCallback _callback;

    KDCServiceConnection(KDCConnectionObserver.ConnectionStateListener stateListener, KDCConnectionObserver.HandleDataListener dataListener, boolean enableSecureSocket)
    {
        _stateListener = stateListener;
        _dataListener = dataListener;

        // Each thread must be started before getLooper() can return the looper its Handler is
        // bound to.
        _connHandlerThread = new HandlerThread(NAME_CONNECTION_CHANGE_THREAD);
        _dataHandlerThread = new HandlerThread(NAME_HANDLE_RECEIVED_DATA_THREAD);
        _connHandlerThread.start();
        _dataHandlerThread.start();

        _connHandler = new Handler(_connHandlerThread.getLooper());
        _dataHandler = new Handler(_dataHandlerThread.getLooper());

        // This single callback object is registered with every service passed to setService and
        // unregistered from the previous one.
        _callback = new IEzVSPCallback.Stub()
        {
            @Override
            public void onConnectionChanged(final BluetoothDevice device, final int state) throws RemoteException
            {
                // Connection changes are posted without waiting, so the binder thread returns at
                // once and events reach the listener in arrival order on one thread.
                _connHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(_stateListener != null && _isConnectionListenerEnabled)
                        {
                            _stateListener.onConnectionChanged(device, state);
                        }
                    }
                });
            }

            @Override
            public void onHandleReceivedData(final byte[] buf, final int length) throws RemoteException
            {
                // Logs every byte's index, signed decimal and hex value; a byte 0xFF at index 2
                // logs [2][-1:0xff].
                if(LogUtils.LOGGING_ENABLED && Log.isLoggable(TAG, Log.DEBUG))
                {
                    for (int i = 0; i < length; i++)
                    {
                        String tmp = String.format(Locale.US, "onHandleReceivedData : [%d][%d:0x%x]", i, (int) buf[i], buf[i]);
                        Log.d(TAG, tmp);
                    }
                }

                // The lock is taken before posting and released only by await(). The runnable must
                // take the same lock, so it cannot signal before this thread is waiting.
                _lock.lock();
                try
                {
                    // A one-element array lets the anonymous runnable report completion;
                    // generation records the wake count at the time of posting.
                    final boolean[] handled = new boolean[1];
                    final int generation = _wakeGeneration;
                    boolean isQueued = _dataHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _lock.lock();
                            try
                            {
                                KDCConnectionObserver.HandleDataListener dataListener = _dataListener;
                                if (dataListener != null && _isDataListenerEnabled)
                                {
                                    // The listener runs while _lock is held, so setService(null)
                                    // and release() wait for it to return before discarding queued
                                    // work.
                                    dataListener.onHandleReceivedData(buf, length);
                                }
                                handled[0] = true;
                                LogUtils.LOGD(TAG_COND, "SIGNAL ALL");
                                _handledCond.signalAll();
                            }
                            finally
                            {
                                _lock.unlock();
                            }
                        }
                    });
                    // post() returns false once the looper has quit, and then there is no wait, so
                    // a callback after release() cannot block forever.
                    if(isQueued)
                    {
                        // The loop absorbs spurious wakeups. For example, with generation 3
                        // captured, release() raises the count to 4 and removes the runnable, so
                        // the loop ends with handled still false.
                        while (!handled[0] && generation == _wakeGeneration)
                        {
                            LogUtils.LOGD(TAG_COND, "AWAIT");
                            _handledCond.await();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait early, so the callback may return before the
                    // listener has seen the data.
                    e.printStackTrace();
                }
                finally
                {
                    _lock.unlock();
                }
            }
        };
    }

    @Override
    public void setService(String packageName, IBinder service)
    {
        // The old service is unregistered only while its binder is alive; a call to a dead binder
        // would just throw RemoteException.
        if(_service != null && _service.asBinder().isBinderAlive())
        {
            try
            {
                _service.unregisterCallback(_callback);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        if(service != null)
        {
            _service = IEzVSPService.Stub.asInterface(service);
            try
            {
                _service.registerCallback(packageName, _callback);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // A null binder means the service went away: pending connection events are dropped and
            // any binder thread blocked on received data is released.
            LogUtils.LOGD(TAG,"setService null null");
            _service = null;
            if(_connHandler != null)
            {
                _connHandler.removeCallbacksAndMessages(null);
            }
            // Wake up a callback waiting on the condition so it does not deadlock
            _lock.lock();
            try
            {
                if(_dataHandler != null)
                {
                    // Queued data runnables are removed under the lock, together with the
                    // generation bump; the removed ones never set handled, so waiters rely on the
                    // generation check to exit.
                    _dataHandler.removeCallbacksAndMessages(null);
                }
                _wakeGeneration++;
                LogUtils.LOGD(TAG_COND, "SIGNAL ALL");
                _handledCond.signalAll();
            }
            finally
            {
                _lock.unlock();
            }
        }
    }

    @Override
    public BluetoothDevice getDevice()
    {
        // Returns null when no service is set or the remote call fails.
        BluetoothDevice retDevice = null;

        if(_service != null)
        {
            try
            {
                retDevice = _service.getDevice();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return retDevice;
    }

    @Override
    public void start()
    {
        if(_service != null)
        {
            try
            {
                _service.start();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connect(BluetoothDevice device)
    {
        if(_service != null)
        {
            try
            {
                _service.connect(device);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop()
    {
        if(_service != null)
        {
            try
            {
                _service.stop();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected()
    {
        boolean bRet = false;
        if(_service != null)
        {
            try
            {
                bRet = _service.isConnected();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    @Override
    public boolean isSecureSocket()
    {
        boolean bRet = false;
        if(_service != null)
        {
            try
            {
                bRet = _service.isSecureSocket();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    @Override
    public void enableSecureSocket(boolean isSecure)
    {
        if(_service != null)
        {
            try
            {
                _service.enableSecureSocket(isSecure);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean writeCommand(byte[] writeData)
    {
        boolean bRet = false;
        if(_service != null)
        {
            try
            {
                // The one-argument form always asks the service to apply its write delay.
                bRet = _service.writeCommand(writeData, true);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    @Override
    public boolean writeCommand(byte[] writeData, boolean enableDelay)
    {
        boolean bRet = false;
        if(_service != null)
        {
            try
            {
                bRet = _service.writeCommand(writeData, enableDelay);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    @Override
    public void enableConnectionStateListener(boolean enable)
    {
        _isConnectionListenerEnabled = enable;
    }

    @Override
    public void enableHandleDataListener(boolean enable)
    {
        _isDataListenerEnabled = enable;
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo)
    {
        if(_service != null)
        {
            try
            {
                _service.setCachedKDCDeviceInfo(kdcDeviceInfo);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo()
    {
        KDCDeviceInfo kdcDeviceInfo = null;

        if(_service != null)
        {
            try
            {
                kdcDeviceInfo = _service.getCachedKDCDeviceInfo();
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return kdcDeviceInfo;
    }

    @Override
    public void release()
    {
        LogUtils.LOGD(TAG, "release");
        // Listeners are cleared first so that a runnable already running or still queued finds
        // null and skips the callback.
        _stateListener = null;
        _dataListener = null;

        if(_connHandler != null)
        {
            _connHandler.removeCallbacksAndMessages(null);
        }

        if(_connHandlerThread != null && _connHandlerThread.isAlive())
        {
            // quit() stops the looper, and later posts to it return false instead of running.
            _connHandlerThread.interrupt();
            _connHandlerThread.quit();
        }

        _lock.lock();
        try
        {
            if(_dataHandler != null)
            {
                _dataHandler.removeCallbacksAndMessages(null);
            }
            // The data thread is quit while holding the lock, so no runnable is mid-listener;
            // waiting binder threads are then freed by the generation bump.
            if(_dataHandlerThread != null && _dataHandlerThread.isAlive())
            {
                _dataHandlerThread.interrupt();
                _dataHandlerThread.quit();
            }
            _wakeGeneration++;
            LogUtils.LOGD(TAG_COND, "SIGNAL ALL");
            _handledCond.signalAll();
        }
        finally
        {
            _lock.unlock();
        }
    }
}
