/*
 * Runs the startup sequence once Spring reports the application as started. It scans the exposed
 * endpoints, migrates the database when a migration repository exists, and then declares the
 * service's authorities. Each stage is written into the shared ServiceState, ending with "healthy"
 * only if nothing threw. Authorities come from an optional "serviceDeclaredAuthorities" bean. They
 * go to a custom handler bean if one is defined; otherwise, in production mode only, each is
 * registered with the authentication service under an inter-service JWT.
 */
package io.drarinex.services.initialization;

import io.drarinex.common.database.IDatabaseMigratorService;
import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.constants.IServiceInfo;
import io.drarinex.services.infrastructure.AuthenticationRegisterAuthoritiesService;
import io.drarinex.services.infrastructure.InfrastructureDiscoveryHelper;
import io.drarinex.services.infrastructure.ServiceState;
import io.drarinex.services.infrastructure.dto.RegisterServiceAuthorityRequest;
import io.drarinex.services.initialization.authorities.IServiceDeclaredAuthoritiesHandler;
import io.drarinex.services.initialization.db_migration.DatabaseMigratorService;
import io.drarinex.services.security.JwtHelper;
import io.drarinex.services.security.ServiceAuthorityDeclaration;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class ServiceInitializer
{
    @Autowired
    private IDatabaseMigratorService migrator;

    @Autowired
    private ServiceState serviceState;

    @Autowired
    private ApplicationContext appContext;

    @Value("${application.convergence_core_service_url}")
    private String discoveryServerUrl;

    @Value("${application.mode}")
    private String applicationMode;

    @Value("${security.authentication.secret}")
    private String secret;

    @Autowired
    private InfrastructureDiscoveryHelper discoveryHelper;

    @EventListener
    public void executeOnStartup(ApplicationStartedEvent event)
    {
        // Collects all endpoints exposed by this service.
        discoveryHelper.loadServiceExposedURLs();

        // Migrate the database, if a migration repository is available.
        serviceState.state = "initializing_db";
        // Migration runs only when the migrator is a DatabaseMigratorService with a repository
        // set; any other implementation, or a missing repository, skips straight to
        // "db_initialized".
        if(migrator instanceof DatabaseMigratorService)
            if(((DatabaseMigratorService)migrator).migrationRepository != null)
                migrator.migrateDatabase();
        serviceState.state = "db_initialized";

        // Declares all service authorities
        saveServiceAuthority();

        // An exception in any earlier step leaves the state at the stage where it stopped, such as
        // "initializing_authorities".
        serviceState.state = "healthy";
    }

    private void saveServiceAuthority()
    {
        serviceState.state = "initializing_authorities";

        Object serviceAuthorities = null;

        // The bean is optional; when absent, null is passed on and no authority is found.
        if(appContext.containsBean("serviceDeclaredAuthorities"))
            serviceAuthorities = appContext.getBean("serviceDeclaredAuthorities");


        // A handler bean takes precedence over remote registration and receives the authorities
        // object even when it is null. Outside production with no handler, nothing is registered.
        if(appContext.containsBean("serviceDeclaredAuthoritiesHandler"))
        {
            Object serviceAuthoritiesHandler = appContext.getBean("serviceDeclaredAuthoritiesHandler");
            ((IServiceDeclaredAuthoritiesHandler)serviceAuthoritiesHandler).handleDeclaredAuthorities(serviceAuthorities);
        }
        else if(applicationMode.equals("production"))
            initializeServiceAuthorityInAuthenticationService(serviceAuthorities);

        serviceState.state = "authorities_initialized";
    }

    private void initializeServiceAuthorityInAuthenticationService(Object serviceAuthorities)
    {
        // Without the serviceDeclaredAuthorities bean, no authority is registered.
        Set<ServiceAuthorityDeclaration> authorities = findAllAuthorities(serviceAuthorities);
        // The "serviceConstants" bean must exist and implement IServiceInfo, or getBean or the
        // cast throws before any registration is attempted.
        String jwt = JwtHelper.createInterServiceJWT((IServiceInfo)appContext.getBean("serviceConstants"), secret);
        AuthenticationRegisterAuthoritiesService authorityService = new AuthenticationRegisterAuthoritiesService(discoveryServerUrl, jwt);

        for(ServiceAuthorityDeclaration declaration : authorities)
        {
            RegisterServiceAuthorityRequest request = new RegisterServiceAuthorityRequest();
            request.setAuthority(declaration.authority);
            request.setUuid(declaration.uuid);
            request.setDisplayName(declaration.displayName);
            request.setTier(declaration.tier);

            ApiResponse<AtomicValueDTO<Boolean>> response = authorityService.registerAuthority(request);

            // The first failed or false registration throws and stops startup; authorities
            // registered before it remain registered.
            if(!response.wasSuccessful() || !response.body.getValue())
                throw new RuntimeException(String.format("Unable to register authority with UUID = %s", declaration.uuid));
        }
    }

    private Set<ServiceAuthorityDeclaration> findAllAuthorities(Object serviceAuthorities)
    {
        Set<ServiceAuthorityDeclaration> result = new HashSet<>();
        if(serviceAuthorities == null)
            return result;

        // Only fields declared directly on the bean's class are read, not inherited ones. A field
        // this class may not access throws IllegalAccessException, which is printed, and that
        // field is skipped. Only values that are ServiceAuthorityDeclaration instances are kept.
        for(Field field : serviceAuthorities.getClass().getDeclaredFields())
        {
            try
            {
                Object fieldValue = field.get(serviceAuthorities);
                if(fieldValue instanceof ServiceAuthorityDeclaration)
                    result.add((ServiceAuthorityDeclaration) fieldValue);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
}
