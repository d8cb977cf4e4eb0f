/*
 * Stand-in for the device's audio engine: a Robolectric shadow of AudioEffect that carries out the
 * engine protocol for every effect object at once, as apps, SystemUI and Settings share one engine
 * on the device. After each accepted set with command 11 it tells the native event service, as the
 * device does, through the entry that the service's native code calls.
 */
package com.zalsalin.dax.stubs;

import android.media.audiofx.AudioEffect;

import com.zalsalin.dax.DsParams;
import com.zalsalin.dax.DsTuning;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioEffect;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(AudioEffect.class)
public class ShadowDaxEngine extends ShadowAudioEffect {

    private static final int PROFILES = 8;
    // Per-profile settings, in this order: dialog enhancement, headphone virtualizer, speaker
    // virtualizer, IEQ preset.
    private static final int DE = 0, HV = 1, SV = 2, IEQ = 3;
    private static final int[] PROFILE_DEFAULTS = {0, 0, 0, 0};
    // The device's tuning file: the tunings that each port lists beside its default one.
    private static final Map<Integer, String[]> EXTRA_TUNINGS = new HashMap<>();
    static {
        EXTRA_TUNINGS.put(DsTuning.headphone_port.toInt(), new String[] {"in_ear", "over_ear"});
    }

    private static boolean sOn;
    private static int sProfile;
    private static int[][] sProfiles;
    private static boolean sUniversalMode;
    private static Map<Integer, int[]> sUniversal;
    private static boolean sMonoSpeaker;
    private static Map<Integer, String> sSelectedTuning;

    static {
        resetEngine();
    }

    @Resetter
    public static void reset() {
        ShadowAudioEffect.reset();
        resetEngine();
    }

    private static void resetEngine() {
        sOn = true;
        sProfile = 0;
        sProfiles = new int[PROFILES][];
        for (int i = 0; i < PROFILES; i++) {
            sProfiles[i] = PROFILE_DEFAULTS.clone();
        }
        sUniversalMode = false;
        sUniversal = universalDefaults();
        sMonoSpeaker = false;
        sSelectedTuning = new HashMap<>();
    }

    private static Map<Integer, int[]> universalDefaults() {
        Map<Integer, int[]> values = new HashMap<>();
        for (DsParams param : DsParams.values()) {
            values.put(param.toInt(), new int[DsParams.kParamToLen.get(param.toInt())]);
        }
        return values;
    }

    /** A device fact: whether the built-in speaker is mono. */
    public static void setMonoSpeaker(boolean mono) {
        sMonoSpeaker = mono;
    }

    private static String[] tunings(int port) {
        DsTuning tuning = null;
        for (DsTuning t : DsTuning.values()) {
            if (t.toInt() == port) {
                tuning = t;
            }
        }
        if (tuning == null) {
            return null;
        }
        String[] extra = EXTRA_TUNINGS.getOrDefault(port, new String[0]);
        String[] names = new String[extra.length + 1];
        // The default one is not listed first, as in a tuning file.
        System.arraycopy(extra, 0, names, 0, extra.length);
        names[extra.length] = tuning.defaultName();
        return names;
    }

    private static int[] words(byte[] bytes, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        int[] words = new int[length / 4];
        for (int i = 0; i < words.length; i++) {
            words[i] = buffer.getInt();
        }
        return words;
    }

    private static int key(byte[] param) {
        return ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt();
    }

    private static int answer(byte[] value, int vsize, int... words) {
        if (vsize < words.length * 4) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        for (int word : words) {
            buffer.putInt(word);
        }
        return words.length * 4;
    }

