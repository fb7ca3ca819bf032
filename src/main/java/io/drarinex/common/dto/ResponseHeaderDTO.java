/*
 * The header of every API reply: status, code, message, request ids and the simple class name of
 * the body. success builds the header for a 200 reply, while ApiResponse fills failure headers
 * from a FailureInfoDTO. The UUID setters store the ids as text.
 */
package io.drarinex.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import lombok.Data;

@Data
public class ResponseHeaderDTO
{
    @JsonProperty("http_status_code")
    public int httpStatusCode;

    @JsonProperty("code")
    public String code;

    @JsonProperty("message")
    public String message;

    @JsonProperty("request_id")
    public String requestId;

    @JsonProperty("parent_request_id")
    public String parentRequestId;

    @JsonProperty("body_type")
    public String bodyType;

    /**
     * The ids are kept as text, so a remote reply is read whatever its ids hold.
     */
    public void setRequestId(UUID requestId)
    {
        this.requestId = requestId == null ? null : requestId.toString();
    }

    public void setParentRequestId(UUID parentRequestId)
    {
        this.parentRequestId = parentRequestId == null ? null : parentRequestId.toString();
    }

    public static ResponseHeaderDTO success(String bodyType)
    {
        ResponseHeaderDTO header = new ResponseHeaderDTO();
        header.httpStatusCode = 200;
        header.code = "ok";
        header.message = "The operation completed successfully.";
        // bodyType is null when ApiResponse.from is given no body.
        header.bodyType = bodyType;
        return header;
    }
}
