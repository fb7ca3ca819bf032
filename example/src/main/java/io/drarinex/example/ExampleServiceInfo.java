/*
 * Supplies the service's package, name and version as the serviceConstants bean. The name is the
 * origin that inter-service tokens and authority registrations report.
 */
package io.drarinex.example;

import io.drarinex.services.constants.IServiceInfo;

import org.springframework.stereotype.Component;

@Component("serviceConstants")
public class ExampleServiceInfo implements IServiceInfo
{
    public String getServicePackage() { return "io.drarinex.example"; }
    public String getServiceName() { return "example-service"; }
    public String getServiceVersion() { return "1.0.0"; }
    public String getServiceVersionHash() { return "0000000"; }
}