    private static int answer(byte[] value, int vsize, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (vsize < bytes.length) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
        System.arraycopy(bytes, 0, value, 0, bytes.length);
        return bytes.length;
    }

    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        synchronized (ShadowDaxEngine.class) {
            int cmd = key(param);
            if (cmd == 6) {
                int port = words(value, 4)[0];
                String name = new String(value, 4, vsize - 4, StandardCharsets.UTF_8);
                String[] names = tunings(port);
                if (names == null || !Arrays.asList(names).contains(name)) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                sSelectedTuning.put(port, name);
                return AudioEffect.SUCCESS;
            }
            if (cmd != 11 || vsize < 12) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            int[] words = words(value, vsize);
            int id = words[0];
            int count = words[1];
            if (count < 1 || count > words.length - 2) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            int v = words[2];
            int status = set(id, v, Arrays.copyOfRange(words, 3, 2 + count));
            if (status == AudioEffect.SUCCESS) {
                postEvent(id, v);
            }
            return status;
        }
    }

    private static int set(int id, int v, int[] rest) {
        switch (id) {
            case 0x01000000:
                sOn = v != 0;
                break;
            case 0x02000000:
                sProfiles[sProfile][DE] = v != 0 ? 1 : 0;
                break;
            case 0x03000000:
                sProfiles[sProfile][HV] = v != 0 ? 1 : 0;
                break;
            case 0x04000000:
                if (sMonoSpeaker) {
                    return AudioEffect.ERROR_INVALID_OPERATION;
                }
                sProfiles[sProfile][SV] = v != 0 ? 1 : 0;
                break;
            case 0x05000000:
                if (v < 0 || v > 3) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                sProfiles[sProfile][IEQ] = v;
                break;
            case 0x06000000:
                if (v < 0 || v >= PROFILES) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                sProfile = v;
                break;
            case 0x08000000:
                sUniversalMode = v != 0;
                break;
            case 0x09000000:
                if (!sUniversalMode) {
                    return AudioEffect.ERROR_INVALID_OPERATION;
                }
                int[] stored = sUniversal.get(v);
                if (stored == null || stored.length != rest.length) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                System.arraycopy(rest, 0, stored, 0, rest.length);
                break;
            case 0x0b000000:
                if (v < 0 || v >= PROFILES) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                sProfiles[v] = PROFILE_DEFAULTS.clone();
                break;
            case 0x0d000000:
                sUniversal = universalDefaults();
                break;
            default:
                return AudioEffect.ERROR_BAD_VALUE;
        }
        return AudioEffect.SUCCESS;
    }

    @Override
    @Implementation
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        synchronized (ShadowDaxEngine.class) {
            int key = key(param);
            int id = key & 0xff000000;
            int arg = (key >> 16) & 0xff;
            int low = key & 0xffff;
            if (id == 0 && (low == 1 || low == 2 || low == 6)) {
                String[] names = tunings(key >> 16);
                if (names == null) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                String list = String.join(" ", names);
                if (low == 2) {
                    return answer(value, vsize, list.getBytes(StandardCharsets.UTF_8).length);
                }
                return answer(value, vsize, low == 1 ? list
                        : sSelectedTuning.getOrDefault(key >> 16, names[names.length - 1]));
            }
            if (low != 11) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            switch (id) {
                case 0x01000000:
                    return answer(value, vsize, sOn ? 1 : 0);
                case 0x02000000:
                    return answer(value, vsize, sProfiles[sProfile][DE]);
                case 0x03000000:
                    return answer(value, vsize, sProfiles[sProfile][HV]);
                case 0x04000000:
                    return answer(value, vsize, sProfiles[sProfile][SV]);
                case 0x05000000:
                    return answer(value, vsize, sProfiles[sProfile][IEQ]);
                case 0x06000000:
                    return answer(value, vsize, sProfile);
                case 0x07000000:
                    return answer(value, vsize, sMonoSpeaker ? 1 : 0);
                case 0x08000000:
                    return answer(value, vsize, sUniversalMode ? 1 : 0);
                case 0x09000000:
                    if (!sUniversalMode) {
                        return AudioEffect.ERROR_INVALID_OPERATION;
                    }
                    int[] values = sUniversal.get(arg);
                    return values == null ? AudioEffect.ERROR_BAD_VALUE : answer(value, vsize, values);
                case 0x0a000000:
                    if (arg >= PROFILES) {
                        return AudioEffect.ERROR_BAD_VALUE;
                    }
                    return answer(value, vsize, Arrays.equals(sProfiles[arg], PROFILE_DEFAULTS) ? 0 : 1);
                case 0x0c000000:
                    boolean modified = false;
                    Map<Integer, int[]> defaults = universalDefaults();
                    for (Map.Entry<Integer, int[]> entry : sUniversal.entrySet()) {
                        modified |= !Arrays.equals(entry.getValue(), defaults.get(entry.getKey()));
                    }
                    return answer(value, vsize, modified ? 1 : 0);
                default:
                    return AudioEffect.ERROR_BAD_VALUE;
            }
        }
    }

    /** Reports a change to the native event service: [id, first value], little-endian. */
    private static void postEvent(int id, int value) {
        byte[] event = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(id).putInt(value).array();
        try {
            Class<?> service = Class.forName("com.talletia.adapt.dolby_service.DolbyNativeService", true,
                    ShadowDaxEngine.class.getClassLoader());
            Method post = service.getDeclaredMethod("postEventFromNative", int.class, int.class, int.class,
                    byte[].class);
            post.setAccessible(true);
            post.invoke(null, 0, 0, 0, event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
