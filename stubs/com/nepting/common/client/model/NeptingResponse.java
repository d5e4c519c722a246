// Stand-in for the Nepting NepClient SDK: common part of a response: extended result and its numeric list.
package com.nepting.common.client.model;

import java.util.ArrayList;
import java.util.List;

public class NeptingResponse {
    private final ExtendedResult extendedResultCode;
    private final List<Integer> extendedResultList = new ArrayList<>();

    public NeptingResponse(ExtendedResult extendedResultCode) {
        this.extendedResultCode = extendedResultCode;
        extendedResultList.add(extendedResultCode.ordinal());
    }

    public ExtendedResult getExtendedResultCode() {
        return extendedResultCode;
    }

    public List<Integer> getExtendedResultList() {
        return extendedResultList;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + extendedResultCode + "}";
    }
}
