/*
 * Binder interface with one call, progressChanged, used to tell a listener that playback progress
 * has changed, possibly across processes. Stub is the receiving side: it dispatches incoming
 * transaction code 1 to the implementation. Proxy is the calling side: it marshals the same call
 * over the IBinder. asInterface chooses between the two, returning the local object when caller
 * and implementation share a process. The descriptor string must be identical in every place it
 * appears, or the token check in onTransact fails.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProgressInterface extends IInterface
{
  public void progressChanged() throws RemoteException;
  
  public static abstract class Stub extends Binder
    implements ProgressInterface
  {
    private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.player.listener.ProgressInterface";
    static final int TRANSACTION_progressChanged = 1;
    
    public Stub()
    {
      // Registers this object under the descriptor, so that queryLocalInterface in the same
      // process returns it directly and no Proxy is created.
      attachInterface(this, "com.tencent.qqmusicsdk.player.listener.ProgressInterface");
    }
    
    /**
     * A null binder yields null. A binder that has a local ProgressInterface is returned as-is.
     * Any other binder is wrapped in a Proxy that sends calls through transact.
     */
    public static ProgressInterface asInterface(IBinder obj)
    {
      ProgressInterface progressInterface;
      if (obj == null) {
        progressInterface = null;
      } else {
        IInterface localInterface = obj.queryLocalInterface("com.tencent.qqmusicsdk.player.listener.ProgressInterface");
        if (localInterface != null) {
          if (localInterface instanceof ProgressInterface)
          {
            return (ProgressInterface)localInterface;
          }
        }
        progressInterface = new Proxy(obj);
      }
      return progressInterface;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean result = true;
      switch (code)
      {
      default: 
        result = super.onTransact(code, data, reply, flags);
        break;
      // Answers the standard descriptor query that binder clients use to identify the interface.
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.tencent.qqmusicsdk.player.listener.ProgressInterface");
        break;
      case 1: 
        // Rejects a parcel whose interface token does not match the descriptor, then runs the call
        // and writes an empty exception header for the Proxy to read.
        data.enforceInterface("com.tencent.qqmusicsdk.player.listener.ProgressInterface");
        progressChanged();
        reply.writeNoException();
      }
      return result;
    }
    
    private static class Proxy
      implements ProgressInterface
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.tencent.qqmusicsdk.player.listener.ProgressInterface";
      }
      
      public void progressChanged()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqmusicsdk.player.listener.ProgressInterface");
          // Flag 0 makes this a synchronous call that blocks until the remote side's
          // progressChanged returns.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows on the caller's side any exception that the remote onTransact wrote into the
          // reply.
          reply.readException();
          return;
        }
        finally
        {
          // Both pooled parcels are returned to the pool even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
