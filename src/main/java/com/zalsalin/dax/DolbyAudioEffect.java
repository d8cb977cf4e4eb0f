package com.zalsalin.dax;

import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * An DolbyAudioEffect is an AudioEffect that can be used to
 * control the Dax2 audio processing engine.
 * <p>You can attach a DolbyAudioEffect to:
 *   1) Global output mix. This usage is deprecated.
 *   2) Specific MediaPlayer instance. This is done by passing the AudioSession ID
 *      of the MediaPlayer to the constructor.
 */
public class DolbyAudioEffect extends AudioEffect {
 
    /**
     * UUID for the Dolby Audio (Dax) audio processing technology.
     */
    public static final UUID EFFECT_TYPE_DOLBY_AUDIO_PROCESSING = 
        UUID.fromString("46d279d9-9be7-453d-9d7c-ef937f675587");

    /**
     * Parameter ids are written as little-endian int32 words; a set payload is id, value count,
     * then values, and is always sent with command 11.
     */
    private boolean mProfileSupported = true;
    private OnParameterChangeListener mParamListener = null;
    private BaseParameterListener mBaseParamListener = null;
    private boolean mIsDS1 = false;

    private final Object mParamListenerLock = new Object();

    /**
     * Class constructor.
     *
     * @param priority the priority level requested by the application for controlling the
     * Dax engine. As the same engine can be shared by several applications, 
     * this parameter indicates how much the requesting application needs 
     * control of effect parameters. The normal priority is 0, above normal is a 
     * positive number, below normal a negative number.
     *
     * @param audioSession system wide unique audio session identifier. Use <code>0</code> 
     * to attach this DolbyAudioEffect to the global output mix (deprecated),
     * or use a previously retrieved MediaPlayer session ID and attach 
     * this AudioEffect to that specific session.
     *
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     * @exception java.lang.UnsupportedOperationException
     * @exception java.lang.RuntimeException
     *
     * Example code for attaching to global output mix:
     *
     * <pre class="prettyprint">
     * // Create the DolbyAudioEffect effect on global output mix
     * DolbyAudioEffect mAC=null;
     * try {
     *   mAC = new DolbyAudioEffect(0, 0);
     * } catch (java.lang.IllegalArgumentException e1) {
     *   Log.e("Exception", "Effect instantiate failed: "+e1);
     * }
     * mAC.setEnabled(true);
     * 
     * // Disable the effect 
     * mAC.setEnabled(false);
     *
     * // Release the effect when you're done to return resources to pool
     * mAC.release();
     * mAC = null;
     *
     * </pre>
     *
     */
    public DolbyAudioEffect(int priority, int audioSession) 
            throws IllegalStateException, IllegalArgumentException,
                UnsupportedOperationException, RuntimeException {
        super(EFFECT_TYPE_DOLBY_AUDIO_PROCESSING, EFFECT_TYPE_NULL, priority, audioSession);

        if (audioSession == 0)  {
          Log.w("DolbyAudioEffect", "WARNING: attaching a DolbyAudioEffect to global output mix is deprecated!"); 
        }

        // This compares two literals, so it is always false and the two-argument constructor never
        // enables DS1 mode.
        if ("DAX2.5_DEV".startsWith("DAX1"))
            mIsDS1 = true;
    }

    public DolbyAudioEffect(int priority, int audioSession, boolean isDs1) 
            throws IllegalStateException, IllegalArgumentException,
                UnsupportedOperationException, RuntimeException {
        super(EFFECT_TYPE_DOLBY_AUDIO_PROCESSING, EFFECT_TYPE_NULL, priority, audioSession);

        if (audioSession == 0)  {
          Log.w("DolbyAudioEffect", "WARNING: attaching a DolbyAudioEffect to global output mix is deprecated!");
        }

        mIsDS1 = isDs1;
        if (mIsDS1) Log.i("DolbyAudioEffect", "DolbyAudioEffect deploys DS1 API sets");
    }

    private static int[] byteArrayToInt32Array(byte[] ba, int offset, int size) {
        // Word count is capped at both the bytes available after offset and the requested size,
        // e.g. 10 bytes at offset 0 with size 4 gives 2 ints.
        int destSize = (ba.length - offset) >> 2;
        destSize = ((destSize > size) ? size : destSize);
        int[] dest = new int[destSize];

        for (int i = 0; i < destSize; i++) {
            // Little-endian assembly: bytes 01 02 03 04 give 0x04030201.
            dest[i] = ((ba[i*4+3+offset] & 0xFF) << 24) | ((ba[i*4+2+offset] & 0xFF) << 16) |
                ((ba[i*4+1+offset] & 0xFF) << 8) | (ba[i*4+0+offset] & 0xFF);
        }
        return dest;
    }

