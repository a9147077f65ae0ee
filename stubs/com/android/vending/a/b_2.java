// Replacement for the Stub of the Market in-app billing service interface (see a_2): a local service extends it, and
// a(IBinder) (asInterface) gives the local object or a proxy that calls the Market's binder.
package com.android.vending.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Unlike an AIDL-generated Stub, this class has no onTransact, so a call that arrives through
 * transact never reaches sendBillingRequest; only the local branch of a(IBinder) does.
 */
public abstract class b_2 extends Binder implements a_2 {
    static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    public b_2() {
        attachInterface(this, DESCRIPTOR);
    }

    public static a_2 a(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof a_2) {
            return (a_2) local;
        }
        return new a_2() {
            public IBinder asBinder() {
                return binder;
            }

            public Bundle sendBillingRequest(Bundle request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }

    public IBinder asBinder() {
        return this;
    }
}
