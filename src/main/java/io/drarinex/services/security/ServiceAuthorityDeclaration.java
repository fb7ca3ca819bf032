/*
 * Holds one authority declaration made of a UUID, an authority string, a display name and a tier.
 * Lombok's @EqualsAndHashCode builds equals and hashCode from all four fields, so two declarations
 * are equal only when every field matches.
 */
package io.drarinex.services.security;

import java.util.UUID;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class ServiceAuthorityDeclaration {

    public UUID uuid;

    public String authority;

    public String displayName;

    public int tier;

    public ServiceAuthorityDeclaration() {}

    /**
     * Parses uuid from text; a malformed string makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public ServiceAuthorityDeclaration(String uuid, String authority, String displayName, int tier) {
        this.uuid = UUID.fromString(uuid);
        this.authority = authority;
        this.displayName = displayName;
        this.tier = tier;
    }

    public ServiceAuthorityDeclaration(UUID uuid, String authority, String displayName, int tier) {
        this.uuid = uuid;
        this.authority = authority;
        this.displayName = displayName;
        this.tier = tier;
    }
}
