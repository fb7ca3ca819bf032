/*
 * The block a controller runs to produce one response body; it may throw.
 */
package io.drarinex.common.controllers;

import io.drarinex.common.responses.IApiResponseBody;

public interface IApiControllerMethod {
    IApiResponseBody execute() throws Exception;
}
