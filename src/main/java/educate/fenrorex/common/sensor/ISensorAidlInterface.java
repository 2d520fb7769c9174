/*
 * Binder contract with one call, getCurrentStepCount, in the Stub/Proxy binder pattern. The
 * service subclasses Stub, which answers incoming transactions in onTransact. asInterface gives a
 * caller the local object when it lives in the same process, or else a Proxy that marshals the
 * call through Parcels. Both sides must agree on DESCRIPTOR and the transaction code.
 */
package educate.fenrorex.common.sensor;

/**
 * 定义跨进程调用
 */

public interface ISensorAidlInterface extends android.os.IInterface {

    int getCurrentStepCount() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISensorAidlInterface {

        /**
         * Interface token that the proxy writes and enforceInterface checks; both ends must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "educate.fenrorex.common.sensor.ISensorAidlInterface";
        /**
         * The single call's code, the first user transaction code.
         */
        static final int TRANSACTION_getCurrentStepCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an educate.fenrorex.common.sensor.ISensorAidlInterface interface,
         * generating a proxy if needed.
         */
        public static ISensorAidlInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISensorAidlInterface))) {
                return ((ISensorAidlInterface) iin);
            }
            // For a remote binder, each call goes through transact in the proxy.
            return new ISensorAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION lets callers ask for the descriptor, and unknown codes fall
            // through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentStepCount: {
                    // Rejects parcels whose interface token does not match DESCRIPTOR by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurrentStepCount();
                    // The reply layout must match what Proxy reads: the no-exception header first,
                    // then the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISensorAidlInterface {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getCurrentStepCount() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token goes first, matching the enforceInterface check in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_getCurrentStepCount, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
