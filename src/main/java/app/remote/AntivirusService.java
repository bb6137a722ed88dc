package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the isolated-process root check (MvcIsolService): the scan screens bind to
 * it and ask whether the device shows root signs from inside an isolated process.
 */
public interface AntivirusService extends IInterface {

	boolean getRemoteFlag() throws RemoteException;

	abstract class Stub extends Binder implements AntivirusService {

		static final String DESCRIPTOR = "app.remote.AntivirusService";
		/**
		 * The first call code; the stub and the proxy must use the same value.
		 */
		static final int TRANSACTION_getRemoteFlag = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Lets queryLocalInterface return this object to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static AntivirusService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// In the same process the object itself is returned, with no parcelling.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AntivirusService) {
				return (AntivirusService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getRemoteFlag) {
				// Rejects a call whose interface token is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean flag = getRemoteFlag();
				reply.writeNoException();
				// The boolean travels as 1 or 0; the proxy reads any non-zero value as true.
				reply.writeInt(flag ? 1 : 0);
				return true;
			}
			// Answers the framework's interface-descriptor query.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final class Proxy implements AntivirusService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public boolean getRemoteFlag() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRemoteFlag, data, reply, 0);
					// Rethrows an exception that the remote side wrote into the reply.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
