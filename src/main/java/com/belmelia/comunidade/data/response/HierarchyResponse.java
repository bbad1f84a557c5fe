package com.belmelia.comunidade.data.response;

import com.belmelia.comunidade.data.Descendant;

import java.util.List;

/**
 * Gson root of the hierarchy reply: {"hierarchies":[Descendant, ...]}.
 */
public class HierarchyResponse {

    private List<Descendant> hierarchies;

    public List<Descendant> getHierarchies() {
        return hierarchies;
    }
}
