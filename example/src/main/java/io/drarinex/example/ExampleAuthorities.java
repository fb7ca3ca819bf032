/*
 * Declares the example's authorities as the serviceDeclaredAuthorities bean. Each public
 * ServiceAuthorityDeclaration field carries an id, an authority string, a label and a number.
 * CREATE_NOTES is also a constant so that annotations can cite it.
 */
package io.drarinex.example;

import io.drarinex.services.security.ServiceAuthorityDeclaration;

import org.springframework.stereotype.Component;

@Component("serviceDeclaredAuthorities")
public class ExampleAuthorities
{
    public static final String CREATE_NOTES = "authority::example.notes.create";

    public ServiceAuthorityDeclaration createNotes =
            new ServiceAuthorityDeclaration("3f0a8a5e-6a43-4a51-8f55-6a8f0d7c2b11", CREATE_NOTES, "Create notes", 1);

    public ServiceAuthorityDeclaration readNotes =
            new ServiceAuthorityDeclaration("9b2d6c1e-2f6e-4c7b-a4d3-1e5f7a9c3d22", "authority::example.notes.read", "Read notes", 1);
}
