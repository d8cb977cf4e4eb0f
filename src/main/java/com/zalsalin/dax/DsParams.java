package com.zalsalin.dax;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains an enumeration of the universal parameter identifiers.
 */
public enum DsParams {
  /**
   * Ids stay under 256: getUniversalParameter packs them into the high 16 bits of the query key.
   */
  DolbyVolumeLevelerEnable (1),   /*!< Volume Leveler on/off. */
  GraphicEqualizerEnable (2),     /*!< Graphic equalizer on/off. */
  GraphicEqualizerBandGains (3),  /*!< Graphic equalizer gains, one per band. */
  BassEnable (4);                 /*!< Bass Enhancer on/off. */

  /**
   * Number of values each parameter holds.
   */
  public final static Map<Integer, Integer> kParamToLen = new HashMap<>();
  static {
    // This block runs after every constant is built, so toInt() can be used here. Look entries up
    // by toInt(), not by the constant.
    kParamToLen.put(DolbyVolumeLevelerEnable.toInt(), 1);
    kParamToLen.put(GraphicEqualizerEnable.toInt(), 1);
    kParamToLen.put(GraphicEqualizerBandGains.toInt(), 10);
    kParamToLen.put(BassEnable.toInt(), 1);
  }

  private int id_;

  DsParams(int id) { this.id_=id; }
  public int toInt() { return id_; }
}
