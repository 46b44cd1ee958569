package repository;

/**
 * Tells whether the app holds a permission; {@link data.UnitConfig} is the one there is.
 */
public interface PermissionRepository {
}
