/*
 * Wraps a list as an API response: from stores the given list reference in body and pairs it with
 * the header that ResponseHeaderDTO.success builds from "List".
 */
package io.drarinex.common.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.dto.ResponseHeaderDTO;

import java.util.List;

public class ListApiResponse {

    @JsonProperty("header")
    public ResponseHeaderDTO header;

    @JsonProperty("body")
    public List body;

    public static ListApiResponse from(List body) {
        ListApiResponse result = new ListApiResponse();
        result.header = ResponseHeaderDTO.success("List");
        result.body = body;
        return result;
    }
}
