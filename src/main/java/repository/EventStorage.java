package repository;

/**
 * Keeps the events that failed to send; {@link data.EventStorageImpl} is the one there is.
 */
public interface EventStorage {
}