    private static int int32ToByteArray(int src, byte[] dst, int destOffset) {
        dst[destOffset++] = (byte) ((src >>> 0) & 0xFF);
        dst[destOffset++] = (byte) ((src >>> 8) & 0xFF);
        dst[destOffset++] = (byte) ((src >>> 16) & 0xFF);
        dst[destOffset++] = (byte) ((src >>> 24) & 0xFF);
        // Always writes exactly 4 bytes, so callers add the return value to advance their offset.
        return 4;
    }

    private static int int32ArrayToByteArray(int[] src, byte[] dst, int destOffset) {
        final int srcLen = src.length;
        for (int i=0; i<srcLen; i++) {
            int val = src[i];
            dst[destOffset++] = (byte) ((val >>> 0) & 0xFF);
            dst[destOffset++] = (byte) ((val >>> 8) & 0xFF);
            dst[destOffset++] = (byte) ((val >>> 16) & 0xFF);
            dst[destOffset++] = (byte) ((val >>> 24) & 0xFF);
        }
        // Bytes written, four per element; dst must have room for src.length * 4 bytes past
        // destOffset.
        return srcLen << 2;
    }

    protected int setBoolParam(int type, boolean enable) {
        int offset = 0;
        final int cmd = 11;
        // 12 bytes holds id, count (1) and one value.
        byte[] baValue = new byte[12];

        int valArraySize = 1;
        offset += int32ToByteArray(type, baValue, offset);
        offset += int32ToByteArray(valArraySize, baValue, offset);
        offset += int32ToByteArray(enable ? 1 : 0, baValue, offset);
        checkStatus(setParameter(cmd, baValue));

        return 0;
    }

    protected int setIntParam(int type, int value) {
        int offset = 0;
        final int cmd = 11;
        byte[] baValue = new byte[12];

        int valArraySize = 1;
        offset += int32ToByteArray(type, baValue, offset);
        offset += int32ToByteArray(valArraySize, baValue, offset);
        offset += int32ToByteArray(value, baValue, offset);
        checkStatus(setParameter(cmd, baValue));

        return 0;
    }

    protected boolean getBoolParam(int type) {
        int offset = 0;
        final int cmd = 11;
        byte[] baValue = new byte[12];
        offset += int32ToByteArray(type, baValue, offset);
        // Queries encode the parameter id plus the command in the getParameter key rather than in
        // the payload.
        checkStatus(getParameter(type+cmd, baValue));
        int value = byteArrayToInt(baValue, 0);
        // Any positive value reads as true; zero and negative values read as false.
        return value > 0;
    }

    protected int getIntParam(int type) {
        int offset = 0;
        final int cmd = 11;
        byte[] baValue = new byte[12];
        offset += int32ToByteArray(type, baValue, offset);
        checkStatus(getParameter(type+cmd, baValue));
        return byteArrayToInt(baValue, 0);
    }


    /**
     * Sets whether the processing effect is enabled or disabled. 
     * @param enable true or false to enable or disable the processing, 
     *      respectively.
     */
    public void setDsOn(boolean enable) {
        setBoolParam(16777216, enable);
    }

    /**
     * Gets the enable status of the effect.
     * @return true if the effect is enabled, false if disabled.
     */
    public boolean getDsOn() {
        return getBoolParam(16777216);
    }

    /**
     * Gets the Dolby audio processing version.
     * @return Returns the Dax version string.
     */
    public String getDsVersion() {
        return "DAX2.5_DEV";
    }

    /**
     * Sets the enable status of the Dialog Enhancement effect.
     * @param enable true or false to enable or disable Dialog Enhancement, 
     *      respectively.
     */
    public void setDialogEnhancementEnabled(boolean enable) {
        setBoolParam(33554432, enable);
    }

    /**
     * Gets the enable status of the Dialog Enhancement effect.
     * @return true if Dialog Enhancement is enabled, false if disabled.
     */
    public boolean getDialogEnhancementEnabled() {
        return getBoolParam(33554432);
    }

    /**
     * Sets the enable status of the Dolby headphone virtualizer.
     * @param enable true or false to enable or disable the Dolby headphone 
     *      virtualizer, respectively.
     */
    public void setDolbyHeadphoneVirtualizerEnabled(boolean enable) {
        setBoolParam(50331648, enable);
    }

