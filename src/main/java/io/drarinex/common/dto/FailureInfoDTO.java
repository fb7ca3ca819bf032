/*
 * Describes a failed call: its status, code, message and request ids, serialized with snake_case
 * names. ApiResponse.from copies these fields into the response header and keeps this object as
 * the body. The UUID setters below store the ids as text.
 */
package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.responses.IApiResponseBody;

import java.util.UUID;

import lombok.Data;

@Data
public class FailureInfoDTO implements IApiResponseBody
{
    @JsonProperty("code")
    public String code;

    @JsonProperty("http_status_code")
    public int httpStatusCode;

    @JsonProperty("message")
    public String message;

    @JsonProperty("request_id")
    public String requestId;

    @JsonProperty("parent_request_id")
    public String parentRequestId;

    /**
     * The ids are kept as text, so a remote reply is read whatever its ids hold.
     */
    public void setRequestId(UUID requestId)
    {
        // A null id stays null rather than becoming the text "null".
        this.requestId = requestId == null ? null : requestId.toString();
    }

    public void setParentRequestId(UUID parentRequestId)
    {
        this.parentRequestId = parentRequestId == null ? null : parentRequestId.toString();
    }
}
