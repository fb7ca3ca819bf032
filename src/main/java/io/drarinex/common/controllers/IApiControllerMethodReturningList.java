package io.drarinex.common.controllers;

/**
 * Returns a List, or a FailureInfoDTO.
 */
public interface IApiControllerMethodReturningList {
    Object execute() throws Exception;
}
