/*
 * Reports whether the activity holds fine or coarse location permission, asking the repository,
 * which must be a UnitConfig.
 */
package dortanex.tech.dsp.domain.usecases;

import data.UnitConfig;

import android.Manifest;
import android.app.Activity;

import repository.PermissionRepository;

public final class LocationPermissionChecker {

  public boolean hasLocationPermission(Activity activity, PermissionRepository adRepository) {
    UnitConfig unitConfig = (UnitConfig) adRepository;
    // Coarse is checked only when fine is missing, because || short-circuits.
    return unitConfig.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
        unitConfig.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
  }
}
