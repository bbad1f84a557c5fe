package com.belmelia.comunidade.utils;

import com.belmelia.comunidade.services.ParticipoOption;
import com.belmelia.comunidade.services.ServiceData;

import java.util.List;

/**
 * One expandable-list group: a ServiceData plus children from exactly one of two lists, chosen by
 * the group's type.
 */
public class ExpandableItems {
    private ServiceData serviceData; // servicedata for this item
    private List<ServiceData> childrenItemsServiceData; // list of children for expandable elements LABEL
    private List<ParticipoOption> childrenItemsParticipoOption; // list of children for expandable elements PARTICIPO

    public ExpandableItems(ServiceData sdata, List<ServiceData> data) {
        //
        // setting the group data and its children items (labels)
        //
        this.serviceData = sdata;
        this.childrenItemsServiceData = data;
        this.childrenItemsParticipoOption = null;
    }

    /**
     * The unused String only gives this constructor a different signature; both List parameters
     * erase to the same type.
     */
    public ExpandableItems(ServiceData sdata, List<ParticipoOption> data, String empty) {
        //
        // setting the group data and its children items (participo)
        //
        this.serviceData = sdata;
        this.childrenItemsServiceData = null;
        this.childrenItemsParticipoOption = data;
    }

    public ExpandableItems(ServiceData sdata) {
        //
        // setting the group data without children items
        //
        this.serviceData = sdata;
        this.childrenItemsServiceData = null;
        this.childrenItemsParticipoOption = null;
    }

    public String getGroupType() {
        return serviceData.getType();
    }

    /**
     * "labels" reads the ServiceData children and "participo" the option children; any other type
     * has 0. The constructor used must match the type, or the list is null and size() throws.
     */
    public int getChildCount() {
        if (serviceData.getType().equals("labels")) {
            return childrenItemsServiceData.size();
        } else if (serviceData.getType().equals("participo")) {
            return childrenItemsParticipoOption.size();
        }

        return 0;
    }

    /**
     * index must be below getChildCount(). Types other than "labels" and "participo" return null.
     */
    public Object getChildAt(int index) {
        if (serviceData.getType().equals("labels")) {
            return childrenItemsServiceData.get(index);
        } else if (serviceData.getType().equals("participo")) {
            return childrenItemsParticipoOption.get(index);
        }

        return null;
    }

    public ServiceData getGroup() {
        return serviceData;
    }
}
