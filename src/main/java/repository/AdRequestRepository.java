package repository;

/**
 * Builds the ad request and reads the answer; {@link data.AdRequestRepositoryImpl} is the one there is.
 */
public interface AdRequestRepository {
}
