/*
 * Reads the device MAC address through the repository and never returns null, because a null or
 * empty read becomes DEFAULT_MAC_ADDRESS.
 */
package dortanex.tech.dsp.domain.usecases;

import data.MacAddressRepositoryImpl;

import androidx.annotation.NonNull;

import repository.MacAddressRepository;

public final class MacAddressProvider {
  public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

  @NonNull
  public String getMacAddress(MacAddressRepository macAddressRepository) {
    // The repository must be a MacAddressRepositoryImpl.
    String macAddress = ((MacAddressRepositoryImpl) macAddressRepository).readMacAddress();
    return macAddress == null || macAddress.isEmpty() ? DEFAULT_MAC_ADDRESS : macAddress;
  }
}
