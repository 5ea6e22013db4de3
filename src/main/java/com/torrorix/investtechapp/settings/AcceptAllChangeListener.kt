package com.torrorix.investtechapp.settings

import androidx.preference.Preference

/**
 * Accepts every user change to the underlying preference
 */
class AcceptAllChangeListener : Preference.OnPreferenceChangeListener {
  /**
   * Returning true lets every new value be persisted unchanged.
   */
  override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
    return true
  }
}
