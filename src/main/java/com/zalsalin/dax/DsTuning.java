package com.zalsalin.dax;

/**
 * Contains an enumeration of tuning identifiers.
 */
public enum DsTuning {
  /**
   * Ids 0 to 6 index PORT_NAMES directly.
   */
  internal_speaker (0),  /*!< Internal Speaker. */
  hdmi (1),              /*!< HDMI output. */
  miracast (2),          /*!< Miracast Tuning. */
  headphone_port (3),    /*!< Headphone port Tuning. */
  bluetooth (4),         /*!< Bluetooth port Tuning. */
  usb (5),               /*!< USB port Tuning. */
  other (6);             /*!< Unspecified tuning. */

  // Keep in order defined
  private final static String[] PORT_NAMES = {
    "internal_speaker",  /*!< Internal speaker. */
    "hdmi",              /*!< HDMI. */
    "miracast",          /*!< Miracast. */
    "headphone_port",    /*!< Headphone Port. */
    "bluetooth",         /*!< Bluetooth. */
    "usb",               /*!< USB. */
    "other"              /*!< "other". */
  };

  private int id_;

  DsTuning(int id) { this.id_=id; }
  public int toInt() { return id_; }

  @Override
  public String toString() {
    return PORT_NAMES[id_];
  }
  public String defaultName() { return toString(); }
}
