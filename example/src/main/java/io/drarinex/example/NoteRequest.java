/*
 * Holds the JSON body for creating a note, with annotations that ValidationHelper checks: title is
 * required and at most 100 characters, text is at most 1000, tag is one of "work" or "home", and
 * author_email must be an email address.
 */
package io.drarinex.example;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.annotations.SkipFieldLogging;
import io.drarinex.common.validations.MaximumLength;
import io.drarinex.common.validations.OneOf;
import io.drarinex.common.validations.Required;
import io.drarinex.common.validations.ValidateEmail;

public class NoteRequest
{
    @Required
    @MaximumLength(100)
    @JsonProperty("title")
    public String title;

    @MaximumLength(1000)
    @JsonProperty("text")
    public String text;

    @OneOf({"work", "home"})
    @JsonProperty("tag")
    public String tag;

    /**
     * Kept out of the request logs.
     */
    @ValidateEmail
    @SkipFieldLogging
    @JsonProperty("author_email")
    public String authorEmail;
}
