package repository;

/**
 * Inflates the ad's layout; {@link data.AdDisplayRepositoryImpl} is the one there is.
 */
public interface AdDisplayRepository {
}
