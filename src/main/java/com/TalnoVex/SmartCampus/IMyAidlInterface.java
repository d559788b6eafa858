/*
 * Binder IPC contract with one call, basicTypes, which carries an int, long, boolean, float,
 * double and String between processes. Stub is the receiving side: a service subclasses it and
 * implements basicTypes, and onTransact unpacks incoming parcels and calls it. asInterface gives
 * clients either the local Stub itself, when the binder lives in the same process, or a Proxy that
 * writes the arguments into a Parcel in exactly the order onTransact reads them back.
 */
package com.TalnoVex.SmartCampus;

public interface IMyAidlInterface extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.TalnoVex.SmartCampus.IMyAidlInterface
{
/**
 * Interface token that the Proxy writes first and enforceInterface checks on arrival; both sides
 * must use the same string or the check throws.
 */
private static final java.lang.String DESCRIPTOR = "com.TalnoVex.SmartCampus.IMyAidlInterface";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.TalnoVex.SmartCampus.IMyAidlInterface interface,
 * generating a proxy if needed.
 */
public static com.TalnoVex.SmartCampus.IMyAidlInterface asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}

// Non-null only when the binder object was created in this process, so calls can go straight to it
// without parceling.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.TalnoVex.SmartCampus.IMyAidlInterface))) {
return ((com.TalnoVex.SmartCampus.IMyAidlInterface)iin);
}

return new com.TalnoVex.SmartCampus.IMyAidlInterface.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_basicTypes:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
long _arg1;
_arg1 = data.readLong();
boolean _arg2;
// Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value reads back as true.
_arg2 = (0!=data.readInt());
float _arg3;
_arg3 = data.readFloat();
double _arg4;
_arg4 = data.readDouble();
java.lang.String _arg5;
_arg5 = data.readString();
this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
reply.writeNoException();
return true;
}
}
// Codes other than the two handled above fall through to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.TalnoVex.SmartCampus.IMyAidlInterface
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(anInt);
_data.writeLong(aLong);
_data.writeInt(((aBoolean)?(1):(0)));
_data.writeFloat(aFloat);
_data.writeDouble(aDouble);
_data.writeString(aString);
// Flags 0 makes this a blocking two-way call; readException then rethrows any exception the remote
// side recorded in the reply.
mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
_reply.readException();
}
finally {
// Both parcels come from Parcel.obtain's pool, so they are recycled in finally even when transact
// throws.
_reply.recycle();
_data.recycle();
}
}
}
static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
