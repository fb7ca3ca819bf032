/*
 * Page header shape for JSON: a title, subtitle entries of any marker variant, and navigation
 * hierarchy labels.
 */
package io.drarinex.services.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UserApplicationPageLayoutDTO
{
    @JsonProperty("title")
    private String title;

    /**
     * Starts empty, not null, like navigationHierarchy below.
     */
    @JsonProperty("sub_title")
    private List<IUserApplicationPageSubtitle> subTitles = new ArrayList<>();

    @JsonProperty("navigation_hierarchy")
    private List<String> navigationHierarchy = new ArrayList<>();
}
