/*
 * Supplies a service's package, name, version and version hash as strings.
 */
package io.drarinex.services.constants;

public interface IServiceInfo {
    String getServicePackage();
    String getServiceName();
    String getServiceVersion();
    String getServiceVersionHash();
}
