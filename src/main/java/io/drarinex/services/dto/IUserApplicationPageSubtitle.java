/*
 * Empty marker type that page layout subtitle variants implement.
 */
package io.drarinex.services.dto;

public interface IUserApplicationPageSubtitle
{
}
