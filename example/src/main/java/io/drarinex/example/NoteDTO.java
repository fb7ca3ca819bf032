/*
 * Carries one note row back to clients as JSON. NoteService fills every field from the notes
 * table, and there is no field for the stored author email.
 */
package io.drarinex.example;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

public class NoteDTO implements IApiResponseBody
{
    @JsonProperty("uuid")
    public String uuid;

    @JsonProperty("title")
    public String title;

    @JsonProperty("text")
    public String text;

    @JsonProperty("tag")
    public String tag;

    @JsonProperty("created_by")
    public String createdBy;
}
