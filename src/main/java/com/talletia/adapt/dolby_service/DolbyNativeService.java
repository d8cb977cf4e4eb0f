/*
 * Bridges a native audio-effect library to Android broadcasts: a static block loads the library,
 * init creates one main-thread Handler and then calls native_setup, and postEventFromNative hands
 * byte payloads to that handler. The handler reads a little-endian parameter id from the first
 * four bytes and picks an event name for known ids. It then broadcasts a dolby_dap_params_update
 * intent with that name and an integer to the current user. The handler and context are static, so
 * every instance shares them. release calls native_finalize and clears both, after which events
 * are dropped until init runs again.
 */
package com.talletia.adapt.dolby_service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;

public class DolbyNativeService {

    /**
     * Parameter ids matched against the first payload word; they differ only in the top byte.
     * MSPK, PSSM, UNMD and UNSM have no case in handleMessage, so those ids broadcast nothing.
     */
    public final static int EFFECT_PARAM_EFF_SGPR = 0x00000000;
    public final static int EFFECT_PARAM_EFF_ENAB = 0x01000000;
    public final static int EFFECT_PARAM_EFF_PROF = 0x06000000;
    public final static int EFFECT_PARAM_EFF_DEE  = 0x02000000;
    public final static int EFFECT_PARAM_EFF_DVSV = 0x04000000;
    public final static int EFFECT_PARAM_EFF_DHVC = 0x03000000;
    public final static int EFFECT_PARAM_EFF_IEQP = 0x05000000;
    public final static int EFFECT_PARAM_EFF_MSPK = 0x07000000;
    public final static int EFFECT_PARAM_EFF_RPSS = 0x0b000000;
    public final static int EFFECT_PARAM_EFF_PSSM = 0x0a000000;
    public final static int EFFECT_PARAM_EFF_UNMD = 0x08000000;
    public final static int EFFECT_PARAM_EFF_UNPA = 0x09000000;
    public final static int EFFECT_PARAM_EFF_UNSM = 0x0c000000;
    public final static int EFFECT_PARAM_EFF_RUNS = 0x0d000000;

    // Reads a little-endian 32-bit integer starting at the given offset.
    private static int byteArrayToInt32 (byte[] ba, int offset){
        // Byte ba[offset] is least significant, so bytes 01 00 00 06 at offset 0 give 0x06000001.
        // Needs at least offset+4 bytes, or it throws ArrayIndexOutOfBoundsException.
        return (((((ba[3+offset]&0xff)<<8|(ba[2+offset]&0xff))<<8|(ba[1+offset]&0xff))<<8)|(ba[offset]&0xff));
    }
    static {
        System.loadLibrary("dlbnativeservice");
    }
    private static final String TAG = "DolbyNativeService_java";
    /**
     * Shared by all instances; non-null only between a successful init and release, and
     * postEventFromNative checks it before posting.
     */
    private static Handler mHandler = null;
    private static Context mContext = null;
    public void init(Context context) {
        synchronized(this) {
            // A repeated init while the handler exists does nothing, so the first context stays in
            // use.
            if (mHandler == null) {
                Looper looper = Looper.getMainLooper();
                // The context is stored even when no looper is found, but then the handler stays
                // null and native_setup is not called.
                mContext = context;
                if (looper != null) {
                    mHandler = new Handler(looper) {
                        // Broadcasts to the user that ActivityManager reports as current at send
                        // time; this int overload stores the value under the Integer Value extra,
                        // the String overload under String Value.
                        protected void sendCallbackIntent(String eventName, int intValue) {
                            Intent intent = new Intent("dolby_dap_params_update");
                            intent.putExtra("event name", eventName);
                            intent.putExtra("Integer Value", intValue);
                            mContext.sendBroadcastAsUser(intent, new UserHandle(ActivityManager.getCurrentUser()));
                        }
                        protected void sendCallbackIntent(String eventName, String stringValue) {
                            Intent intent = new Intent("dolby_dap_params_update");
                            intent.putExtra("event name", eventName);
                            intent.putExtra("String Value", stringValue);
                            mContext.sendBroadcastAsUser(intent, new UserHandle(ActivityManager.getCurrentUser()));
                        }
                        @Override
                        public void handleMessage(Message msg) {
                            byte[] payload = (byte[])msg.obj;
                            int offset = 0;
                            // This read is outside every try block, so the payload must hold at
                            // least four bytes; the cases that read a value need eight, and a
                            // shorter payload there is caught and logged with no broadcast.
                            int paramId = byteArrayToInt32(payload, offset);offset = offset + 4;
                            int value = -1;
                            String eventName = "profile_change";
                            switch(paramId) {
                            case EFFECT_PARAM_EFF_PROF:
                                try {
                                    value = byteArrayToInt32(payload, offset);
                                    eventName = "profile_change";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            case EFFECT_PARAM_EFF_IEQP:
                                try {
                                    value = byteArrayToInt32(payload, offset);
                                    eventName = "profile_setting_change";
                                    sendCallbackIntent(eventName, value);
                                } catch(Exception e) {
                                    android.util.Log.e(TAG, "Exception in setIeqPreset");
                                }
                                break;
                            case EFFECT_PARAM_EFF_ENAB:
                                try {
                                    value = byteArrayToInt32(payload, offset);
                                    eventName = "ds_state_change";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            case EFFECT_PARAM_EFF_RPSS:
                                try {
                                    value = byteArrayToInt32(payload, offset);
                                    eventName = "reset_profile_setting";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            case EFFECT_PARAM_EFF_RUNS:
                                try {
                                    // This reset case sends 0 without reading past the id, so four
                                    // bytes are enough.
                                    value = 0;
                                    eventName = "reset_universal_setting";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            // These four ids share one event name, so receivers cannot tell from
                            // the broadcast alone which of them changed.
                            case EFFECT_PARAM_EFF_DEE:
                            case EFFECT_PARAM_EFF_DVSV:
                            case EFFECT_PARAM_EFF_DHVC:
                            case EFFECT_PARAM_EFF_SGPR:
                                try {
                                    value = byteArrayToInt32(payload, offset);
                                    eventName = "profile_setting_change";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            case EFFECT_PARAM_EFF_UNPA:
                                try {
                                    // Like the universal reset, the value is fixed at 0 and only
                                    // the id is read.
                                    value = 0;
                                    eventName = "universal_setting_change";
                                    sendCallbackIntent(eventName, value);
                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "DeadObjectException in Eanbled");
                                    e.printStackTrace();
                                }
                                break;
                            // Unlisted ids are ignored with no log and no broadcast.
                            default:
                            }
                        }
                    };
                    // Called only after mHandler is set, so events posted during native setup
                    // already find a handler.
                    native_setup();
                } else {
                    mHandler = null;
                }
            }
        }
    }

    public void release() {
        // Native teardown comes first; the fields are then cleared, so a later init builds a new
        // handler and calls native_setup again.
        native_finalize();
        mHandler = null;
        mContext = null;
    }

    private native  void native_setup();
    private native  void native_finalize();

    /**
     * Posts the payload as msg.obj to the main-thread handler for handleMessage; when the handler
     * is null the event is dropped.
     */
    private static void postEventFromNative(int what, int arg1, int arg2,byte[] obj){
        if (mHandler != null) {
            Message m = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessage(m);
        }
    }
}
