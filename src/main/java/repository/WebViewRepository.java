package repository;

/**
 * Finds the device's last known location; {@link data.WebViewRepositoryImpl} is the one there is.
 */
public interface WebViewRepository {
}
