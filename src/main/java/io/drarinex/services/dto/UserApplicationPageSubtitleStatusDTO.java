/*
 * Empty status subtitle variant implementing the marker; it has no fields.
 */
package io.drarinex.services.dto;

public class UserApplicationPageSubtitleStatusDTO implements IUserApplicationPageSubtitle
{
}
