package io.drarinex.services.initialization.authorities;

/**
 * A service may hand one in as the bean "serviceDeclaredAuthoritiesHandler" to take over the
 * registration of its declared authorities.
 */
public interface IServiceDeclaredAuthoritiesHandler
{
    void handleDeclaredAuthorities(Object serviceDeclaredAuthorities);
}
