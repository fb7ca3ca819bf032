/*
 * Holds the process-wide lifecycle status string; the static @Bean factory returns the same
 * singleton that instance() returns, so injected and static callers share one object.
 */
package io.drarinex.services.infrastructure;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component("ServiceStateClass")
public class ServiceState
{
    @Bean
    public static ServiceState serviceState()
    {
        return instance();
    }

    private static final ServiceState instance = new ServiceState();

    /**
     * Public and mutable; ServiceInitializer writes each startup stage into it.
     */
    public String state = "initializing";

    private ServiceState()
    {
    }

    public static  ServiceState instance()
    {
        return instance;
    }
}
