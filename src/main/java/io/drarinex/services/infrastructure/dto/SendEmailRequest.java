package io.drarinex.services.infrastructure.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class SendEmailRequest
{
    /**
     * The recipient's email address.
     */
    @JsonProperty("recipient")
    private String recipient;

    @JsonProperty("subject")
    private String subject;

    @JsonProperty("text")
    private String text;
}
