package repository;

/**
 * Builds the analytics and mediation requests; {@link data.RequestBuilderImpl} is the one there is.
 */
public interface RequestBuilder {
}
