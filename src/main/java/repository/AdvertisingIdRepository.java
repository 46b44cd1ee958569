package repository;

/**
 * Finds the device's advertising id; {@link data.AdvertisingIdRepositoryImpl} is the one there is.
 */
public interface AdvertisingIdRepository {
}
