package repository;

/**
 * Reads the device's MAC address; {@link data.MacAddressRepositoryImpl} is the one there is.
 */
public interface MacAddressRepository {
}