    /**
     * Gets the enable status of the Dolby headphone virtualizer.
     * @return true if Dolby headphone virtualizer is enabled, false if disabled
     */
    public boolean getDolbyHeadphoneVirtualizerEnabled() {
        return getBoolParam(50331648);
    }

    /**
     * Sets the enable status of the Dolby Virtual Speaker virtualizer.
     * @param enable true or false to enable or disable the Dolby Virtual Speaker, 
     *      respectively.
     * @exception java.lang.UnsupportedOperationException if the speaker is mono.
     */
    public void setDolbyVirtualSpeakerVirtualizerEnabled(boolean enable)          
        throws UnsupportedOperationException {
        if (isMonoSpeaker()) {
            throw new UnsupportedOperationException();
        }

        setBoolParam(67108864, enable);
    }

    /**
     * Gets the enable status of the Dolby Virtual Speaker virtualizer.
     * @return true if Dolby Virtual Speaker is enabled, false if disabled.
     */
    public boolean getDolbyVirtualSpeakerVirtualizerEnabled() {
        return getBoolParam(67108864);
    }

    /**
     * Sets the IEQ tuning for timbre matching preset, which is part of profile-specific settings.
     * @param preset IEQ timbre matching preset index from the tuning file.
     * @exception java.lang.IllegalArgumentException if the IEQ preset is not between 0-3
     */
    public void setIeqPreset(int preset) throws IllegalArgumentException {
        if (preset < 0 || preset > 3) {
            throw new IllegalArgumentException();
        }
        setIntParam(83886080, preset);
    }

    /**
     * Gets the current IEQ tuning for timbre matching preset, which is part of profile-specific settings.
     * @return IEQ timbre matching preset index.
     */
    public int getIeqPreset() {
        return getIntParam(83886080);
    }

    /**
     * Sets the current Dolby audio processing profile.
     * @param profile The Dolby audio processing profile index.
     * @exception java.lang.IllegalArgumentException if the profile ID is not between 0-6
     */
    public void setProfile(int profile) throws IllegalArgumentException {
        if (profile < 0 || profile > 6) {
            throw new IllegalArgumentException();
        }
        // In DS1 mode the engine's profile is one higher than the public 0 to 6 index.
        setIntParam(100663296, mIsDS1 ? profile + 1: profile);
    }

    /**
     * Gets the current Dolby audio processing profile.
     * @return The Dolby audio processing profile index. 
     */
    public int getProfile() {
        int profile = getIntParam(100663296);
        if (mIsDS1) {
            profile -= 1;
            // A DS1 value outside 0 to 6 after the shift is returned unshifted instead.
            return ((profile < 0 || profile > 6) ? (profile + 1): profile);
        }
        return profile;
    }

    /**
     * Returns whether the current default speaker is mono.
     * @return true if current default device is mono.  false if stereo.
     */
    public boolean isMonoSpeaker() {
        return getBoolParam(117440512);
    }

    /** Sets the enable status of the Dolby universal mode.
     * @param enable true or false to enable or disable Dolby universal mode.
     */
    public void setUniversalMode(boolean enable) {
        setBoolParam(134217728, enable);
    }


    /**
     * Sets a universal parameter.
     * @param param The universal parameter identifier to modify. To be used in combination with the
     * next parameter, data.
     * the current implementation is limited to:
     *   <p> DsParams.DolbyVolumeLevelerEnable.toInt()
     *   <p> DsParams.GraphicEqualizerEnable.toInt()
     *   <p> DsParams.GraphicEqualizerBandGains.toInt()
     *   <p> DsParams.BassEnable.toInt()
     * @param data An array of int representing the values for the chosen parameter.
     * @exception java.lang.IllegalArgumentException if the parameter is not one of
     *  those listed previously.
     * @exception java.lang.UnsupportedOperationException if universal mode
     * has not been enabled.
     */
    public void setUniversalParameter(int param, int[] data) throws IllegalArgumentException,
        UnsupportedOperationException {
        // Universal parameters are accepted only while universal mode reads as enabled.
        if (!getBoolParam(134217728)) {
            throw new UnsupportedOperationException();
        }
        if (param != DsParams.DolbyVolumeLevelerEnable.toInt() &&
            param != DsParams.GraphicEqualizerEnable.toInt() &&
            param != DsParams.GraphicEqualizerBandGains.toInt() &&
            param != DsParams.BassEnable.toInt()) {

            throw new IllegalArgumentException();
        }
        int offset = 0;
        final int cmd = 11;
        int buflen = data.length;
        // Payload is command id, count, param id, then the data words: for 5 data ints that is 8
        // words, 32 bytes, with a count of 6 covering param plus data.
        byte[] baValue = new byte[(buflen + 3) * 4];
        offset += int32ToByteArray(150994944, baValue, offset);
        offset += int32ToByteArray(buflen + 1, baValue, offset);
        offset += int32ToByteArray(param, baValue, offset);
        offset += int32ArrayToByteArray(data, baValue, offset);
        checkStatus(setParameter(cmd, baValue));
    }

    /** Gets the values of a universal parameter.
     * @param param The universal parameter identifier to query.
     * @return Returns an array of int representing the values of the given parameter.
     * @exception java.lang.IllegalArgumentException if the parameter is not one of those listed
     *  in the setUniversalParameter method documentation.
     * @exception java.lang.UnsupportedOperationException if universal mode
     * has not been enabled.
     */
    public int[] getUniversalParameter(int param) throws IllegalArgumentException,
        UnsupportedOperationException {
        if (!getBoolParam(134217728)) {
            throw new UnsupportedOperationException();
        }
        if (param != DsParams.DolbyVolumeLevelerEnable.toInt() &&
            param != DsParams.GraphicEqualizerEnable.toInt() &&
            param != DsParams.GraphicEqualizerBandGains.toInt() &&
            param != DsParams.BassEnable.toInt()) {

            throw new IllegalArgumentException();
        }
        int cmd = 11;
        int len = 1;
        // Parameters absent from kParamToLen are read as a single value.
        try { len = DsParams.kParamToLen.get(param); } catch(NullPointerException e) { len = 1; }
        // Two extra words of headroom beyond the expected values.
        byte[] baValue = new byte[(len + 2) * 4];
        // The query key is param in the high 16 bits plus the base id and command, so param must
        // fit in 16 bits to keep the key distinct.
        param <<= 16;  // Pack parameter Id in high word for the query
        checkStatus(getParameter(param + 150994944 + cmd, baValue));
        return byteArrayToInt32Array(baValue, 0, len);
    }

    /** Returns the profile specific settings change status.
     * @param profile The specific profile identifier to query.
     * @return Returns true if the current profile specific settings have been modified since the last selection of the profile, false otherwise.
     */
    public boolean isProfileSpecificSettingsModified(int profile) {
        // Query current settings modification status
        final int cmd = 11;
        byte[] baValue = new byte[12];
        profile = mIsDS1 ? profile + 1: profile;
        profile <<= 16;  // Pack profile Id in high word for the query
        // The profile is packed into the high word of the key after the DS1 shift; this method
        // does not range-check it.
        checkStatus(getParameter(profile + 167772160 + cmd,
                    baValue));
        int value = byteArrayToInt(baValue, 0);
        return value > 0;
    }

    /** Resets the changes made to the profile specific settings.
     * @param profile The specific profile identifier to reset.
     * @exception java.lang.IllegalArgumentException if the profile ID is not between 0-6
     */
    public void resetProfileSpecificSettings(int profile) throws IllegalArgumentException {
        if (profile < 0 || profile > 6) {
            throw new IllegalArgumentException();
        }
        // Reset uses the same DS1 shift as setProfile, after the same 0 to 6 check.
        setIntParam(184549376, mIsDS1 ? profile + 1: profile);
    }

    /** Returns the universal settings modification status.
     * @return Returns true if the current universal settings have been modified, false otherwise.
     * @exception java.lang.UnsupportedOperationException if universal mode
     * has not been enabled.
     */
    public boolean isUniversalSettingsModified() throws
        UnsupportedOperationException {
        if (!getBoolParam(134217728)) {
            throw new UnsupportedOperationException();
        }
        return getBoolParam(201326592);
    }

    /** Resets the changes made to the universal settings.
     * @exception java.lang.UnsupportedOperationException if universal mode
     * has not been enabled.
     */
    public void resetUniversalSettings() throws UnsupportedOperationException {
        if (!getBoolParam(134217728)) {
            throw new UnsupportedOperationException();
        }
        setIntParam(218103808, 0);
    }

    private int getPortDeviceNameLength(int port) {
        // Query device name length
        byte[] baValue = new byte[4];
        port <<= 16;  // Pack port in high word for the query
        checkStatus(getParameter(port + 2, baValue));
        return byteArrayToInt(baValue, 0);
    }

    /**
     * Gets the tuning variant list for the specified port.
     * @param port The target port.
     * @return Returns the array of tuning variant devices' names.
     * @exception java.io.UnsupportedEncodingException if UTF-8 is not supported.
     */
    public String[] getTuningDevicesList(int port) throws UnsupportedEncodingException {
        int len = getPortDeviceNameLength(port);
        // Rounds up to whole int32 words with at least one spare byte: a length of 8 gives 12
        // bytes, 9 gives 12.
        byte[] baValue = new byte[((len + 4) >> 2)*4];  // Add extra 4 bytes just in case
                                 // length is not a multiple of 4
        port <<= 16;  // Pack port Id in high word for the query
        checkStatus(getParameter(port + 1, baValue));

        // Unused trailing bytes stay zero and decode as NUL characters; trim drops them, so
        // the last name carries none.
        return new String(baValue, "UTF-8").trim().split("\\s+");
    }

    /**
     * Gets the tuning variant for the specified port.
     * @param port The target port.
     * @return Returns the name of the selected tuning variant device.
     * @exception java.io.UnsupportedEncodingException if UTF-8 is not supported.
     */
    public String getSelectedTuningDevice(int port) throws UnsupportedEncodingException {
        int len = getPortDeviceNameLength(port);
        byte[] baValue = new byte[((len + 4) >> 2)*4];  // Whole number of int32 words

        port <<= 16;  // Pack port Id in high word for the query
        checkStatus(getParameter(port + 6, baValue));

        // Only the first whitespace-separated token is returned, without the trailing NULs.
        return new String(baValue, "UTF-8").trim().split("\\s+")[0];
    }


    /** Sets the tuning variant for the specified port.
     *
     * @param port The target port that will adopt the given tuning.
     * @param tuning target tuning.  Following tuning are available:
     *
     * "internal_speaker"   Internal Speaker
     * "hdmi"               HDMI
     * "miracast"           Miracast
     * "headphone_port"     Headphone port
     * "bluetooth"          Bluetooth
     * "usb"                USB
     * "other"              Unspecified
     */
    public void setSelectedTuningDevice(int port, String tuning) {
        int offset = 0;
        final int cmd = 6;
        int tuninglen = tuning.length();
        // Buffer length uses the character count; getBytes uses the platform charset, so a name
        // with multi-byte characters would overrun the copy.
        byte[] baValue = new byte[tuninglen + 4];
        offset += int32ToByteArray(port, baValue, offset);

        // No terminator is written; the engine gets the port word followed by the raw name bytes.
        System.arraycopy(tuning.getBytes(), 0, baValue, offset, tuninglen);
        checkStatus(setParameter(cmd, baValue));
    }

//---------------------
// interface definitions
//--------------------

    /**
     * An OnParameterChangeListener interface receives notifications of changes in an (AudioEffect)
     * parameter value during the monitoring of an effect engine by an application.
     * These changes are originated by the effect engine's implementation.
     */
    public interface OnParameterChangeListener {
        /**
         * Method called when an (AudioEffect) parameter value is changed.
         *
         * @param effect the (AudioEffect) object on which the interface is registered and
         *       whose parameter is modified.
         * @param status status of the set parameter operation.
         *
         * @param param ID of the modified parameter.
         * @param value new parameter value.
         */
        void onParameterChange(DolbyAudioEffect effect,
                int status,
                int param,
                short value
                );

    }

//---------------------
// internal classes
//--------------------
    private class BaseParameterListener implements AudioEffect.OnParameterChangeListener {
        @Override
        public void onParameterChange(AudioEffect effect, int status, byte[] param, byte[] value) {

            OnParameterChangeListener l = null;

            // The listener is copied under the lock and called outside it, so a callback can
            // replace the listener without deadlocking.
            synchronized (mParamListenerLock) {
                if (mParamListener != null) {
                    l = mParamListener;
                }
            }

            if (l != null) {
              int p=-1;
              short v=-1;

              // Only 4-byte ids and 2-byte values are forwarded; any other size leaves the -1
              // sentinel and the event is dropped.
              if (param.length == 4) {
                p = byteArrayToInt(param, 0);
              }

              if (value.length == 2) {
                v = byteArrayToShort(value, 0);
              }

              // A genuine id or value of -1 is indistinguishable from the sentinel and is never
              // delivered.
              if (p != -1 && v != -1) {
                l.onParameterChange(DolbyAudioEffect.this, status, p, v);
              }
            }
        }
    }
}
